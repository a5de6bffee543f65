/*
 * Holds one user comment as Gson parses it from JSON. Gson fills the private fields reflectively,
 * using the @SerializedName keys. There are no setters, so the getters return only what
 * deserialization wrote. The nested question and the image list are parsed with their own model
 * types.
 */
package com.norbevan.ppdukraineexam.web.model.usercomments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norbevan.ppdukraineexam.web.model.ImageWebData;
import com.norbevan.ppdukraineexam.web.model.question.QuestionWebData;

import java.util.List;

public class UserCommentWebData {

    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("user_id")
    @Expose
    private int userId;
    /**
     * Gson leaves int fields at 0 and object fields null when their key is missing, so these
     * getters can return 0 or null.
     */
    @SerializedName("parent_id")
    @Expose
    private int parentId;
    /**
     * Timestamps stay as the raw JSON strings, and no date parsing happens here.
     */
    @SerializedName("updated_at")
    @Expose
    private String updateAt;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("entity")
    @Expose
    private String entity;
    @SerializedName("entity_type")
    @Expose
    private String entityType;
    @SerializedName("rate")
    @Expose
    private int rate;
    @SerializedName("question")
    @Expose
    private QuestionWebData question;
    @SerializedName("images")
    @Expose
    private List<ImageWebData> images;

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

    public int getId() {
        return id;
    }

    public List<ImageWebData> getImages() {
        return images;
    }

    public int getRate() {
        return rate;
    }

    public QuestionWebData getQuestion() {
        return question;
    }

    public String getEntityType() {
        return entityType;
    }
}
