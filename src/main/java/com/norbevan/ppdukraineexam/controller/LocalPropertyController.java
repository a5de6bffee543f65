/*
 * Wraps the LocalProperties object read once at construction and exposes typed getters for named
 * flags, counters, dates and tokens. Setters change that in-memory object, and the ones that call
 * save write the whole object back through DataControllerHelper.
 */
package com.norbevan.ppdukraineexam.controller;

import com.norbevan.ppdukraineexam.model.localproperties.LocalProperties;
import com.norbevan.ppdukraineexam.model.localproperties.LocalPropertiesParams;
import com.norbevan.ppdukraineexam.model.question.QuestionBankTypeEnum;

public class LocalPropertyController implements LocalPropertiesParams {

    /**
     * Read once in the constructor; later changes made through another instance are not seen here.
     */
    private LocalProperties localProperties;

    public LocalPropertyController() {
        localProperties = DataControllerHelper.getLocalProperties();
    }

    public boolean isFirstLaunch() {
        return localProperties.getBoolean("IS_FIRST_LAUNCH");
    }

    /**
     * Changes only the in-memory object without saving; it is persisted when a later save on this
     * instance runs.
     */
    public void setupIsFirstLaunch() {
        if (isFirstLaunch()) {
            localProperties.setProperty("IS_FIRST_LAUNCH", false);
        }
    }

    private void save() {
        DataControllerHelper.saveLocalProperties(localProperties);
    }

    public void setProperty(String key, Object value) {
        localProperties.setProperty(key, value);
        save();
    }

    public boolean isRated() {
        return localProperties.getBoolean("IS_RATED");
    }

    public boolean isRateDialogShowed() {
        return localProperties.getBoolean("IS_RATE_DIALOG_SHOWED");
    }

    public Integer getSessionCount() {
        return localProperties.getInt("SESSION_COUNT");
    }

    public Integer getTestRunCount() {
        return localProperties.getInt("TEST_RUN_COUNT");
    }

    public long getFirstLaunchDate() {
        return localProperties.getLong("FIRST_LAUNCH_DATE");
    }

    public long getLastSessionDate() {
        return localProperties.getLong("LAST_SESSION_DATE");
    }

    public boolean isBuyAndroidPartDialogShowed() {
        return localProperties.getBoolean("IS_BUY_ANDROID_PART_DIALOG_SHOWED");
    }

    public boolean isFirstLogin() {
        return localProperties.getBoolean("IS_FIRST_LOGIN");
    }

    public boolean isTelegramPromoShowed() {
        return localProperties.getBoolean("IS_TELEGRAM_PROMO_SHOWED");
    }

    public void increaseTestRunCount() {
        // Read, increment and save in one step; for example 4 becomes 5 and the whole properties
        // object is written.
        localProperties.setProperty("TEST_RUN_COUNT", localProperties.getInt("TEST_RUN_COUNT") + 1);
        save();
    }

    public String getGoogleSubscriptionThreeMothsPurchaseToken() {
        return localProperties.getString("GOOGLE_SUBSCRIPTION_3_MONTH_PURCHASE_TOKEN");
    }

    public boolean isNewQuestionsDialogShowed() {
        return localProperties.getBoolean("IS_NEW_QUESTIONS_DIALOG_SHOWED");
    }

    public QuestionBankTypeEnum getQuestionsType() {
        // The stored int is used as an index into the enum's declaration order; for example 0
        // selects the first QuestionBankTypeEnum constant.
        return QuestionBankTypeEnum.values()[localProperties.getInt("QUESTIONS_TYPE")];
    }

    public boolean isAppPromoClicked(String id) {
        // The clicked ids are stored as one colon-separated string, and the match is exact on each
        // piece.
        String[] array = localProperties.getString("APPS_CLICKED_IN_LIBRARY").split(":");
        for (String key : array) {
            if (id.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false and saves nothing when the id is already recorded, otherwise appends it and
     * saves.
     */
    public boolean appPromoClicked(String id) {
        if (isAppPromoClicked(id)) {
            return false;
        }

        String appIdString = localProperties.getString("APPS_CLICKED_IN_LIBRARY");
        // A colon is added only when the string already has content; for example "" becomes "a",
        // and "a" becomes "a:b".
        appIdString = appIdString + (appIdString.length() > 0 ? ":" : "") + id;

        localProperties.setProperty("APPS_CLICKED_IN_LIBRARY", appIdString);
        save();
        return true;
    }

    public boolean getBoolean(String key) {
        return localProperties.getBoolean(key);
    }
}
