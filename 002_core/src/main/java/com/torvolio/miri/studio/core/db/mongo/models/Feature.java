/*
 * Maps a feature document for the MongoDB POJO codec, adding a title, a status, requirement text
 * and two requirement references to the inherited navigation id and id. Public setters return the
 * instance so they can be chained, and Lombok supplies the getters. Equality, hashing and the
 * string form cover the own fields and defer to the superclass for the inherited state.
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
public class Feature extends NavigableElement {

    /**
     * Key constants for stored fields; title and status need no annotation because the default
     * codec key is already the field name.
     */
    public static final String TITLE_FIELD = "title";

    public static final String STATUS_FIELD = "status";

    public static final String REQUIREMENT_ID_FIELD = "requirement_id";

    public static final String REQUIREMENT_NAV_ID_FIELD = "requirement_navigation_id";

    private String title;

    /**
     * Stored under the snake-case key from REQUIREMENT_ID_FIELD instead of the Java field name.
     */
    @BsonProperty(REQUIREMENT_ID_FIELD)
    private ObjectId requirementId;

    @BsonProperty(REQUIREMENT_NAV_ID_FIELD)
    private String requirementNavigationId;

    private String requirement;

    private String status;

    /**
     * Lombok generates no setter whose name already exists, so this public fluent version takes
     * the place of the private one.
     */
    public Feature setTitle(String title) {
        this.title = title;
        return this;
    }

    public Feature setRequirementId(ObjectId requirementId) {
        this.requirementId = requirementId;
        return this;
    }

    public Feature setRequirementNavigationId(String requirementNavigationId) {
        this.requirementNavigationId = requirementNavigationId;
        return this;
    }

    public Feature setRequirement(String requirement) {
        this.requirement = requirement;
        return this;
    }

    public Feature setStatus(String status) {
        this.status = status;
        return this;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Requires identical runtime classes and equal inherited state before the five own fields
        // are compared, so a Feature never equals an instance of a subclass.
        if (!super.equals(o)) return false;
        Feature feature = (Feature) o;
        return Objects.equals(title, feature.title) && Objects.equals(status, feature.status) && Objects.equals(requirementId, feature.requirementId) && Objects.equals(requirementNavigationId, feature.requirementNavigationId) && Objects.equals(requirement, feature.requirement);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), title, status, requirementId, requirementNavigationId, requirement);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Feature{");
        sb.append("title='").append(title).append('\'');
        sb.append(", status='").append(status).append('\'');
        sb.append(", requirementId=").append(requirementId);
        sb.append(", requirementNavigationId='").append(requirementNavigationId).append('\'');
        sb.append(", requirement='").append(requirement).append('\'');
        sb.append(", navigationId='").append(navigationId).append('\'');
        sb.append(", id=").append(id);
        sb.append('}');
        return sb.toString();
    }
}
