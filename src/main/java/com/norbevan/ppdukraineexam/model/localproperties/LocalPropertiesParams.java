/*
 * Names the keys used to store and read values in LocalProperties; each constant's value is the
 * same text as its name.
 */
package com.norbevan.ppdukraineexam.model.localproperties;

/**
 * LocalProperties implements this interface, so the keys are also reachable through that class.
 * Interface fields are public static final even without the modifiers.
 */
public interface LocalPropertiesParams {

    /**
     * Lookups use the exact string, so changing a value here stops the constant from finding
     * entries already stored under the old text.
     */
    public final static String TEST_RUN_COUNT = "TEST_RUN_COUNT";

    public final static String IS_FIRST_LAUNCH = "IS_FIRST_LAUNCH";
    public final static String FIRST_LAUNCH_DATE = "FIRST_LAUNCH_DATE";

    public final static String IS_FIRST_LOGIN = "IS_FIRST_LOGIN";

    public final static String IS_RATED = "IS_RATED";
    public final static String IS_RATE_DIALOG_SHOWED = "IS_RATE_DIALOG_SHOWED";
    public final static String APPS_CLICKED_IN_LIBRARY = "APPS_CLICKED_IN_LIBRARY";

    public final static String IS_NEW_QUESTIONS_DIALOG_SHOWED = "IS_NEW_QUESTIONS_DIALOG_SHOWED";
    public final static String IS_BUY_ANDROID_PART_DIALOG_SHOWED = "IS_BUY_ANDROID_PART_DIALOG_SHOWED";

    public final static String LAST_SESSION_DATE = "LAST_SESSION_DATE";
    public final static String SESSION_COUNT = "SESSION_COUNT";

    public final static String IS_PDD_PROMO_SHOWED = "IS_PDD_PROMO_SHOWED";
    public final static String IS_PDD_PROMO_CLICKED_IN_TEST_MODE = "IS_PDD_PROMO_CLICKED_IN_TEST_MODE";
    public final static String IS_TELEGRAM_PROMO_SHOWED = "IS_TELEGRAM_PROMO_SHOWED";

    public final static String QUESTIONS_TYPE = "QUESTIONS_TYPE";

    public final static String GOOGLE_SUBSCRIPTION_3_MONTH_PURCHASE_TOKEN = "GOOGLE_SUBSCRIPTION_3_MONTH_PURCHASE_TOKEN";

    // Settings
    public final static String IS_SHUFFLE_QUESTIONS_IN_LEARN_SECTION_MODE = "IS_SHUFFLE_QUESTIONS_IN_LEARN_SECTION_MODE";
    /**
     * The settings keys are read and written like the other keys. Their value type depends on what
     * setProperty stored, not on the key.
     */
    public final static String IS_SHOW_ALL_SECTIONS_IN_MY_EXCEPTIONS_MODE = "IS_SHOW_ALL_SECTIONS_IN_MY_EXCEPTIONS_MODE";

}
