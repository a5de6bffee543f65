/*
 * Carries the login or activation reply: the ERROR string plus the user's ids for region, city,
 * driving school and group, profile strings, and account flags. Every int field reads 0 when its
 * key is missing or null, so 0 cannot be told apart from absence. proLeft is the only numeric
 * field held as a Long, so there a missing key shows up as null.
 */
package com.norbevan.ppdukraineexam.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponseWebData {

    @SerializedName("ERROR")
    @Expose
    private String error;
    @SerializedName("drivingSchoolId")
    @Expose
    private int drivingSchoolId;
    @SerializedName("cityId")
    @Expose
    private int cityId;
    @SerializedName("regionId")
    @Expose
    private int regionId;
    @SerializedName("ID")
    @Expose
    private int id;
    @SerializedName("groupId")
    @Expose
    private int groupId;
    @SerializedName("fio")
    @Expose
    private String fio;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("driversLicense")
    @Expose
    private int driversLicense;
    @SerializedName("carModel")
    @Expose
    private String carModel;
    @SerializedName("insurance")
    @Expose
    private int insurance;
    /**
     * Kept as an int rather than a boolean, so isHasSiteProAccount returns the raw number from the
     * reply and each caller decides which values count as true.
     */
    @SerializedName("ihspa")
    @Expose
    private int isHasSiteProAccount;
    /**
     * Unboxing getProLeft() into a long throws NullPointerException when the reply had no ProLeft
     * key.
     */
    @SerializedName("ProLeft")
    @Expose
    private Long proLeft;
    @SerializedName("avatarSrc")
    @Expose
    private String avatarSrc;
    /**
     * The key tknVldtn is read into tokenValidationResult as a plain int, so a reply without it
     * gives 0.
     */
    @SerializedName("tknVldtn")
    @Expose
    private int tokenValidationResult;

    public int getId() {
        return id;
    }

    /**
     * The only setter, so code can overwrite the parsed ID after the reply has been read.
     */
    public void setId(int id) {
        this.id = id;
    }

    public Long getProLeft() {
        return proLeft;
    }

    public String getError() {
        return error;
    }

    public String getFio() {
        return fio;
    }

    public int getRegionId() {
        return regionId;
    }

    public int getCityId() {
        return cityId;
    }

    public String getPhone() {
        return phone;
    }

    public int getDrivingSchoolId() {
        return drivingSchoolId;
    }

    public int getDriversLicense() {
        return driversLicense;
    }

    public String getCarModel() {
        return carModel;
    }

    public int getInsurance() {
        return insurance;
    }

    public String getAvatarSrc() {
        return avatarSrc;
    }

    public int isHasSiteProAccount() {
        return isHasSiteProAccount;
    }

    public int getTokenValidationResult() {
        return tokenValidationResult;
    }

    public int getGroupId() {
        return groupId;
    }
}
