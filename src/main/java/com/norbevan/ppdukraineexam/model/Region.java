/*
 * A selectable region, built from JSON or directly, whose id picks the cities to load.
 */
package com.norbevan.ppdukraineexam.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A region from json/regions{Ua|Ru}.json: {"id": int, "name": string}. Shown by its name.
 */
public class Region {
    private int id;
    private String name;

    public Region(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public Region(JSONObject json) {
        // A missing or mistyped key is only logged: a failed id read leaves id 0 and name null,
        // and a failed name read leaves name null.
        try {
            id = json.getInt("id");
            name = json.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
