package com.torvolio.miri.studio.core.models;

import java.util.List;

/**
 * Definition of one named data structure inside a Design, with its fields.
 */
public class DataDesign implements DefinitionElement {

    private String dataName;
    private List<String> fields;
    private String definition;

    public String getDataName() {
        return dataName;
    }

    public DataDesign setDataName(String dataName) {
        this.dataName = dataName;
        return this;
    }

    public List<String> getFields() {
        return fields;
    }

    public DataDesign setFields(List<String> fields) {
        this.fields = fields;
        return this;
    }

    @Override
    public String getDefinition() {
        return definition;
    }

    @Override
    public DataDesign setDefinition(String definition) {
        this.definition = definition;
        return this;
    }
}
