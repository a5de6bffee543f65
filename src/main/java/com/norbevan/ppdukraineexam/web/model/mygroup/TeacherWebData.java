/*
 * Decoded teacher profile shown with a group. Every field, including the counts and the rating, is
 * kept as the raw JSON string, so callers must parse any numbers themselves.
 */
package com.norbevan.ppdukraineexam.web.model.mygroup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TeacherWebData {
	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("avatar")
	private String avatar;

	@Expose
	@SerializedName("drivingSchoolName")
	private String drivingSchoolName;

	@Expose
	@SerializedName("city")
	private String city;

    /**
     * Stored as a string here, unlike the float that MyGroupWebData.getRating computes from
     * students.
     */
    @Expose
    @SerializedName("rating")
    private String rating;

	@Expose
	@SerializedName("groupCount")
	private String groupCount;

	@Expose
	@SerializedName("studentCount")
	private String studentCount;

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDrivingSchoolName() {
		return drivingSchoolName;
	}

	public String getCity() {
		return city;
	}

    public String getRating() {
        return rating;
    }

	public String getGroupCount() {
		return groupCount;
	}

	public String getStudentCount() {
		return studentCount;
	}
}
