package com.torvolio.miri.studio.core.db.mongo.models;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.bson.codecs.pojo.annotations.BsonId;
import org.bson.types.ObjectId;

/**
 * Counter document of the "navigationIds" collection: the next index to hand out for a prefix.
 */
@Getter
@Setter(value=AccessLevel.PRIVATE)
public class NavigationIdInfo {

    @BsonId
    private ObjectId id;

    private String prefix;

    private long index;

    public NavigationIdInfo setId(ObjectId id) {
        this.id = id;
        return this;
    }

    public NavigationIdInfo setPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public NavigationIdInfo setIndex(long index) {
        this.index = index;
        return this;
    }
}
