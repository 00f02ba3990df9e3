package com.torvolio.miri.studio.core.models;

import java.util.List;

/**
 * A titled scenario or example of a Design, with its steps.
 */
public class Example implements DefinitionElement {

    private String title;
    private List<String> steps;
    private String definition;

    public String getTitle() {
        return title;
    }

    public Example setTitle(String title) {
        this.title = title;
        return this;
    }

    public List<String> getSteps() {
        return steps;
    }

    public Example setSteps(List<String> steps) {
        this.steps = steps;
        return this;
    }

    @Override
    public String getDefinition() {
        return definition;
    }

    @Override
    public Example setDefinition(String definition) {
        this.definition = definition;
        return this;
    }
}
