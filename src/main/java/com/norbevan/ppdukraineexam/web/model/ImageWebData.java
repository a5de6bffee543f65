/*
 * Pairs an image id with its src string; a missing id reads as 0 and a missing src as null.
 */
package com.norbevan.ppdukraineexam.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImageWebData {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("src")
    @Expose
    private String src;

    public int getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }
}
