/*
 * Gives typed access to a map of named values, casting each value as it is read.
 */
package com.norbevan.ppdukraineexam.model.localproperties;

import java.util.HashMap;

public class LocalProperties implements LocalPropertiesParams {

    private HashMap<String, Object> properties;

    /**
     * Keeps the given map itself rather than a copy, so writes made through setProperty are seen
     * by anyone else holding that map.
     */
    public LocalProperties(HashMap<String, Object> properties) {
        this.properties = properties;
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    /**
     * getBoolean unboxes, so a missing key throws NullPointerException, while the other getters
     * return null. Any value of the wrong type throws ClassCastException.
     */
    public boolean getBoolean(String key) {
        return (boolean) properties.get(key);
    }

    public Integer getInt(String key) {
        return (Integer) properties.get(key);
    }

    public Long getLong(String key) {
        return ((Long) properties.get(key));
    }

    public String getString(String key) {
        return (String) properties.get(key);
    }

}
