/*
 * Reads the integer under the key total; a missing or null key gives 0, and a value outside int
 * range fails the parse.
 */
package com.norbevan.ppdukraineexam.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserCountWebData {

    @SerializedName("total")
    @Expose
    private int total;

    public int getTotal() {
        return total;
    }
}
