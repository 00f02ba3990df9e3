/*
 * Holds Markdown summary text with a type tag, such as requirement from RequirementMapper.
 */
package com.torvolio.miri.studio.service.data;

public class Summaries {
    public String type;
    public String summaries;
    public Summaries() {}
    public Summaries(String type, String summaries) {
        this.type = type;
        this.summaries = summaries;
    }
}
