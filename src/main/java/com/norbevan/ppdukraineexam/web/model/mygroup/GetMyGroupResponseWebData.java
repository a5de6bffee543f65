/*
 * Holds the decoded my-group reply: an ERROR string beside a RESULT group, each left null when its
 * JSON key is absent.
 */
package com.norbevan.ppdukraineexam.web.model.mygroup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetMyGroupResponseWebData {
	@Expose
	@SerializedName("ERROR")
	private String error;

	@Expose
	@SerializedName("RESULT")
	private MyGroupWebData result;

	public String getError() {
		return error;
	}

	public MyGroupWebData getResult() {
		return result;
	}
}
