/*
 * Base for achievements built from one JSON record, whose progress is either a stored status or a
 * count that each subclass computes. getStatus looks the id up in the shared status map from
 * DataControllerHelper; setup runs calculateCountDone only when no status is stored, and isDone,
 * isNew and the progress methods then read countDone against countToDone. Call setup before
 * reading progress, as countDone starts at 0.
 */
package com.norbevan.ppdukraineexam.model.achievements;

import com.norbevan.ppdukraineexam.controller.DataControllerHelper;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Achievement {

    protected String id;
    private String title;
    private String condition;
    private String description;
    protected int points;
    protected int countToDone;
    private boolean isRepeatable;
    private boolean isCanBeOffline;
    private String doneImageSrc;
    private boolean isActive;

    protected int countDone;

    /**
     * Keys are read in order and the first missing or mistyped one throws JSONException, which is
     * printed and swallowed, so that field and every later one keep their defaults of null, 0 or
     * false.
     */
    public Achievement(JSONObject dbObject) {
        try {
            id = dbObject.getString(AchievementKeys.ID);
            title = dbObject.getString(AchievementKeys.TITLE);
            condition = dbObject.getString(AchievementKeys.CONDITION);
            description = dbObject.getString(AchievementKeys.DESCRIPTION);
            points = dbObject.getInt(AchievementKeys.POINTS);
            countToDone = dbObject.getInt(AchievementKeys.COUNT_TO_DONE);
            isRepeatable = dbObject.getBoolean(AchievementKeys.IS_REPEATABLE);
            isCanBeOffline = dbObject.getBoolean(AchievementKeys.IS_CAN_BE_OFFLINE);
            doneImageSrc = dbObject.getString(AchievementKeys.DONE_IMAGE_SRC);
            isActive = dbObject.getBoolean(AchievementKeys.IS_ACTIVE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public AchievementStatusEnum getStatus() {
        return DataControllerHelper.getAchievementStatusMap().get(id);
    }

    public boolean isDone() {
        // Any stored status, not only DONE, counts as done.
        return getStatus() != null || countDone >= countToDone;
    }

    public boolean isNew() {
        // A done achievement with no stored status also counts as new.
        return isDone() && getStatus() != AchievementStatusEnum.OPENED_LETTER;
    }

    public String getProgressString() {
        return countDone + "/" + countToDone;
    }

    /**
     * The float cast makes the division exact before rounding, e.g. 3 of 7 gives 42.857 and so 43.
     */
    public int getProgress() {
        return Math.round((float) (100*countDone)/countToDone);
    }

    public void setup() {
        if (getStatus() == null) {
            calculateCountDone();
        }
    }

    protected abstract void calculateCountDone();

    public String getTitle() {
        return title;
    }

    public String getCondition() {
        return condition;
    }

    public String getDoneImageSrc() {
        return doneImageSrc;
    }

    public String getDescription() {
        return description;
    }

    public int getPoints() {
        return points;
    }

    public boolean isRepeatable() {
        return isRepeatable;
    }

    public boolean isCanBeOffline() {
        return isCanBeOffline;
    }

    public String getId() {
        return id;
    }

    public boolean isActive() {
        return isActive;
    }
}
