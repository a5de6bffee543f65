/*
 * Question content in one language: the question text, commentary from expert_comment and the
 * section reference from pdd_section, all kept as raw strings, with one instance per language.
 */
package com.norbevan.ppdukraineexam.web.model.question;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuestionContentWebData {
	@Expose
	@SerializedName("text")
	private String text;

	@Expose
	@SerializedName("expert_comment")
	private String expertComment;

	@Expose
	@SerializedName("pdd_section")
	private String pddSection;

	public String getText() {
		return text;
	}

	public String getExpertComment() {
		return expertComment;
	}

	public String getPddSection() {
		return pddSection;
	}
}
