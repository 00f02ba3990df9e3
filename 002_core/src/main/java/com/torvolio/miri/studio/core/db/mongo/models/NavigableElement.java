package com.torvolio.miri.studio.core.db.mongo.models;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.bson.codecs.pojo.annotations.BsonId;
import org.bson.codecs.pojo.annotations.BsonProperty;
import org.bson.types.ObjectId;

/**
 * Base of the stored elements that carry a navigation id such as "GOAL-1". The id is stored as
 * _id, the navigation id as navigation_id.
 */
@Getter
@Setter(value=AccessLevel.PRIVATE)
public abstract class NavigableElement {

    public static final String NAVIGATION_ID_FIELD = "navigation_id";

    @BsonId
    protected ObjectId id;

    @BsonProperty(NAVIGATION_ID_FIELD)
    protected String navigationId;

    public NavigableElement setId(ObjectId id) {
        this.id = id;
        return this;
    }

    public NavigableElement setNavigationId(String navigationId) {
        this.navigationId = navigationId;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NavigableElement element = (NavigableElement) o;
        return Objects.equals(id, element.id) && Objects.equals(navigationId, element.navigationId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, navigationId);
    }
}
