/*
 * Data carrier for one requirement built by RequirementMapper, with readiness and validation flags
 * and an optional Markdown overview.
 */
package com.torvolio.miri.studio.service.data;

public class RequirementEntity {
    public String id;
    public String navigationId;
    public String sourceGoal;
    public String sourceRequirement;
    public String title;
    public String description;
    public String status;
    public boolean isFinal;
    public boolean isValidated;
    public String overview;
    public boolean canBeValidated;
    public boolean isReady;
}
