/*
 * Adds the "rbaa" string to every statistics key inherited from UserStatisticsWebData, which Gson
 * also fills. A new field that reuses an inherited serialized name makes Gson reject the class.
 */
package com.norbevan.ppdukraineexam.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norbevan.ppdukraineexam.model.statistics.UserStatisticsParams;

public class ResponseUserStatisticsWebData extends UserStatisticsWebData implements UserStatisticsParams {
    @SerializedName("rbaa")
    @Expose
    private String ratingBeforeAndAfter;

    public String getRatingBeforeAndAfter() {
        return ratingBeforeAndAfter;
    }
}
