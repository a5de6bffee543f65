/*
 * Reply whose RESULT key holds an array parsed into CityWebData items; getCities returns null
 * rather than an empty list when RESULT is missing, so check it before iterating.
 */
package com.norbevan.ppdukraineexam.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CitiesWebData {

    @SerializedName("RESULT")
    @Expose
    private List<CityWebData> cities;
    @SerializedName("ERROR")
    @Expose
    private String error;

    public String getError() {
        return error;
    }

    public List<CityWebData> getCities() {
        return cities;
    }
}
