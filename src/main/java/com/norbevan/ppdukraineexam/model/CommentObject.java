/*
 * Holds one comment as shown to users: its text, author details, timestamps, like and dislike
 * counts, attached images, the current user's rating and an optional link to a question. Replies
 * nest as further CommentObjects in the answers list, forming a tree. Rating changes go through
 * setRateStatus, which reports whether anything changed, while counts are set separately. Identity
 * is the numeric id alone.
 */
package com.norbevan.ppdukraineexam.model;

import com.norbevan.ppdukraineexam.model.question.QuestionLink;

import java.util.ArrayList;
import java.util.List;

public class CommentObject {
    private int id;
    private String text;
    private int userId;
    private int parentId;
    private String createdAt;
    private String updateAt;
    private int likesCount;
    private int dislikesCount;
    private String name;
    private String avatarUrl;
    private UserTypeEnum userType;
    private List<CommentObject> answers;
    private List<String> images;
    private RateStatusEnum rateStatus;
    private QuestionLink questionLink;

    /**
     * Builds an empty comment. Every field except answers keeps its default of zero or null.
     */
    public CommentObject() {
        answers = new ArrayList<>();
    }

    /**
     * Delegates to the full constructor with no question link. The Integer counts are unboxed, so
     * a null likes or dislikes value throws NullPointerException.
     */
    public CommentObject(int id,
                         String text,
                         int userId,
                         int parentId,
                         String createdAt,
                         String updateAt,
                         Integer likes,
                         Integer dislikes,
                         String name,
                         String avatarUrl,
                         UserTypeEnum userType,
                         List<String> images,
                         RateStatusEnum rateStatusEnum) {
        this(id, text, userId, parentId, createdAt, updateAt, likes, dislikes, name, avatarUrl, userType, images, rateStatusEnum, null);
    }

    public CommentObject(int id,
                         String text,
                         int userId,
                         int parentId,
                         String createdAt,
                         String updateAt,
                         Integer likes,
                         Integer dislikes,
                         String name,
                         String avatarUrl,
                         UserTypeEnum userType,
                         List<String> images,
                         RateStatusEnum rateStatus,
                         QuestionLink questionLink) {
        this.id = id;
        this.text = text;
        this.userId = userId;
        this.parentId = parentId;
        this.createdAt = createdAt;
        this.updateAt = updateAt;
        this.likesCount = likes;
        this.dislikesCount = dislikes;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.userType = userType;
        this.images = images;
        this.rateStatus = rateStatus;
        this.questionLink = questionLink;

        // Replies always start as an empty list and are attached afterwards through setAnswers.
        answers = new ArrayList<>();
    }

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

    public String getUpdateAt() {
        return updateAt;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public int getDislikesCount() {
        return dislikesCount;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Stores the given list reference as is, replacing the current replies.
     */
    public void setAnswers(List<CommentObject> answers) {
        this.answers = answers;
    }

    /**
     * A comment counts as moderated when its update timestamp string differs from its creation
     * string, so a comment created and updated at the same moment gives false. createdAt must be
     * non-null, because equals is called on it.
     */
    public boolean isModerated() {
        return !createdAt.equals(updateAt);
    }

    /**
     * Net score: 5 likes and 2 dislikes give 3, and more dislikes than likes give a negative
     * value.
     */
    public int getLikeResult() {
        return likesCount - dislikesCount;
    }

    public List<CommentObject> getAnswers() {
        return answers;
    }

    public UserTypeEnum getUserType() {
        return userType;
    }

    public List<String> getImages() {
        return images;
    }

    public RateStatusEnum getRateStatus() {
        return rateStatus;
    }

    /**
     * Set user rate status
     * @param rateStatus - new rate status
     * @return - true if status was updated
     */
    public boolean setRateStatus(RateStatusEnum rateStatus) {
        // Setting the same status again returns false, so a repeated LIKE reports no change. The
        // like and dislike counts are not touched here.
        boolean isUpdated = false;
        if (this.rateStatus != rateStatus) {
            isUpdated = true;
            this.rateStatus = rateStatus;
        }
        return isUpdated;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public void setDislikesCount(int dislikesCount) {
        this.dislikesCount = dislikesCount;
    }

    public QuestionLink getQuestionLink() {
        return questionLink;
    }

    /**
     * Equality and hashCode both use only id, so two objects for the same comment with different
     * text or counts are equal and land in the same set or map slot.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CommentObject)) {
            return false;
        }
        return id == ((CommentObject)obj).getId();
    }

    @Override
    public int hashCode() {
        return id;
    }
}
