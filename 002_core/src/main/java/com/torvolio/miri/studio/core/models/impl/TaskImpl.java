/*
 * Task implementation whose status moves from CREATED to SCHEDULED, STARTED and COMPLETED through
 * schedule, start and complete. Each step is guarded, so an out-of-order call changes nothing.
 * Dates are stamped once: start needs a SCHEDULED task with no start date, and complete needs a
 * start date and no end date. isValidated means COMPLETED.
 */
package com.torvolio.miri.studio.core.models.impl;

import com.torvolio.miri.studio.core.models.IGoal;
import com.torvolio.miri.studio.core.models.ITask;
import com.torvolio.miri.studio.core.models.TaskStatus;

import java.util.Date;

public class TaskImpl<O> extends NWObjectImpl<TaskStatus> implements ITask<O> {

    private O origin;
    private String assignee;
    private String type;
    private String description;
    protected Date startDate;
    protected Date endDate;
    protected IGoal goal;

    public TaskImpl(String title, String type, String description, String assignee, O origin) {
        // Every TaskImpl shares one counter whatever its origin type. For example, an analysis
        // task may get TaskImpl-1 and the next design task TaskImpl-2.
        this(NavigationIdGenerator.generateId(TaskImpl.class),
                title,
                type,
                description,
                assignee,
                TaskStatus.CREATED,
                origin);
    }

    protected TaskImpl(String navigationId, String title, String type, String description, String assignee, TaskStatus status, O origin) {
        super(navigationId, title, status);
        this.origin = origin;
        this.type = type;
        this.description = description;
        this.assignee = assignee;
    }

    @Override
    public O getOrigin() {
        return origin;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getAssignee() {
        return assignee;
    }

    protected boolean canStart() {
        return startDate == null && TaskStatus.SCHEDULED.equals(status);
    }

    protected boolean canEnd() {
        return startDate != null && endDate == null;
    }

    @Override
    public Date start() {
        // A task that was never scheduled is not started, and start returns null. A second call
        // returns the first date unchanged.
        if(canStart()) {
            startDate = new Date();
            setStatus(TaskStatus.STARTED);
        }
        return startDate;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    @Override
    public Date complete() {
        // Completing a task that was never started returns null and changes nothing.
        if(canEnd()) {
            endDate = new Date();
            setStatus(TaskStatus.COMPLETED);
        }
        return endDate;
    }

    @Override
    public Date getEndDate() {
        return endDate;
    }

    @Override
    public void schedule(IGoal goal) {
        // A completed task keeps its goal and status. Otherwise the goal is replaced, a STARTED
        // task stays STARTED, and a CREATED or SCHEDULED task becomes SCHEDULED.
        if(isValidated()) {
            return;
        }
        this.goal = goal;
        if(!TaskStatus.STARTED.equals(getStatus())) {
            setStatus(TaskStatus.SCHEDULED);
        }
    }

    @Override
    public IGoal getGoal() {
        return goal;
    }

    @Override
    public boolean isValidated() {
        return TaskStatus.COMPLETED.equals(getStatus());
    }
}
