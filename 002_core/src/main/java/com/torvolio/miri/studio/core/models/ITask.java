/*
 * Unit of work with a type, an assignee, an origin object and an optional goal. Its status moves
 * through TaskStatus via schedule, start and complete. The origin type is a parameter:
 * RequirementImpl creates analysis tasks with IRequirement as origin, and the use case's design
 * and test tasks take IUseCase.
 */
package com.torvolio.miri.studio.core.models;

import com.torvolio.miri.studio.core.workflow.WorkflowObject;

import java.util.Date;

public interface ITask<O> extends NavigationObject, WorkflowObject<TaskStatus> {

    public static final String ANALYSIS_TYPE = "ANALYSIS";
    public static final String DESIGN_TYPE = "DESIGN";
    public static final String FRONT_END_TYPE = "FRONT-END";
    public static final String BACK_END_TYPE = "BACK-END";
    public static final String VALIDATION_TYPE = "VALIDATION";

    public static final String THE_TEAM = "The Team";
    public static final String DESIGNERS = "Designers";
    public static final String TESTERS = "Testers";

    public O getOrigin();

    public String getDescription();

    public String getType();

    public String getAssignee();

    Date start();
    Date getStartDate();
    Date complete();
    Date getEndDate();

    void schedule(IGoal goal);

    IGoal getGoal();
}
