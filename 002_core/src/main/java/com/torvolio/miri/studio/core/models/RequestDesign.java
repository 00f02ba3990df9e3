/*
 * One request in a design: a name, a list of field names and a definition text. It is mapped to
 * BSON with request_name as the key for the name. Setters return this, so calls can be chained.
 */
package com.torvolio.miri.studio.core.models;

import java.util.List;
import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonProperty;

public class RequestDesign implements DefinitionElement {

    @BsonProperty("request_name")
    private String requestName;
    private List<String> fields;
    private String definition;

    public String getRequestName() {
        return requestName;
    }

    public RequestDesign setRequestName(String requestName) {
        this.requestName = requestName;
        return this;
    }

    public List<String> getFields() {
        return fields;
    }

    public RequestDesign setFields(List<String> fields) {
        this.fields = fields;
        return this;
    }

    @Override
    public String getDefinition() {
        return definition;
    }

    /**
     * Narrows the interface's return type to RequestDesign, so a chain such as
     * setDefinition(d).setFields(f) compiles.
     */
    @Override
    public RequestDesign setDefinition(String definition) {
        this.definition = definition;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RequestDesign that = (RequestDesign) o;
        // Equality, hashing and toString use only the name and the definition. Two request designs
        // that differ only in their fields compare equal.
        return Objects.equals(requestName, that.requestName) &&
                Objects.equals(definition, that.definition);
    }

    @Override
    public int hashCode() {
        return Objects.hash(requestName, definition);
    }

    @Override
    public String toString() {
        return "RequestDesign{" +
                "requestName='" + requestName + '\'' +
                ", definition='" + definition + '\'' +
                '}';
    }
}
