/*
 * Advances a goal by one step: a CREATED goal is started, a STARTED goal is ended, and any other
 * status is left alone. The method returns the status read after the call, or null for a null
 * goal.
 */
package com.torvolio.miri.studio.core.workflow;

import com.torvolio.miri.studio.core.models.GoalStatus;
import com.torvolio.miri.studio.core.models.IGoal;

public class GoalWorkflow {

    /**
     * Set next the goal step
     * @return the goal status for next state
     */
    public GoalStatus nextGoalStep(IGoal goal) {
        if (goal == null) {
            return null;
        }

        GoalStatus currentState = goal.getStatus();
        switch (currentState) {
            case CREATED:
                goal.start();
                break;
            case STARTED:
                goal.end();
                break;
            default:
                break;
        }

        return goal.getStatus();
    }

}
