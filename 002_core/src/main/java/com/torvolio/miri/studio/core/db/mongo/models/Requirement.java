package com.torvolio.miri.studio.core.db.mongo.models;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.bson.codecs.pojo.annotations.BsonProperty;
import org.bson.types.ObjectId;

/**
 * Document of the "requirements" collection. A sub-requirement names its source in
 * source_requirement; a top-level one has none.
 */
@Getter
@Setter(value=AccessLevel.PRIVATE)
public class Requirement extends NavigableElement {

    public static final String GOAL_ID_FIELD = "goal_id";

    public static final String SOURCE_REQUIREMENT_FIELD = "source_requirement";

    public static final String ANALYSIS_TASK_ID_FIELD = "analysis_task_id";

    private String title;

    private String description;

    private String status;

    /**
     * Stored under "final", the property name of isFinal() and setFinal().
     */
    private boolean isFinal;

    @BsonProperty(GOAL_ID_FIELD)
    private ObjectId goalId;

    @BsonProperty(SOURCE_REQUIREMENT_FIELD)
    private ObjectId sourceRequirement;

    @BsonProperty(ANALYSIS_TASK_ID_FIELD)
    private ObjectId analysisTaskId;

    public Requirement setTitle(String title) {
        this.title = title;
        return this;
    }

    public Requirement setDescription(String description) {
        this.description = description;
        return this;
    }

    public Requirement setStatus(String status) {
        this.status = status;
        return this;
    }

    public Requirement setFinal(boolean isFinal) {
        this.isFinal = isFinal;
        return this;
    }

    public Requirement setGoalId(ObjectId goalId) {
        this.goalId = goalId;
        return this;
    }

    public Requirement setSourceRequirement(ObjectId sourceRequirement) {
        this.sourceRequirement = sourceRequirement;
        return this;
    }

    public Requirement setAnalysisTaskId(ObjectId analysisTaskId) {
        this.analysisTaskId = analysisTaskId;
        return this;
    }
}
