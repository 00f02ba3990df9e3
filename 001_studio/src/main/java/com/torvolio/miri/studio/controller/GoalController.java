/*
 * Serves goals under api/goal and creates requirements beneath a goal, using two injected
 * services. Reads, description updates and step advances map a null service result to 404. The two
 * create calls map null to 500, and on success answer 201 with a Location header built from the
 * new navigation id. The not-achieved list and help calls always answer 200.
 */
package com.torvolio.miri.studio.controller;

import com.torvolio.miri.studio.service.GoalService;
import com.torvolio.miri.studio.service.RequirementService;
import com.torvolio.miri.studio.service.data.GoalEntity;
import com.torvolio.miri.studio.service.data.Help;
import com.torvolio.miri.studio.service.data.RequirementEntity;

import java.net.URI;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/goal")
public class GoalController {

    @Autowired
    GoalService goalService;

    @Autowired
    RequirementService requirementService;

    /**
     * Null from the service means no goal exists for that id, and it becomes a 404 with no body.
     */
    @GetMapping(path = "{id}")
    public ResponseEntity<GoalEntity> getGoal(@PathVariable("id") String navId) {
        ResponseEntity<GoalEntity> response;
        GoalEntity goal = goalService.getGoal(navId);

        if (goal != null) {
            response = new ResponseEntity<>(goal,
                    HttpStatus.OK);
        } else {
            response = new ResponseEntity<>(
                    HttpStatus.NOT_FOUND);
        }

        return response;
    }

    @GetMapping(path = "{id}/description")
    public ResponseEntity<GoalEntity> getGoalDescription(@PathVariable("id") String navId) {
        // Goes through the service's separate description lookup rather than getGoal; null from it
        // gives 404.
        GoalEntity goal = goalService.getGoalDescription(navId);
        ResponseEntity<GoalEntity> response;

        if (goal != null) {
            response = new ResponseEntity<>(goal, HttpStatus.OK);
        } else {
            response = new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        return response;
    }

    @PostMapping(path = "{id}/description", consumes = "application/json", produces = "application/json")
    public ResponseEntity<GoalEntity> setGoalDescription(@PathVariable("id") String navId,
            @RequestBody GoalEntity entity) {
        // Only the description field of the body is passed on; the title and any other fields in
        // the body are ignored.
        GoalEntity goal = goalService.setGoalDescription(navId, entity.description);

        return goal != null ? new ResponseEntity<>(goal, HttpStatus.OK)
                : new ResponseEntity<>(HttpStatus.NOT_FOUND);
    }

    @PostMapping(consumes = "application/json", produces = "application/json")
    public ResponseEntity<GoalEntity> createGoal(@RequestBody GoalEntity body) {
        GoalEntity goal = goalService.createGoal(body.title);

        // For example, a goal with navigation id G1 gets Location /goal/G1. URI.create throws
        // IllegalArgumentException if the id holds characters not allowed in a URI, such as a
        // space. A null goal gives 500 with an empty body.
        return goal != null ? ResponseEntity.created(URI.create("/goal/" + goal.navigationId))
                .body(goal)
                : ResponseEntity.internalServerError().body(null);
    }

    @PostMapping(path = "{id}/requirement", consumes = "application/json", produces = "application/json")
    public ResponseEntity<RequirementEntity> createRequirement(@PathVariable("id") String goalNavId,
            @RequestBody RequirementEntity body) {
        // The parent goal comes from the path and the title from the body, so the requirement is
        // created under the goal named in the URL. Its Location uses /requirement/, not /goal/.
        RequirementEntity requirement = requirementService.createRequirement(body.title, goalNavId);

        return requirement != null
                ? ResponseEntity.created(URI.create("/requirement/" + requirement.navigationId))
                        .body(requirement)
                : ResponseEntity.internalServerError().body(null);
    }

    @PostMapping(path = "{id}/next-step", consumes = "application/json", produces = "application/json")
    public ResponseEntity<GoalEntity> nextGoalStep(@PathVariable("id") String goalNavId) {
        ResponseEntity<GoalEntity> response;
        // The mapping requires a JSON content type, but advancing the step reads no body; null
        // from the service gives 404.
        GoalEntity goal = goalService.nextGoalStep(goalNavId);

        if (goal != null) {
            response = new ResponseEntity<>(goal,
                    HttpStatus.OK);
        } else {
            response = new ResponseEntity<>(
                    HttpStatus.NOT_FOUND);
        }

        return response;
    }

    @GetMapping(path = "/not-achieved")
    public ResponseEntity<GoalEntity[]> getNotAchievedGoals() {
        GoalEntity[] entities;
        ResponseEntity<GoalEntity[]> response;

        // The array is passed through as is, with 200 whether it is empty or not.
        entities = goalService.getNotAchievedGoals();        
        response = new ResponseEntity<>(entities, HttpStatus.OK);

        return response;
    }

    @GetMapping(path = "{id}/help")
    public ResponseEntity<Help> getGoalHelp(@PathVariable("id") String goalNavId){

        // A null help result is still returned with 200.
        Help help = goalService.getGoalHelp(goalNavId);
        ResponseEntity<Help> response = new ResponseEntity<>(help, HttpStatus.OK);

        return response;
    }
}
