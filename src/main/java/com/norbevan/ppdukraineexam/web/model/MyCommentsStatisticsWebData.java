/*
 * Reads the commentsCount and commentatorRating integers. There is no ERROR field, so an error
 * object still parses without failing and both counts stay 0.
 */
package com.norbevan.ppdukraineexam.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyCommentsStatisticsWebData {

    @SerializedName("commentsCount")
    @Expose
    private int commentsCount;
    @SerializedName("commentatorRating")
    @Expose
    private int commentatorRating;

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getCommentatorRating() {
        return commentatorRating;
    }
}
