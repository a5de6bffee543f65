/*
 * Reply to rating a comment: ERROR plus counts read from the keys likesCount and dislikesCount
 * into likes and dislikes. Each count is 0 when its key is absent.
 */
package com.norbevan.ppdukraineexam.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RateCommentResponseWebData {

    @SerializedName("ERROR")
    @Expose
    private String error;
    @SerializedName("dislikesCount")
    @Expose
    private int dislikes;
    @SerializedName("likesCount")
    @Expose
    private int likes;

    public String getError() {
        return error;
    }

    public int getDislikes() {
        return dislikes;
    }

    public int getLikes() {
        return likes;
    }
}
