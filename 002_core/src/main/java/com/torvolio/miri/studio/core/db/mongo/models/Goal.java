package com.torvolio.miri.studio.core.db.mongo.models;

import java.util.Date;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.bson.codecs.pojo.annotations.BsonProperty;

/**
 * Document of the "goals" collection.
 */
@Getter
@Setter(value=AccessLevel.PRIVATE)
public class Goal extends NavigableElement {

    public static final String START_DATE_FIELD = "start_date";

    public static final String END_DATE_FIELD = "end_date";

    private String title;

    private String description;

    private String status;

    @BsonProperty(START_DATE_FIELD)
    private Date startDate;

    @BsonProperty(END_DATE_FIELD)
    private Date endDate;

    public Goal setTitle(String title) {
        this.title = title;
        return this;
    }

    public Goal setDescription(String description) {
        this.description = description;
        return this;
    }

    public Goal setStatus(String status) {
        this.status = status;
        return this;
    }

    public Goal setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public Goal setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }
}
