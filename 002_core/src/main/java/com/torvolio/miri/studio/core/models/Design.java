/*
 * Plain data holder for a use case's design, read and written by the MongoDB BSON POJO codec:
 * lists of UI, data and request designs, plus scenario strings and examples. Setters return this,
 * so calls can be chained. Each list is stored as passed, not copied, so later changes the caller
 * makes to a list show through here. Equality, hashing and the text form all cover the same five
 * lists.
 */
package com.torvolio.miri.studio.core.models;

import java.util.List;
import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonProperty;

public class Design {

    /**
     * The BSON codec uses the snake_case key given here in place of the Java field name. Scenarios
     * and examples have no annotation, so their field names are their keys.
     */
    @BsonProperty("ui_designs")
    private List<UIDesign> uiDesigns;
    @BsonProperty("data_designs")
    private List<DataDesign> dataDesigns;
    @BsonProperty("request_designs")
    private List<RequestDesign> requestDesigns;
    private List<String> scenarios;
    private List<Example> examples;

    public List<UIDesign> getUiDesigns() {
        return uiDesigns;
    }

    public Design setUiDesigns(List<UIDesign> uiDesigns) {
        this.uiDesigns = uiDesigns;
        return this;
    }

    public List<DataDesign> getDataDesigns() {
        return dataDesigns;
    }

    public Design setDataDesigns(List<DataDesign> dataDesigns) {
        this.dataDesigns = dataDesigns;
        return this;
    }

    public List<RequestDesign> getRequestDesigns() {
        return requestDesigns;
    }

    public Design setRequestDesigns(List<RequestDesign> requestDesigns) {
        this.requestDesigns = requestDesigns;
        return this;
    }

    public List<String> getScenarios() {
        return scenarios;
    }

    public Design setScenarios(List<String> scenarios) {
        this.scenarios = scenarios;
        return this;
    }

    public List<Example> getExamples() {
        return examples;
    }

    public Design setExamples(List<Example> examples) {
        this.examples = examples;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Design design = (Design) o;
        // Each list is compared with Objects.equals, so two designs whose lists are both null are
        // equal. Non-null lists match only when they hold equal elements in the same order.
        return Objects.equals(uiDesigns, design.uiDesigns) &&
                Objects.equals(dataDesigns, design.dataDesigns) &&
                Objects.equals(requestDesigns, design.requestDesigns) &&
                Objects.equals(scenarios, design.scenarios) &&
                Objects.equals(examples, design.examples);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uiDesigns, dataDesigns, requestDesigns, scenarios, examples);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Design{");
        sb.append("uiDesigns=").append(uiDesigns);
        sb.append(", dataDesigns=").append(dataDesigns);
        sb.append(", requestDesigns=").append(requestDesigns);
        sb.append(", scenarios=").append(scenarios);
        sb.append(", examples=").append(examples);
        sb.append('}');
        return sb.toString();
    }
}
