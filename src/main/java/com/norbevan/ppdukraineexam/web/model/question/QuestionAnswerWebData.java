/*
 * Decoded answer option: a numeric id plus text blocks in two languages, read from the JSON keys
 * uk and ru into uaContent and ruContent.
 */
package com.norbevan.ppdukraineexam.web.model.question;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuestionAnswerWebData {
	@Expose
	@SerializedName("id")
	private int id;

	@Expose
	@SerializedName("uk")
	private QuestionAnswerContentWebData uaContent;

	@Expose
	@SerializedName("ru")
	private QuestionAnswerContentWebData ruContent;

	public int getId() {
		return id;
	}

	public QuestionAnswerContentWebData getUaContent() {
		return uaContent;
	}

	public QuestionAnswerContentWebData getRuContent() {
		return ruContent;
	}
}
