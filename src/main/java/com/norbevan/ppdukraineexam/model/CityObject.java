/*
 * A city for the registration city spinner, where the adapter shows toString() and id 0 marks the
 * placeholder.
 */
package com.norbevan.ppdukraineexam.model;

/**
 * Shown by its name; equal by id only, so a probe with just the id finds its entry in a list.
 */
public class CityObject {
    private int id;
    private String name;

    public CityObject(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CityObject && id == ((CityObject) obj).getId();
    }

    /**
     * Returns the id so hash-based collections agree with equals.
     */
    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
