/*
 * Holds one group member's decoded statistics and derives display values from them: a 0 to 10
 * score from the exam pass ratio, answer progress as a fraction, time strings via Tools, and whole
 * days since the last visit. MyGroupWebData reads the score, progress, pass count and visit age to
 * rate and sort its students. Int fields whose keys are absent stay 0.
 */
package com.norbevan.ppdukraineexam.web.model.mygroup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.model.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MyGroupStudentWebData {
	@Expose
	@SerializedName("id")
	private int id;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("avatar")
	private String avatar;

	@Expose
	@SerializedName("ihpa")
	private int ihpa;

	@Expose
	@SerializedName("totalTestingTime")
	private int totalTestingTime;

	@Expose
	@SerializedName("examAttempts")
	private int examAttempts;

	@Expose
	@SerializedName("successfulExamAttempts")
	private int successfulExamAttempts;

	@Expose
	@SerializedName("bestTimeExamPassing")
	private int bestTimeExamPassing;

	@Expose
	@SerializedName("totalQuestionCount")
	private int totalQuestionCount;

	@Expose
	@SerializedName("rightAnswerCount")
	private int rightAnswerCount;

	@Expose
	@SerializedName("errorAnswerCount")
	private int errorAnswerCount;

	@Expose
	@SerializedName("category")
	private String category;

	@Expose
	@SerializedName("lastVisit")
	private String lastVisit;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getLastVisit() {
		return lastVisit;
	}

	/**
	 * Scales the pass ratio to 0..10; for example, 3 passes in 4 attempts gives 7.5. Zero attempts
	 * returns 0 instead of dividing by zero.
	 */
	public float getAcademicPerformanceScore() {
		return examAttempts == 0 ? 0 : 10f * ((float) successfulExamAttempts / (float) examAttempts);
	}

	/**
	 * Gives right answers as a fraction of totalQuestionCount; for example, 30 of 120 gives 0.25.
	 * A zero total yields 0.
	 */
	public float getProgress() {
		return totalQuestionCount == 0 ? 0 : (float) rightAnswerCount / (float) totalQuestionCount;
	}

	public String getCategory() {
		return category;
	}

	public int getTotalTestingTime() {
		return totalTestingTime;
	}

	public String getOverallTestingTimeInString() {
		return Tools.fromSecondsToString(totalTestingTime, "HH:mm:ss");
	}

	public int getExamAttempts() {
		return examAttempts;
	}

	public int getSuccessfulExamAttempts() {
		return successfulExamAttempts;
	}

	public int getBestTimeExamPassing() {
		return bestTimeExamPassing;
	}

	public String getBestTimeExamPassingInString() {
		// A best time equal to Constants.MAX_EXAM_TIME is formatted as zero seconds.
		final int bestTime = this.bestTimeExamPassing == Constants.MAX_EXAM_TIME ? 0 : this.bestTimeExamPassing;
		return Tools.fromSecondsToString(bestTime, "HH:mm:ss");
	}

	public int getAnsweredQuestionCount() {
		return this.rightAnswerCount + errorAnswerCount;
	}

	public int getTotalQuestionCount() {
		return totalQuestionCount;
	}

	public int getRightAnswerCount() {
		return rightAnswerCount;
	}

	public int getErrorAnswerCount() {
		return errorAnswerCount;
	}

	/**
	 * The ihpa flag counts as true only when it equals 1.
	 */
	public boolean isHasProAccount() {
		return ihpa == 1;
	}

	/**
	 * Parses lastVisit as yyyy-MM-dd HH:mm:ss in the default time zone and returns elapsed whole
	 * days, truncated. For example, a visit 36 hours ago gives 1.
	 */
	public long getLastVisitInDays() {
		try {
			final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			final Date date = format.parse(lastVisit);

			final long mills = System.currentTimeMillis() - date.getTime();
			return TimeUnit.DAYS.convert(mills, TimeUnit.MILLISECONDS);

		} catch (Exception e) {
			// A null or unparseable lastVisit lands here, so it fails the under-45-day check in
			// MyGroupWebData.getRating.
			return Long.MAX_VALUE;
		}
	}
}
