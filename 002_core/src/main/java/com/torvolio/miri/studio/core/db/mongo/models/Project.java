package com.torvolio.miri.studio.core.db.mongo.models;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * The single document of the "project" collection.
 */
@Getter
@Setter(value=AccessLevel.PRIVATE)
public class Project {

    private String name;

    private String description;

    private String version;

    public Project setName(String name) {
        this.name = name;
        return this;
    }

    public Project setDescription(String description) {
        this.description = description;
        return this;
    }

    public Project setVersion(String version) {
        this.version = version;
        return this;
    }
}
