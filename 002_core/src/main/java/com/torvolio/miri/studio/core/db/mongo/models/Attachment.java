/*
 * Plain holder of six public attachment fields; size is a long, the rest strings.
 */
package com.torvolio.miri.studio.core.db.mongo.models;

public class Attachment {

    public String id;

    public String name;

    public long size;

    public String type;

    public String downloadUri;

    public String uploadDate;
}
