package com.torvolio.miri.studio.core.markdown;

/**
 * What TaskParser reads from a task's markdown: its type, its assignee and the whole description.
 */
public class TaskDescription {

    private String type;

    private String description;

    private String assignee;

    public String getType() {
        return type;
    }

    public TaskDescription setType(String type) {
        this.type = type;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public TaskDescription setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getAssignee() {
        return assignee;
    }

    public TaskDescription setAssignee(String assignee) {
        this.assignee = assignee;
        return this;
    }
}
