/*
 * Serves requirements under api/requirement: clients can list them, read one, create a
 * sub-requirement beneath an existing one, read and set its description, validate it, delete it
 * and get help text. Each handler calls one requirement service method and turns its result into a
 * status. A null result on reads, updates and validation becomes 404, a null result on creation
 * becomes 500, and a delete count of zero becomes 404. Requirements directly under a goal are
 * created through the goal endpoints; here a new one always hangs off the requirement named in the
 * path.
 */
package com.torvolio.miri.studio.controller;

import com.torvolio.miri.studio.service.RequirementService;
import com.torvolio.miri.studio.service.data.Help;
import com.torvolio.miri.studio.service.data.RequirementEntity;

import java.net.URI;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/requirement")
public class RequirementController {

    @Autowired
    RequirementService requirementService;

    @GetMapping(path = "/all")
    public ResponseEntity<RequirementEntity[]> getAllRequirement() {
        // An empty list from the service becomes an empty array with 200.
        RequirementEntity[] requirements = requirementService
                .getAllRequirements().toArray(new RequirementEntity[0]);
        ResponseEntity<RequirementEntity[]> response = new ResponseEntity<RequirementEntity[]>(
                requirements, HttpStatus.OK);

        return response;
    }

    @GetMapping(path = "{id}")
    public ResponseEntity<RequirementEntity> getRequirement(@PathVariable("id") String navId) {
        ResponseEntity<RequirementEntity> response;
        RequirementEntity requirement = requirementService.getRequirement(navId);

        if (requirement != null) {
            response = new ResponseEntity<RequirementEntity>(requirement,
                    HttpStatus.OK);
        } else {
            response = new ResponseEntity<RequirementEntity>(
                    HttpStatus.NOT_FOUND);
        }
        return response;
    }

    /**
     * Posting to an existing requirement's id creates a child: the path gives the parent and the
     * body gives only the title. The Location points at /requirement/ plus the child's navigation
     * id, and null from the service means 500.
     */
    @PostMapping(path = "{id}", consumes = "application/json", produces = "application/json")
    public ResponseEntity<RequirementEntity> createSubRequirement(@PathVariable("id") String requirementNavId,
            @RequestBody RequirementEntity body) {
        RequirementEntity requirement = requirementService.createSubRequirement(body.title, requirementNavId);

        return requirement != null
                ? ResponseEntity.created(URI.create("/requirement/" + requirement.navigationId))
                        .body(requirement)
                : ResponseEntity.internalServerError().body(null);
    }

    @GetMapping(path = "{id}/description")
    public ResponseEntity<RequirementEntity> getDescription(@PathVariable("id") String navId) {
        ResponseEntity<RequirementEntity> response;
        // Goes through the service's description lookup rather than getRequirement; null means
        // 404.
        RequirementEntity requirement = requirementService.getRequirementDescription(navId);

        if (requirement != null) {
            response = new ResponseEntity<RequirementEntity>(requirement,
                    HttpStatus.OK);
        } else {
            response = new ResponseEntity<RequirementEntity>(
                    HttpStatus.NOT_FOUND);
        }
        return response;
    }

    @PostMapping(path = "{id}/description", consumes = "application/json", produces = "application/json")
    public ResponseEntity<RequirementEntity> setDescription(@PathVariable("id") String navId,
            @RequestBody RequirementEntity body) {
        ResponseEntity<RequirementEntity> response;
        // Only the description from the body is used, while the id in the path picks the
        // requirement; a null result means 404.
        RequirementEntity requirement = requirementService.setDescription(navId, body.description);

        if (requirement != null) {
            response = new ResponseEntity<RequirementEntity>(requirement,
                    HttpStatus.OK);
        } else {
            response = new ResponseEntity<RequirementEntity>(
                    HttpStatus.NOT_FOUND);
        }

        return response;
    }

    @DeleteMapping(path = "{id}")
    public ResponseEntity<Long> removeRequirement(@PathVariable("id") String navId) {
        ResponseEntity<Long> response;
        // The service returns how many records it deleted. For example, 3 answers 200 with body 3,
        // while 0 answers 404 with no body.
        long nbDeleted = requirementService.removeRequirement(navId);

        if (nbDeleted > 0) {
            response = new ResponseEntity<Long>(nbDeleted, HttpStatus.OK);
        } else {
            response = new ResponseEntity<Long>(HttpStatus.NOT_FOUND);
        }

        return response;
    }

    @PostMapping(path = "{id}/validate", consumes = "application/json", produces = "application/json")
    public ResponseEntity<RequirementEntity> validateRequirement(@PathVariable("id") String navId) {
        ResponseEntity<RequirementEntity> response;
        // The mapping requires a JSON content type, yet no body is read; null from the service
        // means 404.
        RequirementEntity requirement = requirementService.validateRequirement(navId);

        if (requirement != null) {
            response = new ResponseEntity<RequirementEntity>(requirement, HttpStatus.OK);
        } else {
            response = new ResponseEntity<RequirementEntity>(HttpStatus.NOT_FOUND);
        }

        return response;
    }

    @GetMapping(path = "{id}/help")
    public ResponseEntity<Help> getRequirementHelp(@PathVariable("id") String id) {

        // Help is returned with 200 even when it is null.
        Help help = requirementService.getRequirementHelp(id);
        ResponseEntity<Help> response = new ResponseEntity<Help>(help, HttpStatus.OK);

        return response;
    }
}
