/*
 * Gson model of one comment from the server; every field maps the JSON key named beside it and has
 * only a getter. Dates stay raw strings and are not parsed here.
 */
package com.norbevan.ppdukraineexam.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One comment of a question. images holds the image URLs joined with commas.
 */
public class CommentWebData {

    /**
     * With Gson, an int key absent from the reply leaves 0, and an absent string key leaves null.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("userId")
    @Expose
    private int userId;
    /**
     * parentId is kept as sent; nothing here resolves it to another comment.
     */
    @SerializedName("parentId")
    @Expose
    private int parentId;
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    /**
     * Read from the key "updateAt" exactly as spelled.
     */
    @SerializedName("updateAt")
    @Expose
    private String updateAt;
    @SerializedName("likes")
    @Expose
    private int likes;
    @SerializedName("dislikes")
    @Expose
    private int dislikes;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * avatar is held as the server's text and is not loaded here.
     */
    @SerializedName("avatar")
    @Expose
    private String avatar;
    @SerializedName("userType")
    @Expose
    private int userType;
    @SerializedName("images")
    @Expose
    private String images;
    @SerializedName("rateStatus")
    @Expose
    private int rateStatus;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getUserId() {
        return userId;
    }

    public int getParentId() {
        return parentId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public int getLikes() {
        return likes;
    }

    public int getDislikes() {
        return dislikes;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getUserType() {
        return userType;
    }

    public String getImages() {
        return images;
    }

    public int getRateStatus() {
        return rateStatus;
    }
}
