/*
 * Wraps the top-level response: Gson fills result from "success" or error from "ERROR", and any
 * missing key leaves its field null.
 */
package com.norbevan.ppdukraineexam.web.model.usercomments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserCommentsWebData {

    @SerializedName("success")
    @Expose
    private UserCommentsResultWebData result;
    @SerializedName("ERROR")
    @Expose
    private String error;

    public String getError() {
        return error;
    }

    public UserCommentsResultWebData getResult() {
        return result;
    }
}
