/*
 * Holds one exam question: its text, answer options, the index of the right answer, an optional
 * image name and help, its id and section id, and optional pdd section fields. It is built either
 * from explicit values or from one JSON object, and equality uses id alone. getImage resolves the
 * image name to a scaled drawable, and getPddSectionShortTittle builds a localized label from the
 * pdd fields.
 */
package com.norbevan.ppdukraineexam.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionData implements Serializable {
	private static final long serialVersionUID = 1L;
	protected int rightAnswer;
	protected String content;
	protected String help;
	protected List<String> answerOptions;
	protected int questionNumber;
	protected int ticketNumber;
	protected String imageContent;
	private int id;
	private int sectionId;
	private String pddSectionTittle;
	private String pddSectionTarget;
	private PddSectionType pddSectionType;

	/**
	 * id and sectionId stay 0 here and the pdd section fields stay null.
	 */
	public QuestionData(int ticketNumber, int questionNumber, int rightAnswer, String content, String help,
						String imageContent, List<String> answerOptions) {
		this.ticketNumber = ticketNumber;
		this.questionNumber = questionNumber;
		this.rightAnswer = rightAnswer;
		this.answerOptions = answerOptions;
		this.content = content;
		this.help = help;
		this.imageContent = imageContent;
	}

	/**
	 * Keys are read in order, and the first missing or mistyped one stops parsing. Fields read
	 * before it keep their values, the rest stay 0 or null, and the object is still built. help,
	 * ticketNumber and questionNumber are never set here, so isHasHelp is false and both numbers
	 * stay 0 until the setters run.
	 */
	public QuestionData(JSONObject object) {
		try {
			rightAnswer = object.getInt("rightAnswerIndex");
			content = object.getString("question");
			if (object.has("imgSrc")) {
				imageContent = object.getString("imgSrc");
			}
			id = object.getInt("id");
			sectionId = object.getInt("sectionId");
			answerOptions = new ArrayList<String>();
			JSONArray array = object.getJSONArray("answers");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				String answer = array.getString(i);
				if (answer == null) {
					System.out.println("***: ERROR: " + id);
				}
				answerOptions.add(answer);
			}
			// The three pdd fields are read only when all three keys are present.
			if (object.has("pddSectionTittle") && object.has("pddSectionTarget") && object.has("sectionType")) {
				pddSectionTittle = object.getString("pddSectionTittle");
				pddSectionTarget = object.getString("pddSectionTarget");
				pddSectionType = PddSectionType.fromName(object.getString("sectionType"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("***: ERROR: " + e.getMessage() + " || " + object.toString());
		}
	}

	public int getRightAnswer() {
		return rightAnswer;
	}

	public String getContent() {
		return content;
	}

	public Bitmap getImage(Context context) {
		Bitmap image = null;
		if (imageContent != null && !imageContent.isEmpty()) {
			// Strips the extension to form a drawable name, for example "sign_1.png" becomes
			// "sign_1"; getIdentifier returns 0 when no drawable has that name. The decoded bitmap
			// is passed to Tools with the screen width as the bound.
			String imgSrc = imageContent.replaceAll(".jpg", "").replaceAll(".png", "");
			int resId = context.getResources().getIdentifier(imgSrc, "drawable", context.getPackageName());
			System.out.println("*** resId: " + resId + " imgSrc: " + imgSrc);
			image = Tools.fitToBoundsUseMinimumLength(BitmapFactory.decodeResource(context.getResources(), resId),
					MainActivity.SCREEN_WIDTH * 1);
		}
		return image;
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

	public String toString() {
		String result = "";
		result += (ticketNumber + " " + questionNumber + " " + rightAnswer + "\n");
		result += (content + "\n");
		result += (help + "\n");
		for (String s : answerOptions) {
			result += (s + "\n");
		}
		return result;
	}

	/**
	 * Only id is compared, so questions with the same id are equal even when their text or ticket
	 * differ, and list lookups such as contains or remove match on id.
	 */
	public boolean equals(Object object) {
		if (!(object instanceof QuestionData)) {
			return false;
		}
		QuestionData data = (QuestionData) object;
		return id == data.getId();
	}

	public int getId() {
		return id;
	}

	public int getSectionId() {
		return sectionId;
	}

	/**
	 * index is unboxed for the comparison, so a null argument throws NullPointerException.
	 */
	public boolean isRight(Integer index) {
		return rightAnswer == index;
	}

	public void setTicketNumber(int ticketNumber) {
		this.ticketNumber = ticketNumber;
	}

	public void setQuestionNumber(int questionNumber) {
		this.questionNumber = questionNumber;
	}

	public boolean isHasHelp() {
		return help != null && !help.isEmpty();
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

	public PddSectionType getPddSectionType() {
		return pddSectionType;
	}

	public String getPddSectionShortTittle(Resources resources) {
		// PDD maps to the section string and SIGN to the sign string; any other value, including
		// null, maps to razmetka. The target is appended after a space.
		int type;
		if (pddSectionType == PddSectionType.PDD) {
			type = R.string.section;
		} else if (pddSectionType == PddSectionType.SIGN) {
			type = R.string.sign;
		} else {
			type = R.string.razmetka;
		}
		return resources.getString(type) + " " + pddSectionTarget;
	}

	public int getAnswerLength() {
		return 1;
	}
}
