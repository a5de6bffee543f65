/*
 * Rate status of one question, with like and dislike counts and a status code. Unlike
 * EntityRateStatusWebData, it lets only the status change after decoding, through setRateStatus.
 */
package com.norbevan.ppdukraineexam.web.model.question;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuestionRateStatusWebData {
	@Expose
	@SerializedName("id")
	private int id;

	@Expose
	@SerializedName("likesCount")
	private int likes;

	@Expose
	@SerializedName("dislikesCount")
	private int dislikes;

	@Expose
	@SerializedName("status")
	private int rateStatus;

	public int getLikes() {
		return likes;
	}

	public int getDislikes() {
		return dislikes;
	}

	public int getRateStatus() {
		return rateStatus;
	}

	public void setRateStatus(int rateStatus) {
		this.rateStatus = rateStatus;
	}

	public int getId() {
		return id;
	}
}
