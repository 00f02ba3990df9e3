/*
 * Reads the project under api/project/last, offering a full view, a summary view and a help text,
 * each taken from the project service without any argument. Every handler answers 200 and passes
 * the service result through unchecked, so a null result becomes an empty 200 response rather than
 * 404.
 */
package com.torvolio.miri.studio.controller;

import com.torvolio.miri.studio.service.ProjectService;
import com.torvolio.miri.studio.service.data.Help;
import com.torvolio.miri.studio.service.data.ProjectEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/project")
public class ProjectController {
    @Autowired
    ProjectService projectService;

    @GetMapping(path="last")
    public ResponseEntity<ProjectEntity> getProject() {     
        // No id is taken from the request; which project counts as last is decided by the service.
        return new ResponseEntity<>(projectService.getProject(), HttpStatus.OK);
    }
    
    @GetMapping(path="last/summary")
    public ResponseEntity<ProjectEntity> getProjectSummary() {        
        return new ResponseEntity<ProjectEntity>(projectService.getProjectSummary(), HttpStatus.OK);
    }

    @GetMapping(path = "last/help")
    public ResponseEntity<Help> getProjectHelp() {        

        Help help = projectService.getProjectHelp();
        ResponseEntity<Help> response = new ResponseEntity<Help>(help, HttpStatus.OK);

        return response;
    }
}
