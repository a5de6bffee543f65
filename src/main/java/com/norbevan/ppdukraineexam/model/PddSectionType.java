/*
 * Kinds of rules pages, each holding the page name that toString returns. fromName matches that
 * name ignoring case and returns null when nothing matches, including for null input.
 */
package com.norbevan.ppdukraineexam.model;

public enum PddSectionType {
    PDD("PDD_PAGE"), SIGN("SIGN_PAGE"), RAZMETKA("RAZMETKA");

    private String name;
    PddSectionType(String name) {
        this.name = name;
    }

    public static PddSectionType fromName(String val) {
        for (PddSectionType type: PddSectionType.values()) {
            if (type.name.equalsIgnoreCase(val)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
