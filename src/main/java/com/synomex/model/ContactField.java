package com.synomex.model;

import com.synomex.core.FieldDefinition;

/**
 * The value a user has for one org field tag.
 */
public class ContactField {

    private final FieldDefinition definition;
    private final String value;

    public ContactField(FieldDefinition definition, String value) {
        this.definition = definition;
        this.value = value;
    }

    public FieldDefinition getDefinition() {
        return definition;
    }

    public String getValue() {
        return value;
    }

    /** The field tag's id. */
    public String getKey() {
        return definition.getId();
    }
}
