package com.torvolio.miri.studio.core.db.mongo.models;

import java.util.Date;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.bson.codecs.pojo.annotations.BsonProperty;
import org.bson.types.ObjectId;

/**
 * Document of the "tasks" collection. A task belongs to a requirement (its analysis task) or to a
 * use case, and is scheduled to a goal.
 */
@Getter
@Setter(value=AccessLevel.PRIVATE)
public class Task extends NavigableElement {

    public static final String REQUIREMENT_ID_FIELD = "requirement_id";

    public static final String USE_CASE_ID_FIELD = "use_case_id";

    public static final String GOAL_ID_FIELD = "goal_id";

    public static final String START_DATE_FIELD = "start_date";

    public static final String END_DATE_FIELD = "end_date";

    private String title;

    private String description;

    private String type;

    private String assignee;

    private String status;

    @BsonProperty(REQUIREMENT_ID_FIELD)
    private ObjectId requirementId;

    @BsonProperty(USE_CASE_ID_FIELD)
    private ObjectId useCaseId;

    @BsonProperty(GOAL_ID_FIELD)
    private ObjectId goalId;

    @BsonProperty(START_DATE_FIELD)
    private Date startDate;

    @BsonProperty(END_DATE_FIELD)
    private Date endDate;

    public Task setTitle(String title) {
        this.title = title;
        return this;
    }

    public Task setDescription(String description) {
        this.description = description;
        return this;
    }

    public Task setType(String type) {
        this.type = type;
        return this;
    }

    public Task setAssignee(String assignee) {
        this.assignee = assignee;
        return this;
    }

    public Task setStatus(String status) {
        this.status = status;
        return this;
    }

    public Task setRequirementId(ObjectId requirementId) {
        this.requirementId = requirementId;
        return this;
    }

    public Task setUseCaseId(ObjectId useCaseId) {
        this.useCaseId = useCaseId;
        return this;
    }

    public Task setGoalId(ObjectId goalId) {
        this.goalId = goalId;
        return this;
    }

    public Task setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public Task setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }
}
