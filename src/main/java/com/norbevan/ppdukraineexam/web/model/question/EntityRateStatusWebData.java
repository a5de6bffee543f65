/*
 * Mutable rate record for an entity: like and dislike counts plus a status code, mapped from
 * likesCount, dislikesCount and status. Setters allow the id, the counts and the status to change
 * after decoding.
 */
package com.norbevan.ppdukraineexam.web.model.question;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EntityRateStatusWebData {
	@Expose
	@SerializedName("id")
	private int id;

	@Expose
	@SerializedName("likesCount")
	private int likes;

	@Expose
	@SerializedName("dislikesCount")
	private int dislikes;

	/**
	 * Holds the raw status integer; this class gives its values no meaning.
	 */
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

	public void setLikes(int likes) {
		this.likes = likes;
	}

    public void setDislikes(int dislikes) {
		this.dislikes = dislikes;
	}

	public void setId(int id) {
		this.id = id;
	}
}
