/*
 * Decoded reply to rating a question: ERROR text and a RESULT EntityRateStatusWebData with the
 * counts and status, either null when absent.
 */
package com.norbevan.ppdukraineexam.web.model.question;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RateQuestionResponseWebData {
	@Expose
	@SerializedName("ERROR")
	private String error;

	@Expose
	@SerializedName("RESULT")
	private EntityRateStatusWebData result;

	public String getError() {
		return error;
	}

	public EntityRateStatusWebData getResult() {
		return result;
	}
}
