/*
 * Holds one answer's text in a single language, as nested under the uk or ru keys of
 * QuestionAnswerWebData.
 */
package com.norbevan.ppdukraineexam.web.model.question;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuestionAnswerContentWebData {
	@Expose
	@SerializedName("text")
	private String text;

	public String getText() {
		return text;
	}
}
