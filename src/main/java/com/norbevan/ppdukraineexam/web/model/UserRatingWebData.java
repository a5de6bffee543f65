/*
 * One entry of the rating array: user_name, value, region_id, userId and rank map to fields, but
 * only userName, value and userId have getters. value is kept as a String, so a caller has to
 * parse it before comparing values as numbers.
 */
package com.norbevan.ppdukraineexam.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserRatingWebData {

    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("region_id")
    @Expose
    private int regionId;
    @SerializedName("userId")
    @Expose
    private int userId;
    @SerializedName("rank")
    @Expose
    private int rank;

    public String getUserName() {
        return userName;
    }

    public String getValue() {
        return value;
    }

    public int getUserId() {
        return userId;
    }
}
