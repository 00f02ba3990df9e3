/*
 * Contract for model elements that carry a free-text definition, with a setter that returns the
 * element for chaining.
 */
package com.torvolio.miri.studio.core.models;

public interface DefinitionElement {
    DefinitionElement setDefinition(String definition);
    String getDefinition();
}
