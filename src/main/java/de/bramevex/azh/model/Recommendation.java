/*
 * Models one recommendation: an Icd, its keys, a Practice or LongTerm type, a hint and a hint
 * relation. The Icd constructor keeps the empty key list. The key-list constructor leaves the Icd
 * null. compareTo reads the Icd's code on both sides, so sorting works only when every
 * recommendation has an Icd. The type stays null until setType.
 */
package de.bramevex.azh.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What is recommended for an ICD (or, without an ICD, for keys alone); recommendations sort by
 * their ICD's code
 */
public class Recommendation implements Serializable, Comparable<Recommendation> {

    public enum Type {
        Practice, LongTerm
    }

    private Icd icd;

    /**
     * Starts empty; the key-list constructor and setKeys replace it with the caller's own list.
     */
    private List<Key> keys = new ArrayList<>();

    private Type type;

    /**
     * Both hint fields start as empty strings, not null, so readers get a String even when nothing
     * was set.
     */
    private String hint = "";

    /**
     * The special hint relation, e.g. "i.V.m. M54.1"
     */
    private String hintRelation = "";

    public Recommendation(Icd icd) {
        this.icd = icd;
    }

    public Recommendation(List<Key> keys) {
        this.keys = keys;
    }

    public Icd getIcd() {
        return icd;
    }

    public List<Key> getKeys() {
        return keys;
    }

    public void setKeys(List<Key> keys) {
        this.keys = keys;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getHintRelation() {
        return hintRelation;
    }

    public void setSpecialHintRelation(String hintRelation) {
        this.hintRelation = hintRelation;
    }

    @Override
    public int compareTo(Recommendation other) {
        return icd.getCode().compareTo(other.icd.getCode());
    }
}
