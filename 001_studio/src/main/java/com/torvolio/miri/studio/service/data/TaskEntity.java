/*
 * Data carrier for one task built by TaskMapper; step holds the ordinal of its TaskStatus.
 */
package com.torvolio.miri.studio.service.data;

public class TaskEntity {
    public String id;
    public String navigationId;
    public String title;
    public String status;
    public String requirementId;
    public String useCaseId;
    public String overview;
    public String description;
    public int step;
    public String goalId;
}
