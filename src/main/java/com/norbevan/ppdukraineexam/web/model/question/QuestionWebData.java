/*
 * Decoded exam question: an id, name, section id, image reference, answer options, and content in
 * two languages from the keys uk and ru. The answers and contents are nested QuestionAnswerWebData
 * and QuestionContentWebData objects.
 */
package com.norbevan.ppdukraineexam.web.model.question;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionWebData {
	@Expose
	@SerializedName("id")
	private int id;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("section_id")
	private int sectionId;

	@Expose
	@SerializedName("answers")
	private List<QuestionAnswerWebData> answers;

	@Expose
	@SerializedName("uk")
	private QuestionContentWebData uaContent;

	@Expose
	@SerializedName("ru")
	private QuestionContentWebData ruContent;

	@Expose
	@SerializedName("image")
	private String image;

	/**
	 * Read as given; an absent rightAnswerIndex key leaves it at 0, the primitive default, as with
	 * the other int fields.
	 */
	@Expose
	@SerializedName("rightAnswerIndex")
	private int rightAnswerIndex;

	public int getId() {
		return id;
	}

	public int getSectionId() {
		return sectionId;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public QuestionContentWebData getUaContent() {
		return uaContent;
	}

	public QuestionContentWebData getRuContent() {
		return ruContent;
	}

	public List<QuestionAnswerWebData> getAnswers() {
		return answers;
	}

	public int getRightAnswerIndex() {
		return rightAnswerIndex;
	}
}
