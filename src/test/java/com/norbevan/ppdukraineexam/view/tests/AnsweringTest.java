/*
 * Exercises the question screen of a random ticket: marking answers and reviewing, the pause and
 * clock, restart, leaving, favorites, likes, the rules-app link and the expert comment. openTicket
 * launches the app, waits for EDUCATION, logs in when an email is given, puts a chosen question
 * first in the bank and opens a random ticket, storing app, activity and test for the rest of the
 * test. loaded waits for a TestBaseViewFragment other than the previous one to show its numbers,
 * which is how restarts and navigation are followed. Tests read the fragment's stateData, time and
 * flags directly, and the shared sync queue is cleared afterwards.
 */
package com.norbevan.ppdukraineexam.view.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norbevan.ppdukraineexam.AppHost;
import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.LocalPropertyController;
import com.norbevan.ppdukraineexam.controller.SyncDataController;
import com.norbevan.ppdukraineexam.controller.UserStatisticsController;
import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.model.question.QuestionData;
import com.norbevan.ppdukraineexam.web.WebManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J16 answering and review, J17 pause, J18 restart, J19 leaving, J20 favorites, J21 likes, J22 the rules app, J23 the expert comment. */
@RunWith(RobolectricTestRunner.class)
public class AnsweringTest {

    /**
     * The activity controller is kept so tests can pause and resume the activity lifecycle.
     */
    private ActivityController<MainActivity> app;
    private MainActivity activity;
    /**
     * The test screen whose state the assertions read; it must be reassigned through loaded after
     * any restart or navigation, or it keeps pointing at the old fragment.
     */
    private TestBaseViewFragment test;

    @After
    public void cleanUp() {
        SyncDataController.getInstance().clear();
    }

    /** A question of section 1, answer 0 right, with extra keys (pairs). */
    static QuestionData question(int id, String... extra) throws Exception {
        // Three answers are given, with answer 0 marked right.
        JSONObject json = new JSONObject().put("i", id).put("si", 1).put("rai", 0).put("q", "Question " + id)
                .put("a", new JSONArray().put("right").put("wrong 1").put("wrong 2"));
        // Extra arguments are read as key and value pairs; for example question(101, "ec", "Look
        // left") adds one key, and an odd count fails on the last key with an index error.
        for (int i = 0; i < extra.length; i += 2) json.put(extra[i], extra[i + 1]);
        return new QuestionData(json);
    }

    /** Home (logged in when email is given), section 1 holding only first (so it opens the ticket), then a random ticket. */
    private void openTicket(String email, QuestionData first) {
        app = AppHost.launch(null);
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.EDUCATION);
        activity = app.get();
        if (email != null) AppHost.logIn(email, "secret1");
        // The bank is cleared before giveQuestions runs, so only the questions given afterwards
        // join the chosen one.
        DataControllerHelper.getQuestions().clear();
        DataControllerHelper.getQuestions().add(first);
        AppHost.giveQuestions(2, 7, 4);
        openRandomTicket();
    }

    private void openRandomTicket() {
        // The button is polled because the home screen may not have drawn it yet.
        AppHost.runUntil(() -> activity.findViewById(R.id.randomTicketButton) != null);
        activity.findViewById(R.id.randomTicketButton).performClick();
        test = loaded(null);
    }

    /** Waits for a test screen other than old to show its questions. */
    private TestBaseViewFragment loaded(TestBaseViewFragment old) {
        // Passing the previous fragment stops the wait from returning it again at once after a
        // restart; null accepts the first test screen that appears.
        AppHost.runUntil(() -> current() != null && current() != old && current().getView() != null
                && ((ViewGroup) current().getView().findViewById(R.id.examinViewQuestionNumbers)).getChildCount() > 0);
        return current();
    }

    private View number(int i) {
        return ((ViewGroup) activity.findViewById(R.id.examinViewQuestionNumbers)).getChildAt(i);
    }

    private TestBaseViewFragment current() {
        Object f = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Gives null while the content frame holds any other screen, which keeps the polls in
        // loaded safe.
        return f instanceof TestBaseViewFragment ? (TestBaseViewFragment) f : null;
    }

    private View option(int i) {
        return ((ViewGroup) activity.findViewById(R.id.examingViewAnswerOptions)).getChildAt(i);
    }

    private String questionText() {
        return ((TextView) activity.findViewById(R.id.examingViewQuestionTextView)).getText().toString();
    }

    /**
     * Depth-first search for a TextView whose text equals the string exactly.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Asserts that the newest dialog is showing and contains the resource text, and returns it so
     * the caller can press its buttons.
     */
    private Dialog dialogWith(int textRes) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(hasText(dialog.getWindow().getDecorView(), activity.getString(textRes)));
        return dialog;
    }

    @Test
    public void answersNeedTheirCountOfMarksAndAnsweredOnesOpenForReview() throws Exception {
        // a question that takes two marks (the shipped bank has one-mark questions only)
        openTicket(null, new QuestionData(question(101).toJson()) {
            @Override
            public int getAnswerLength() {
                return 2;
            }
        });
        assertEquals("Question 101", questionText());
        // On the two-mark question, the first mark only shows the makemark toast and counts
        // nothing; the second mark submits the pair as one error and moves to question index 1.
        option(1).performClick();
        assertEquals(activity.getString(R.string.makemark), ShadowToast.getTextOfLatestToast());
        assertEquals(0, test.stateData.getAmountAnswers());
        option(0).performClick();
        assertEquals(1, test.stateData.getAmountErrors());
        assertEquals(1, test.stateData.getCurrentQuestion());
        // Question index 1 needs one mark, so option 0 counts at once as a right answer.
        option(0).performClick();
        assertEquals(1, test.stateData.getAmountRightAnswers());
        // Text of question index 2, the current one, kept to check that reopening it later shows
        // the same question.
        String third = questionText();

        // an answered number opens its question read-only, an unanswered one for answering
        number(0).performClick();
        // An answered question opens read-only: its options lose their click listeners, and
        // clicking one leaves the answer count at 2.
        assertEquals("Question 101", questionText());
        assertFalse(option(1).hasOnClickListeners());
        option(1).performClick();
        assertEquals(2, test.stateData.getAmountAnswers());

        // Jumping to unanswered question 4 and answering it moves on to 5, not back to the skipped
        // question 2, which still opens for answering.
        number(4).performClick();
        assertEquals(4, test.stateData.getCurrentQuestion());
        option(2).performClick();
        assertEquals(2, test.stateData.getAmountErrors());
        assertEquals(5, test.stateData.getCurrentQuestion());
        number(2).performClick();
        assertEquals(third, questionText());
        assertTrue(option(0).hasOnClickListeners());
    }

    @Test
    public void pauseStopsTheClockUntilPlayAndLeavingTheScreenPauses() throws Exception {
        openTicket(null, question(101));
        // Waits for at least one tick so a stopped clock can be told apart from one that never
        // started.
        AppHost.runUntil(() -> test.time >= 1);
        View pause = activity.findViewById(R.id.pauseContainer);
        activity.findViewById(R.id.playStopImageButton).performClick();
        assertEquals(View.VISIBLE, pause.getVisibility());
        int time = test.time;
        // A real sleep of more than two seconds, because the check is that time stays still while
        // paused.
        Thread.sleep(2100);
        assertEquals(time, test.time);

        activity.findViewById(R.id.playButton).performClick();
        assertEquals(View.GONE, pause.getVisibility());
        AppHost.runUntil(() -> test.time > time);

        // Pausing the activity shows the pause overlay and resuming keeps it, so the clock stays
        // stopped until play is pressed.
        app.pause();
        assertEquals(View.VISIBLE, pause.getVisibility());
        app.resume();
        assertEquals(View.VISIBLE, pause.getVisibility());
        int paused = test.time;
        Thread.sleep(1100);
        assertEquals(paused, test.time);
    }

    @Test
    public void restartAsksWhileUnfinishedAndStartsAFreshTicket() throws Exception {
        openTicket(null, question(101));
        option(0).performClick();
        // Opening the restart dialog stops play; No resumes it and keeps the answer already given.
        activity.findViewById(R.id.restartImageButton).performClick();
        assertFalse(test.isPlayed);
        dialogWith(R.string.dlg_restart_question).findViewById(R.id.noButton).performClick();
        AppHost.settle();
        assertTrue(test.isPlayed);
        assertEquals(1, current().stateData.getAmountAnswers());

        activity.findViewById(R.id.restartImageButton).performClick();
        // Yes replaces the fragment with a fresh random ticket with no answers, and question 101,
        // answered before the restart, is stored as done.
        dialogWith(R.string.dlg_restart_question).findViewById(R.id.yesButton).performClick();
        loaded(test);
        assertEquals(ViewStateEnum.RANDOM_TICKET, AppHost.state());
        assertEquals(0, current().stateData.getAmountAnswers());
        assertTrue(new UserStatisticsController().getQuestionsStatistics().getDoneQuestionIdList().contains(101));
    }

    @Test
    public void restartedSectionTestFromMyCommentsStillGoesBackThere() throws Exception {
        // Logged in, because posting the comment below uses the user's id and device id.
        openTicket("answering-link@example.com", question(101));
        User user = DataControllerHelper.getUser();
        // Posts a comment on question 101 through a synchronous execute, so it exists before My
        // comments is opened.
        WebManager.getInstance().addComment(user.getId(), user.getDeviceId(), "Why?", 0, 101, new String[0]).execute();
        // Picasso's provider, which a device starts from Picasso's own manifest
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.profile);
        AppHost.runUntil(() -> activity.findViewById(R.id.myCommentsButton) != null);
        activity.findViewById(R.id.myCommentsButton).performClick();
        AppHost.runUntil(() -> activity.findViewById(R.id.goToQuestionTextView) != null);
        activity.findViewById(R.id.goToQuestionTextView).performClick();
        test = loaded(test);
        assertEquals(ViewStateEnum.LEARN_SECTION, AppHost.state());

        // After a restart from a screen opened through My comments, confirming back still returns
        // to MY_COMMENTS rather than EDUCATION.
        activity.findViewById(R.id.restartImageButton).performClick();
        dialogWith(R.string.dlg_restart_question).findViewById(R.id.yesButton).performClick();
        test = loaded(test);
        activity.onBackPressed();
        dialogWith(R.string.dlg_back_question).findViewById(R.id.yesButton).performClick();
        AppHost.runUntil(() -> AppHost.state() != ViewStateEnum.LEARN_SECTION);
        assertEquals(ViewStateEnum.MY_COMMENTS, AppHost.state());
    }

    @Test
    public void leavingAnUnfinishedTestAsksAndFinishedOneLeavesAtOnce() throws Exception {
        openTicket(null, question(101));
        // A wrong answer makes the test unfinished, so back asks first: No stays on RANDOM_TICKET,
        // Yes leaves and records 101 as an error.
        option(1).performClick();
        activity.onBackPressed();
        dialogWith(R.string.dlg_back_question).findViewById(R.id.noButton).performClick();
        assertEquals(ViewStateEnum.RANDOM_TICKET, AppHost.state());
        activity.onBackPressed();
        dialogWith(R.string.dlg_back_question).findViewById(R.id.yesButton).performClick();
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.EDUCATION);
        assertTrue(new UserStatisticsController().getQuestionsStatistics().getErrorQuestionIdList().contains(101));

        openRandomTicket();
        // Twenty right answers finish the ticket; once the result is closed, back leaves at once
        // with no question dialog.
        for (int i = 0; i < 20; i++) option(0).performClick();
        AppHost.runUntil(() -> test.isResultViewShowed);
        ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).performClick();
        activity.onBackPressed();
        assertEquals(ViewStateEnum.EDUCATION, AppHost.state());
    }

    @Test
    public void loggedInFavoritesAndLikesReachTheServer() throws Exception {
        openTicket("answering-fav@example.com", question(101));
        User user = DataControllerHelper.getUser();
        View star = activity.findViewById(R.id.favoritesImageButton);
        // The star adds 101 to the local favorites and the server then lists "101"; a second tap
        // removes it on both sides, and the server gives an empty list.
        star.performClick();
        AppHost.runUntil(() -> DataController.getInstance().isContains(DataProviderEnum.FAVORITES, 101));
        assertEquals("101", WebManager.getInstance().getFavoritesQuestions(user.getId()).execute().body().getResult());
        assertEquals(R.drawable.ic_star, shadowOf(((android.widget.ImageButton) star).getDrawable()).getCreatedFromResId());
        star.performClick();
        AppHost.runUntil(() -> !DataController.getInstance().isContains(DataProviderEnum.FAVORITES, 101));
        assertEquals("", WebManager.getInstance().getFavoritesQuestions(user.getId()).execute().body().getResult());

        TextView likes = activity.findViewById(R.id.likeQuestionCountTextView);
        TextView dislikes = activity.findViewById(R.id.dislikeQuestionCountTextView);
        // A like sets the like count to 1 at full opacity; tapping the dislike count switches the
        // vote to a dislike, and the dislike button then withdraws it, dimming the count to 0.4.
        activity.findViewById(R.id.likeQuestionButton).performClick();
        AppHost.runUntil(() -> "1".equals(likes.getText().toString()));
        assertEquals(1f, likes.getAlpha(), 0);
        dislikes.performClick();
        AppHost.runUntil(() -> "1".equals(dislikes.getText().toString()));
        assertEquals("0", likes.getText().toString());
        activity.findViewById(R.id.dislikeQuestionButton).performClick();
        AppHost.runUntil(() -> "0".equals(dislikes.getText().toString()));
        assertEquals(0.4f, dislikes.getAlpha(), 0.001);
    }

    @Test
    public void guestFavoritesStayQueuedOnTheDeviceAndLikesAskToLogIn() throws Exception {
        openTicket(null, question(101));
        // A guest's favorite is kept locally and queued in the sync queue instead of being sent.
        activity.findViewById(R.id.favoritesImageButton).performClick();
        AppHost.settle();
        assertTrue(DataController.getInstance().isContains(DataProviderEnum.FAVORITES, 101));
        assertTrue(SyncDataController.getInstance().isContains(DataProviderEnum.FAVORITES));

        // Likes need an account, so the login dialog appears and Yes leads to the LOGIN state.
        activity.findViewById(R.id.likeQuestionButton).performClick();
        dialogWith(R.string.dlg_need_login).findViewById(R.id.yesButton).performClick();
        AppHost.settle();
        assertEquals(ViewStateEnum.LOGIN, AppHost.state());
    }

    @Test
    public void rulesReferenceOpensTheRulesAppOrOffersItAndExpertCommentShows() throws Exception {
        // The extra keys set the rules reference passed to the rules app and the expert comment
        // text that the dialog shows.
        openTicket(null, question(101, "pst", "8.2", "psTy", "PDD_PAGE", "psTe", "overtaking", "ec", "Look left"));
        View rules = activity.findViewById(R.id.goToPddButton);
        assertEquals(View.VISIBLE, rules.getVisibility());
        activity.findViewById(R.id.showExpertCommentButton).performClick();
        assertEquals("Look left", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView)).getText().toString());

        // With the rules app not installed, the button offers it; Yes opens its market page, stops
        // the button's animation and stores the promo-clicked flag.
        rules.performClick();
        dialogWith(R.string.dlg_install_pdd).findViewById(R.id.yesButton).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + MainActivity.PDD_APP, market.getDataString());
        assertFalse(test.goToPddButton.isAnimated());
        assertTrue(new LocalPropertyController().getBoolean("IS_PDD_PROMO_CLICKED_IN_TEST_MODE"));

        // Registers a launcher activity for the rules app in the shadow package manager, so the
        // next tap starts that app with the reference as data, type and term extras.
        ComponentName rulesApp = new ComponentName(MainActivity.PDD_APP, MainActivity.PDD_APP + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(rulesApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(rulesApp, filter);
        rules.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.PDD_APP, started.getComponent().getPackageName());
        assertEquals("8.2", started.getStringExtra("data"));
        assertEquals("PDD_PAGE", started.getStringExtra("type"));
        assertEquals("overtaking", started.getStringExtra("term"));

        // Once the question is answered, the rules button becomes INVISIBLE and the expert comment
        // button GONE.
        option(0).performClick();
        assertEquals(View.INVISIBLE, rules.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.showExpertCommentButton).getVisibility());
    }
}
