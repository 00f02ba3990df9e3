/*
 * Data carrier for one use case: its links, workflow step, design and overview text, and flags for
 * editing and advancing.
 */
package com.torvolio.miri.studio.service.data;

public class UseCaseEntity {
    public String id;
    public String navigationId;
    public String featureId;
    public String requirementId;
    public String title;
    public String status;
    public int step = 0;
    public String design;
    public String overview;
    public boolean isDisabled;
    public boolean isEditable;
    public boolean canNextStep;
}
