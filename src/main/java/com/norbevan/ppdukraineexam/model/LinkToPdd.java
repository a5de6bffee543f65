/*
 * Points at a target within a rules page of a given PddSectionType, optionally with a term. The
 * two-argument constructor leaves the term null, and all fields are fixed at construction.
 */
package com.norbevan.ppdukraineexam.model;

public class LinkToPdd {
    private String target;
    private PddSectionType type;
    private String term;

    public LinkToPdd(String target, PddSectionType type) {
        this(target, type, null);
    }
    public LinkToPdd(String target, PddSectionType type, String term) {
        this.target = target;
        this.type = type;
        this.term = term;
    }

    public String getTarget() {
        return target;
    }

    public PddSectionType getType() {
        return type;
    }

    public String getTerm() {
        return term;
    }
}
