/*
 * Generic reply holding the RESULT and ERROR keys as strings; either getter returns null when its
 * key is absent from the JSON.
 */
package com.norbevan.ppdukraineexam.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResponseWebData {

    @SerializedName("RESULT")
    @Expose
    private String result;
    @SerializedName("ERROR")
    @Expose
    private String error;

    public String getError() {
        return error;
    }

    public String getResult() {
        return result;
    }
}
