/*
 * Holds one test question: its text, answer options, the position of the correct option, an
 * optional image and expert comment, and an optional section reference with type, target and term.
 * It can be built from parsed fields, from ticket and question numbers, or from a short-keyed JSON
 * object, and toJson writes those same keys back. Two questions are equal when their ids match.
 * Answer checks compare a selected position with rightAnswer.
 */
package com.norbevan.ppdukraineexam.model.question;

import android.content.res.Resources;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.TestingController;
import com.norbevan.ppdukraineexam.model.PddSectionType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Ticket and question numbers are set only by the second constructor or the setters; the other
	 * constructors leave them at 0.
	 */
	protected int ticketNumber;
	protected int questionNumber;
	/**
	 * A zero-based position in answerOptions, as getErrorAnswer's loop shows.
	 */
	protected int rightAnswer;
	protected List<String> answerOptions;
	protected String content;
	protected String help;
	protected String imageContent;
	private int id, sectionId;
	private String imageUri, expertComment;
	private String pddSectionTittle, pddSectionTarget, pddSectionTerm;
	private PddSectionType pddSectionType;

	/**
	 * A null parse result leaves the section fields null. The result's source is not kept, and
	 * help stays null, so isHasHelp returns false.
	 */
	public QuestionData(int id, int sectionId, String image, String imageUri, String question, String expertComment,
			PddSectionParseResult pddSectionParseResult, List<String> answerOptions, int rightAnswer) {
		this.id = id;
		this.sectionId = sectionId;
		this.imageContent = image;
		this.imageUri = imageUri;
		this.content = question;
		this.expertComment = expertComment;
		if (pddSectionParseResult != null) {
			this.pddSectionTarget = pddSectionParseResult.getTarget();
			this.pddSectionType = pddSectionParseResult.getType();
			this.pddSectionTerm = pddSectionParseResult.getTerm();
		}
		this.answerOptions = answerOptions;
		this.rightAnswer = rightAnswer;
	}

	/**
	 * Leaves id and sectionId at 0 and the section fields null.
	 */
	public QuestionData(int ticketNumber, int questionNumber, int rightAnswer, String content, String help, String image,
			List<String> answerOptions) {
		super();
		this.ticketNumber = ticketNumber;
		this.questionNumber = questionNumber;
		this.rightAnswer = rightAnswer;
		this.answerOptions = answerOptions;
		this.content = content;
		this.help = help;
		this.imageContent = image;
	}

	/**
	 * Keys rai, q, i, si and a are required; is and ec are optional. A JSONException is printed
	 * and swallowed, and every field after the failing key keeps its default. For example, a
	 * missing i leaves id and sectionId at 0 and answerOptions null.
	 */
	public QuestionData(JSONObject jsonObject) {
		try {
			this.rightAnswer = jsonObject.getInt("rai");
			this.content = jsonObject.getString("q");
			if (jsonObject.has("is")) {
				this.imageContent = jsonObject.getString("is");
			}
			if (jsonObject.has("ec")) {
				this.expertComment = jsonObject.getString("ec");
			}
			this.id = jsonObject.getInt("i");
			this.sectionId = jsonObject.getInt("si");

			this.answerOptions = new ArrayList<>();
			JSONArray jsonArray = jsonObject.getJSONArray("a");
			for (int j = 0; j < jsonArray.length(); j++) {
				String answer = jsonArray.getString(j);
				if (answer == null) {
					System.out.println("***: ERROR: " + id);
				}
				answerOptions.add(answer);
			}

			// Section data is taken only when both pst and psTy exist; psTe then adds the term if
			// it is present.
			if (jsonObject.has("pst") && jsonObject.has("psTy")) {
				pddSectionTarget = jsonObject.getString("pst");
				pddSectionType = PddSectionType.fromName(jsonObject.getString("psTy"));
				if (jsonObject.has("psTe")) {
					pddSectionTerm = jsonObject.getString("psTe");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("***: ERROR: " + e.getMessage() + " || " + jsonObject.toString());
		}
	}

	public int getRightAnswer() {
		return rightAnswer;
	}

	public String getContent() {
		return content;
	}

	public String getHelp() {
		return help;
	}

	public List<String> getAnswerOptions() {
		return answerOptions;
	}

	public int getQuestionNumber() {
		return questionNumber;
	}

	public int getTicketNumber() {
		return ticketNumber;
	}

	@Override
	public String toString() {
		String result = ticketNumber + " " + questionNumber + " " + rightAnswer + "\n";
		result += content + "\n";
		result += help + "\n";
		for (String answer : answerOptions) {
			result += answer + "\n";
		}
		return result;
	}

	@Override
	public boolean equals(Object object) {
		// Compares ids alone, so two questions with different text but the same id are equal. A
		// null or another type gives false.
		if (!(object instanceof QuestionData)) {
			return false;
		}
		return id == ((QuestionData) object).getId();
	}

	public int getId() {
		return id;
	}

	public int getSectionId() {
		return sectionId;
	}

	public int getAnswerLength() {
		return 1;
	}

	/**
	 * Unboxes selectedAnswer, so a null argument throws NullPointerException.
	 */
	public boolean isRight(Integer selectedAnswer) {
		return rightAnswer == selectedAnswer;
	}

	public void setTicketNumber(int ticketNumber) {
		this.ticketNumber = ticketNumber;
	}

	public void setQuestionNumber(int questionNumber) {
		this.questionNumber = questionNumber;
	}

	public boolean isHasHelp() {
		return (help != null) && !help.isEmpty();
	}

	public String getImageContent() {
		return imageContent;
	}

	public String getPddSectionTittle() {
		return pddSectionTittle;
	}

	public String getPddSectionTarget() {
		return pddSectionTarget;
	}

	/**
	 * Passes the target to a new TestingController and returns it only if that check accepts it;
	 * otherwise it returns null.
	 */
	public String getPddSectionTargetSafety() {
		TestingController testingController = new TestingController();
		if (testingController.testPddSectionTarget(pddSectionTarget)) {
			return pddSectionTarget;
		} else {
			return null;
		}
	}

	public String getPddSectionTerm() {
		return pddSectionTerm;
	}

	public PddSectionType getPddSectionType() {
		return pddSectionType;
	}

	/**
	 * PDD uses R.string.section, SIGN uses R.string.sign, and any other type, null included, uses
	 * R.string.razmetka. A space and the target follow, and a non-empty term is appended in « »
	 * quotes.
	 */
	public String getPddSectionShortTittle(Resources resources) {
		String baseTitle = resources.getString(
				pddSectionType == PddSectionType.PDD ? R.string.section : pddSectionType == PddSectionType.SIGN ? R.string.sign : R.string.razmetka) + " " + pddSectionTarget;
		if (pddSectionTerm != null && pddSectionTerm.length() > 0) {
			baseTitle += " «" + pddSectionTerm + "»";
		}
		return baseTitle;
	}

	/**
	 * Returns the first position other than rightAnswer, so rightAnswer 0 gives 1 and rightAnswer
	 * 2 gives 0. With no other option (an empty list, or a single option that is the right one) it
	 * returns 0.
	 */
	public Integer getErrorAnswer() {
		for (int i = 0; i < answerOptions.size(); i++) {
			if (i == rightAnswer) {
				continue;
			}
			return i;
		}
		return 0;
	}

	public String getExpertComment() {
		return expertComment;
	}

	/**
	 * The image is added only when non-empty, and type and term only alongside a non-empty target.
	 * Ticket number, question number and help are not written. Any exception is printed and the
	 * partly built object is returned.
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("q", content);
			jsonObject.put("ec", expertComment);
			JSONArray answersJson = new JSONArray();
			for (String string : answerOptions) {
				answersJson.put(string);
			}
			jsonObject.put("a", answersJson);
			jsonObject.put("i", id);
			jsonObject.put("si", sectionId);
			jsonObject.put("rai", rightAnswer);
			if (imageContent != null && imageContent.length() > 0) {
				jsonObject.put("is", imageContent);
			}
			if (pddSectionTarget != null && pddSectionTarget.length() > 0) {
				jsonObject.put("pst", pddSectionTarget);
				jsonObject.put("psTy", pddSectionType.toString());
				if (pddSectionTerm != null && pddSectionTerm.length() > 0) {
					jsonObject.put("psTe", pddSectionTerm);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
