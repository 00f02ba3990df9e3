/*
 * Maps a use-case document for the MongoDB POJO codec: title, status, requirement and design text,
 * plus ObjectId references stored under snake-case keys. Public setters return the instance for
 * chaining. Lombok adds getters for the declared fields, and getId is overridden to return the
 * inherited id. Equality, hashing and toString cover all eight own fields together with the
 * inherited state.
 */
package com.torvolio.miri.studio.core.db.mongo.models;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.bson.codecs.pojo.annotations.BsonProperty;
import org.bson.types.ObjectId;

@Getter
@Setter(value=AccessLevel.PRIVATE)
public class UseCase extends NavigableElement {

    /**
     * Key constants naming stored fields; status and design carry no annotation because their
     * default codec key already equals the constant.
     */
    public static final String FEATURE_ID_FIELD = "feature_id";

    public static final String REQUIREMENT_ID_FIELD = "requirement_id";

    public static final String STATUS_FIELD = "status";

    public static final String DESIGN_FIELD = "design";

    public static final String TEST_TASK_ID_FIELD = "test_task_id";

    public static final String DESIGN_TASK_ID_FIELD = "design_task_id";

    /**
     * Each ObjectId field is annotated so that it is stored under its snake-case constant rather
     * than its camel-case Java name.
     */
    @BsonProperty(FEATURE_ID_FIELD)
    private ObjectId featureId;

    private String title;

    @BsonProperty(REQUIREMENT_ID_FIELD)
    private ObjectId requirementId;

    private String design;

    private String requirement;

    private String status;

    @BsonProperty(TEST_TASK_ID_FIELD)
    private ObjectId testTaskId;

    @BsonProperty(DESIGN_TASK_ID_FIELD)
    private ObjectId designTaskId;

    @Override
    public ObjectId getId() {
        return this.id;
    }

    /**
     * Replaces the Lombok private setter of the same name and returns this, so several setters can
     * be chained on a new instance.
     */
    public UseCase setFeatureId(ObjectId featureId) {
        this.featureId = featureId;
        return this;
    }

    public UseCase setTitle(String title) {
        this.title = title;
        return this;
    }

    public UseCase setRequirementId(ObjectId requirementId) {
        this.requirementId = requirementId;
        return this;
    }

    public UseCase setRequirement(String requirement) {
        this.requirement = requirement;
        return this;
    }

    public UseCase setDesign(String design) {
        this.design = design;
        return this;
    }

    public UseCase setStatus(String status) {
        this.status = status;
        return this;
    }

    public UseCase setTestTaskId(ObjectId testTaskId) {
        this.testTaskId = testTaskId;
        return this;
    }

    public UseCase setDesignTaskId(ObjectId designTaskId) {
        this.designTaskId = designTaskId;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Matching runtime classes and equal inherited state are checked first; only then are the
        // eight own fields compared, each null-safe through Objects.equals.
        if (!super.equals(o)) return false;
        UseCase useCase = (UseCase) o;
        return Objects.equals(featureId, useCase.featureId) && Objects.equals(title, useCase.title) && Objects.equals(status, useCase.status) && Objects.equals(requirementId, useCase.requirementId) && Objects.equals(requirement, useCase.requirement) && Objects.equals(design, useCase.design) && Objects.equals(testTaskId, useCase.testTaskId) && Objects.equals(designTaskId, useCase.designTaskId);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, plus the superclass hash, so equal use
        // cases share a hash code.
        return Objects.hash(super.hashCode(), featureId, title, status, requirementId, requirement, design, testTaskId, designTaskId);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("UseCase{");
        sb.append("featureId=").append(featureId);
        sb.append(", title='").append(title).append('\'');
        sb.append(", status='").append(status).append('\'');
        sb.append(", requirementId=").append(requirementId);
        sb.append(", requirement='").append(requirement).append('\'');
        sb.append(", design='").append(design).append('\'');
        sb.append(", testTaskId=").append(testTaskId);
        sb.append(", designTaskId=").append(designTaskId);
        sb.append(", navigationId='").append(navigationId).append('\'');
        sb.append(", id=").append(id);
        sb.append('}');
        return sb.toString();
    }
}
