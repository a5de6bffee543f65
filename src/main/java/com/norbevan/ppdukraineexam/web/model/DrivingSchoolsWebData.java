/*
 * Same RESULT-array-plus-ERROR shape as CitiesWebData, with DrivingSchoolWebData items.
 * getDrivingSchools returns null when RESULT is absent, and a RESULT that is not an array makes
 * the whole parse fail.
 */
package com.norbevan.ppdukraineexam.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DrivingSchoolsWebData {

    @SerializedName("RESULT")
    @Expose
    private List<DrivingSchoolWebData> drivingSchools;
    @SerializedName("ERROR")
    @Expose
    private String error;

    public String getError() {
        return error;
    }

    public List<DrivingSchoolWebData> getDrivingSchools() {
        return drivingSchools;
    }
}
