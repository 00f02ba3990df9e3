/*
 * Goal that groups requirements and records start and end dates. In GoalImpl, start and end stamp
 * those dates, and the getters only read them.
 */
package com.torvolio.miri.studio.core.models;

import com.torvolio.miri.studio.core.workflow.WorkflowObject;

import java.util.Date;
import java.util.List;

public interface IGoal extends NavigationObject, WorkflowObject<GoalStatus> {
    String getDescription();

    Date start();
    Date getStartDate();
    Date end();
    Date getEndDate();

    List<IRequirement> getRequirements();

    IRequirement createRequirement(String title);

}
