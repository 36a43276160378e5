/*
 * Models one prescription key: a fixed value and indication, a mutable list of extra lookup
 * values, and a therapy type set after construction. compareTo uses the natural String order of
 * value, so sorting is case-sensitive and a key with a null value cannot be compared.
 */
package de.bramevex.azh.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One prescription key with its indication; keys sort by value
 */
public class Key implements Serializable, Comparable<Key> {

    public enum TherapyType {
        Physical, Occupational, Logopedia, Dietetic
    }

    private final String value;

    private final String indication;

    /**
     * Further values under which this key is found
     */
    private final List<String> subKeys = new ArrayList<>();

    /**
     * Stays null until setTherapyType is called, because the constructor does not set it.
     */
    private TherapyType therapyType;

    public Key(String value, String indication) {
        this.value = value;
        this.indication = indication;
    }

    public String getValue() {
        return value;
    }

    public String getIndication() {
        return indication;
    }

    /**
     * Returns the held list itself, so callers fill the sub-keys through it.
     */
    public List<String> getSubKeys() {
        return subKeys;
    }

    public TherapyType getTherapyType() {
        return therapyType;
    }

    public void setTherapyType(TherapyType therapyType) {
        this.therapyType = therapyType;
    }

    @Override
    public int compareTo(Key other) {
        return value.compareTo(other.value);
    }
}
