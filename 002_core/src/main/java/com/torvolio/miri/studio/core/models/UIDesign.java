package com.torvolio.miri.studio.core.models;

import java.util.List;

/**
 * Definition of one named UI component inside a Design, with its fields.
 */
public class UIDesign implements DefinitionElement {

    private String componentName;
    private List<String> fields;
    private String definition;

    public String getComponentName() {
        return componentName;
    }

    public UIDesign setComponentName(String componentName) {
        this.componentName = componentName;
        return this;
    }

    public List<String> getFields() {
        return fields;
    }

    public UIDesign setFields(List<String> fields) {
        this.fields = fields;
        return this;
    }

    @Override
    public String getDefinition() {
        return definition;
    }

    @Override
    public UIDesign setDefinition(String definition) {
        this.definition = definition;
        return this;
    }
}
