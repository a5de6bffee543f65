/*
 * Reads the boolean RESULT of the e-mail check; a missing or null key leaves it false.
 */
package com.norbevan.ppdukraineexam.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmailIsFreeWebData {

    @SerializedName("RESULT")
    @Expose
    private boolean result;

    public boolean getResult() {
        return result;
    }
}
