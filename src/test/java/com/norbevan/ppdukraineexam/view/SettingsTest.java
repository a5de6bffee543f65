/*
 * Robolectric tests of the settings screens: licence categories, language and privacy policy, the
 * Telegram link and the rate dialog. Each test starts the app with AppHost.startHome and reaches
 * settings with AppHost.openSettings. The category tests read the grid of category tiles through
 * tile() and tap(). Assertions cover both the visible labels and the intents started or the values
 * stored on the server through WebManager.
 */
package com.norbevan.ppdukraineexam.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norbevan.ppdukraineexam.AppHost;
import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;
import com.norbevan.ppdukraineexam.model.LanguageEnum;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.web.WebManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J32 licence categories, J33 language, J34 privacy policy, J35 Telegram, J5 rate the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static String text(int id) {
        return ((TextView) MainActivity.getInstance().findViewById(id)).getText().toString();
    }

    /**
     * Linear search over the grid's children, matched on their text. Every child is assumed to be
     * a TextView, and an AssertionError naming the category is thrown when none matches.
     */
    private static TextView tile(ViewGroup grid, String category) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView v = (TextView) grid.getChildAt(i);
            if (v.getText().toString().equals(category)) {
                return v;
            }
        }
        throw new AssertionError(category);
    }

    /**
     * Asserting clickability first makes a disabled tile fail with its name, instead of the click
     * silently doing nothing.
     */
    private static void tap(ViewGroup grid, String category) {
        TextView v = tile(grid, category);
        assertTrue(category, v.isClickable());
        v.performClick();
    }

    @Test
    public void categoriesSaveOnlyAKnownCombination() throws Exception {
        AppHost.startHome();
        AppHost.logIn("settings-cat@example.com", "secret1");
        MainActivity activity = AppHost.openSettings();
        // The test user starts with category B selected.
        assertEquals("B", text(R.id.categoryLabel));
        activity.findViewById(R.id.categoryButton).performClick();
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.CATEGORY);
        AppHost.settle();
        ViewGroup grid = activity.findViewById(R.id.viewsContainer);
        View ok = activity.findViewById(R.id.okButton);
        // Starting from B, OK is hidden after tapping B and stays hidden after adding BE. It shows
        // again only once CE is added, so BE with CE is the selection that can be saved, while T
        // cannot be tapped at all.
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertFalse(tile(grid, "T").isClickable());
        tap(grid, "B");
        assertEquals(View.INVISIBLE, ok.getVisibility());
        tap(grid, "BE");
        assertEquals(View.INVISIBLE, ok.getVisibility());
        tap(grid, "CE");
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.SETTINGS);
        AppHost.settle();
        assertEquals("BE CE", text(R.id.categoryLabel));
        User user = DataControllerHelper.getUser();
        // The server stores the categories as "BE;CE;", each one followed by a semicolon, while
        // the label joins them with a space.
        assertEquals("BE;CE;", WebManager.getInstance().getUserQuestionsCategories(user.getId(), user.getDeviceId())
                .execute().body().getResult());
    }

    @Test
    public void languageRestartsTheAppAndPrivacyPolicyFollowsIt() {
        AppHost.startHome();
        MainActivity activity = AppHost.openSettings();
        activity.findViewById(R.id.privacyButton).performClick();
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.PRIVACY_POLICY);
        AppHost.settle();
        LanguageEnum before = DataControllerHelper.getLocale();
        WebView webView = activity.findViewById(R.id.webView);
        // The asset name is built from the current LanguageEnum's string form, so it follows
        // whichever locale is active.
        assertEquals("file:///android_asset/privacy_policy_" + before + ".html", shadowOf(webView).getLastLoadedUrl());

        activity.onBackPressed();
        AppHost.settle();
        activity.findViewById(R.id.languageButton).performClick();
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.LANGUAGE);
        AppHost.settle();
        // other is the language not in use. Tapping the current language must start nothing, and
        // tapping other must start MainActivity again.
        LanguageEnum other = before == LanguageEnum.UA ? LanguageEnum.RU : LanguageEnum.UA;
        activity.findViewById(before == LanguageEnum.UA ? R.id.uaButton : R.id.ruButton).performClick();
        AppHost.settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(other == LanguageEnum.UA ? R.id.uaButton : R.id.ruButton).performClick();
        AppHost.settle();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // The restart intent is launched and the app lands on EDUCATION. The locale, string
        // resources and privacy policy file now all follow other.
        AppHost.launch(restart);
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.EDUCATION);
        MainActivity restarted = MainActivity.getInstance();
        assertEquals(other, DataControllerHelper.getLocale());
        assertEquals(other == LanguageEnum.UA ? "Налаштування" : "Настройки", restarted.getString(R.string.lay_btn_settings));
        AppHost.openSettings().findViewById(R.id.privacyButton).performClick();
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.PRIVACY_POLICY);
        AppHost.settle();
        assertEquals("file:///android_asset/privacy_policy_" + other + ".html",
                shadowOf((WebView) restarted.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void telegramAndRateOpenTheirPages() {
        AppHost.startHome();
        MainActivity activity = AppHost.openSettings();
        // The Telegram button starts an ACTION_VIEW intent for the channel's address.
        activity.findViewById(R.id.goToTelegramChanelButton).performClick();
        Intent telegram = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertEquals("https://t.me/example_channel", telegram.getDataString());

        // Two stars show the reward_item_2 toast, start no store intent and close the dialog. Four
        // stars open the market page for this package. The toast count of 3 comes from two
        // rating_item_1 hints plus the one reward toast.
        RateDialogFragment dialog = rate(activity, R.id.star2ImageView);
        assertEquals(activity.getString(R.string.reward_item_2), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!dialog.isAdded());
        rate(activity, R.id.star4ImageView);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertEquals(3, ShadowToast.shownToastCount());
    }

    /** Opens the rate dialog, presses Rate without a star (a hint, the dialog stays), then with the star. */
    private static RateDialogFragment rate(MainActivity activity, int star) {
        activity.findViewById(R.id.rateButton).performClick();
        AppHost.settle();
        // The dialog is found through its fragment tag "RateDialog".
        RateDialogFragment dialog = (RateDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RateDialog");
        dialog.getView().findViewById(R.id.rateButton).performClick();
        assertEquals(activity.getString(R.string.rating_item_1), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
        dialog.getView().findViewById(star).performClick();
        dialog.getView().findViewById(R.id.rateButton).performClick();
        AppHost.settle();
        return dialog;
    }
}
