/*
 * Holds one page of a user's comments with paging and character totals, parsed by Gson from the
 * "success" object of UserCommentsWebData. Only the count, rating, page count and comment list
 * have getters.
 */
package com.norbevan.ppdukraineexam.web.model.usercomments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserCommentsResultWebData {

    @SerializedName("comment_rate")
    @Expose
    private int commentatorRating;
    @SerializedName("per_page")
    @Expose
    private int perPageCount;
    @SerializedName("total")
    @Expose
    private int commentsCount;
    /**
     * These paging keys are camelCase, unlike the snake_case ones above, and must match the JSON
     * exactly.
     */
    @SerializedName("totalPages")
    @Expose
    private int pagesCount;
    @SerializedName("totalChars")
    @Expose
    private int totalCharsCount;
    @SerializedName("overChars")
    @Expose
    private int overCharsCount;
    @SerializedName("comments")
    @Expose
    private List<UserCommentWebData> comments;

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getCommentatorRating() {
        return commentatorRating;
    }

    public int getPagesCount() {
        return pagesCount;
    }

    public List<UserCommentWebData> getComments() {
        return comments;
    }
}
