/*
 * Holds one diagnosis code and its label in two final fields set once by the constructor, and is
 * Serializable.
 */
package de.bramevex.azh.model;

import java.io.Serializable;

/**
 * One diagnosis (ICD-10 code) with its label
 */
public class Icd implements Serializable {

    private final String code;

    private final String label;

    public Icd(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
