/*
 * Decoded envelope of one question's rate status: ERROR text alongside a RESULT
 * QuestionRateStatusWebData, either left null when its key is missing.
 */
package com.norbevan.ppdukraineexam.web.model.question;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetQuestionRateStatusResponseWebData {
	@Expose
	@SerializedName("ERROR")
	private String error;

	@Expose
	@SerializedName("RESULT")
	private QuestionRateStatusWebData result;

	public String getError() {
		return error;
	}

	public QuestionRateStatusWebData getResult() {
		return result;
	}
}
