/*
 * Reply model that reads only ERROR; Gson ignores any other keys in the body.
 */
package com.norbevan.ppdukraineexam.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmptyResponseWebData {

    @SerializedName("ERROR")
    @Expose
    private String error;

    public String getError() {
        return error;
    }
}
