/*
 * A named question section with an id, display text and sort value, built from JSON or copied from
 * another section. Equality compares ids only.
 */
package com.norbevan.ppdukraineexam.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Section {
    protected int id;
    protected String text;
    protected int sorting;

    /**
     * On a JSONException the stack trace is printed and reading stops, leaving the later fields at
     * 0 or null.
     */
    public Section(JSONObject json) {
        try {
            id = json.getInt("id");
            text = json.getString("text");
            sorting = json.getInt("sorting");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies all three fields; SelectedSection builds on this constructor.
     */
    public Section(Section section) {
        id = section.getId();
        text = section.getText();
        sorting = section.getSorting();
    }

    public String getText() {
        return text;
    }

    public int getId() {
        return id;
    }

    public int getSorting() {
        return sorting;
    }

    @Override
    public boolean equals(Object obj) {
        Section section = (Section) obj;
        if (section == null) {
            return false;
        }
        return id == section.getId();
    }

}
