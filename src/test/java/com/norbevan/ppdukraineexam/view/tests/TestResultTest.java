/*
 * Checks what follows a finished test while logged in: the result dialog's error count, time,
 * points and rating position, the upload of statistics and achievements to the stub ApiServer, and
 * the achievement details dialog. When the server can't be reached, the data is expected to be
 * queued in SyncDataController and sent on the next start. The exam must end at its third error
 * with exactly one result dialog, also across pause and resume during the upload. The fields hold
 * the activity, the current test fragment and the logged-in user; open() must run before answer()
 * and result(), which rely on them. Server state is read back through WebManager with the user's
 * id and device id.
 */
package com.norbevan.ppdukraineexam.view.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norbevan.ppdukraineexam.AppHost;
import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.SyncDataController;
import com.norbevan.ppdukraineexam.controller.UserStatisticsController;
import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.model.achievements.Achievement;
import com.norbevan.ppdukraineexam.model.statistics.UserStatistics;
import com.norbevan.ppdukraineexam.stubs.server.ApiServer;
import com.norbevan.ppdukraineexam.view.rating.RangeEnum;
import com.norbevan.ppdukraineexam.view.rating.ValueTypeEnum;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.UserRatingWebData;
import com.norbevan.ppdukraineexam.web.model.UserStatisticsWebData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J25 finishing a test: statistics and achievements to the server (or queued), the result dialog; J26 achievement details. */
@RunWith(RobolectricTestRunner.class)
public class TestResultTest {

    private MainActivity activity;
    private TestBaseViewFragment test;
    private User user;

    @After
    public void cleanUp() {
        // Reset here so that a test failing after setUnreachable(true) doesn't leave the server
        // down for the tests after it.
        ApiServer.setUnreachable(false);
        SyncDataController.getInstance().clear();
    }

    /** Logged in, 20 questions that fill the 20 slots of a random ticket exactly, the ticket open. */
    private void openTicket(String email) {
        // Logging in before the questions are given lets the finished ticket be uploaded for this
        // user.
        activity = AppHost.startHome();
        AppHost.logIn(email, "secret1");
        user = DataControllerHelper.getUser();
        giveQuestions();
        open(R.id.randomTicketButton, null);
    }

    private void giveQuestions() {
        // The old questions are cleared first; the counts then sum to 1+2+2+2+3+3+4+3 = 20, so the
        // ticket must draw every question once.
        DataControllerHelper.getQuestions().clear();
        int[] perSection = {1, 2, 2, 2, 3, 3, 4, 3};
        // One call per section, sections 1 to 8, each with its own count.
        for (int s = 0; s < perSection.length; s++) AppHost.giveQuestions(s + 1, 1, perSection[s]);
    }

    /** Taps the button (null: it was tapped) and waits for a test screen other than old. */
    private void open(Integer button, TestBaseViewFragment old) {
        // A null button is for a tap that already happened, such as a restart button in a result
        // dialog.
        if (button != null) {
            AppHost.runUntil(() -> activity.findViewById(button) != null);
            activity.findViewById(button).performClick();
        }
        // Waits for a fragment other than old whose answer options are filled, so after a restart
        // the new test is taken and not the finished one.
        AppHost.runUntil(() -> current() != null && current() != old && current().getView() != null
                && ((ViewGroup) current().getView().findViewById(R.id.examingViewAnswerOptions)).getChildCount() > 0);
        test = current();
    }

    private int resultsShown() {
        int n = 0;
        // Only dialogs holding an error count are counted, that is result dialogs; since all
        // dialogs shown so far are listed, the count grows across restarts.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.errorCountTextView) != null) n++;
        return n;
    }

    private TestBaseViewFragment current() {
        Object f = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Gives null while the frame holds a screen that is not a test, which keeps open()
        // polling.
        return f instanceof TestBaseViewFragment ? (TestBaseViewFragment) f : null;
    }

    private void answer(int option) {
        ((ViewGroup) activity.findViewById(R.id.examingViewAnswerOptions)).getChildAt(option).performClick();
    }

    private Dialog result() {
        // Polls the fragment's own flag, so a dialog that is still being built isn't taken too
        // early.
        AppHost.runUntil(() -> test.isResultViewShowed);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private UserStatisticsWebData serverStatistics() throws Exception {
        // The call runs synchronously against the stub server and gives the response body.
        return WebManager.getInstance().getUserStatistics(user.getId(), user.getDeviceId()).execute().body();
    }

    private String serverAchievements() throws Exception {
        return WebManager.getInstance().getAchievementStatistics(user.getId(), user.getDeviceId()).execute().body().getResult();
    }

    private static Achievement achievement(String id) {
        // A missing id fails with an AssertionError that carries it.
        for (Achievement a : DataControllerHelper.getAchievementList()) if (a.getId().equals(id)) return a;
        throw new AssertionError(id);
    }

    @Test
    public void finishedTicketGoesToTheServerAndItsResultShowsThePositionAndTheAchievement() throws Exception {
        openTicket("result-sent@example.com");
        // Options 1 and 2 are both wrong, and the 18 that follow are right: 2 errors.
        answer(1);
        answer(2);
        for (int i = 0; i < 18; i++) answer(0);
        Dialog result = result();
        assertEquals("2", text(result, R.id.errorCountTextView));
        // The time is the fragment's own counter in mm:ss; the parts in the comment below add up
        // as 16 + 20 + 130 = 166 points.
        assertEquals(Tools.fromSecondsToString(test.time, "mm:ss"), text(result, R.id.timeSpentTextView));
        // 18 right - 2 wrong, 2+3+4+5+6 for 18 right in a row, achievements: 100 for every question
        // answered, 30 for three sections without errors
        assertEquals(String.format(activity.getString(R.string.points_earned), 166), text(result, R.id.pointsEarnedTextView));
        List<UserRatingWebData> rating = WebManager.getInstance().getUsersRating(RangeEnum.TOTAL, 0, ValueTypeEnum.POINTS).execute().body();
        // The position shown is the index in the total points rating plus one; a user missing from
        // the list makes get() throw.
        int rank = 0;
        while (rating.get(rank).getUserId() != user.getId()) rank++;
        assertEquals(String.format(activity.getString(R.string.position_in_overall_rating), rank + 1),
                text(result, R.id.ratingPositionTextView));
        UserStatisticsWebData server = serverStatistics();
        // The server holds 18 done ids, 2 error ids and one ticket attempt.
        assertEquals(18, server.getDoneQuestionIdList().size());
        assertEquals(2, server.getErrorQuestionIdList().size());
        assertEquals(1, server.getTwentyAttempts());
        assertEquals("questions-answered-all:1,wob-green-chapter-3:1", serverAchievements());

        ViewGroup icons = result.findViewById(R.id.achievementsLinearLayout);
        // Two icons, one per achievement earned; the first opens the wob-green-chapter-3 details.
        assertEquals(2, icons.getChildCount());
        icons.getChildAt(0).performClick();
        // The details dialog opens on top of the result, so the wait is for a latest dialog other
        // than it.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != result);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(achievement("wob-green-chapter-3").getTitle(), text(details, R.id.titleTextView));
        assertEquals(View.VISIBLE, details.findViewById(R.id.mailOpenedContainer).getVisibility());
        // Opening the details changes that achievement's value on the server from 1 to 2, while
        // the other keeps 1.
        assertEquals("questions-answered-all:1,wob-green-chapter-3:2", serverAchievements());
        details.findViewById(R.id.closeImageView).performClick();
        result.findViewById(R.id.closeButton).performClick();

        // J26 from the achievements list: one not yet done shows its progress
        activity.onBackPressed();
        // Back to EDUCATION, then the profile tab, whose achievements list must hold at least two
        // rows.
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.EDUCATION);
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.profile);
        AppHost.runUntil(() -> activity.findViewById(R.id.achievementsButton) != null);
        activity.findViewById(R.id.achievementsButton).performClick();
        AppHost.runUntil(() -> activity.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount() > 1);
        View row = ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(1);
        assertEquals(achievement("run-ticket-20").getTitle(), ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        // One finished ticket gives run-ticket-20 a progress of 1/20.
        assertEquals("1/20", ((TextView) row.findViewById(R.id.progressTextView)).getText().toString());
        row.findViewById(R.id.mainContainer).performClick();
        details = ShadowDialog.getLatestDialog();
        assertEquals(achievement("run-ticket-20").getTitle(), text(details, R.id.titleTextView));
        assertEquals("1/20", text(details, R.id.progressTextView));
        // An achievement that isn't done shows the closed mail, while the earned one at the result
        // showed the open one.
        assertEquals(View.VISIBLE, details.findViewById(R.id.mailClosedContainer).getVisibility());
    }

    @Test
    public void resultWhileTheServerIsUnreachableIsQueuedAndSentOnTheNextStart() throws Exception {
        openTicket("result-queued@example.com");
        // 19 right answers, then the server goes down just before the last, wrong answer, so the
        // upload at the end fails.
        for (int i = 0; i < 19; i++) answer(0);
        ApiServer.setUnreachable(true);
        answer(1);
        Dialog result = result();
        assertEquals("1", text(result, R.id.errorCountTextView));
        // Without a server answer the dialog has no rating position.
        assertEquals(View.GONE, result.findViewById(R.id.ratingPositionContainer).getVisibility());
        assertTrue(SyncDataController.getInstance().isContains(DataProviderEnum.USER_STATISTICS));
        assertTrue(SyncDataController.getInstance().isContains(DataProviderEnum.ACHIEVEMENT_STATISTICS));
        ApiServer.setUnreachable(false);
        // Reachable again, but nothing has reached the server yet.
        assertEquals(0, serverStatistics().getDoneQuestionIdList().size());

        AppHost.launch(null);
        // A new launch sends the queue; the test waits until it is empty.
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.EDUCATION && !SyncDataController.getInstance().isHasData());
        UserStatisticsWebData server = serverStatistics();
        // The queued upload carries the same data a direct one would: 19 done, 1 error and the
        // same achievements.
        assertEquals(19, server.getDoneQuestionIdList().size());
        assertEquals(1, server.getErrorQuestionIdList().size());
        assertEquals("questions-answered-all:1,wob-green-chapter-3:1", serverAchievements());
    }

    @Test
    public void examEndsAtTheThirdErrorWithOneResultAlsoWhenLeftDuringTheUpload() throws Exception {
        activity = AppHost.startHome();
        AppHost.logIn("result-exam@example.com", "secret1");
        user = DataControllerHelper.getUser();
        UserStatistics statistics = new UserStatistics();
        // The statistics are built apart and uploaded, then the app is launched again to load
        // them; 1000 is the rating at which TestModesTest opens the exam.
        new UserStatisticsController(statistics).getQuestionsStatistics().setRightTwentyAnswerCount(1000);
        WebManager.getInstance().updateUserStatistics(user.getId(), user.getDeviceId(), false, statistics).execute();
        ActivityController<MainActivity> app = AppHost.launch(null);
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.EDUCATION);
        // The relaunched activity replaces the field, since every helper reads it.
        activity = app.get();
        giveQuestions();
        open(R.id.examButton, null);
        assertEquals(ViewStateEnum.EXAM, AppHost.state());

        // Three wrong answers end the exam: the current question index stays at 2, the third,
        // after 3 answers.
        for (int i = 0; i < 3; i++) answer(1);
        Dialog result = result();
        AppHost.settle();
        assertEquals(1, resultsShown());
        assertEquals(2, test.stateData.getCurrentQuestion());
        assertEquals(3, test.stateData.getAmountAnswers());
        assertEquals("3", text(result, R.id.errorCountTextView));

        // away and back while the statistics upload is on its way
        result.findViewById(R.id.restartButton).performClick();
        open(null, test);
        for (int i = 0; i < 3; i++) answer(1);
        // Pausing and resuming at once, while the upload runs, still adds exactly one result: 2 in
        // total.
        app.pause().resume();
        result = result();
        AppHost.settle();
        assertEquals(2, resultsShown());

        // away until the upload is done: the result waits for the return
        result.findViewById(R.id.restartButton).performClick();
        open(null, test);
        for (int i = 0; i < 3; i++) answer(1);
        // While paused until the upload is done, no result shows; it shows on resume, bringing the
        // count to 3.
        app.pause();
        AppHost.runUntil(() -> test.isSyncedAfterFinish);
        AppHost.settle();
        assertEquals(2, resultsShown());
        app.resume();
        result();
        AppHost.settle();
        assertEquals(3, resultsShown());
    }
}
