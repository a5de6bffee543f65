/*
 * Drives the four test modes through the real screens under Robolectric: random ticket, work on
 * mistakes, favorites and exam. Each test starts the app, loads questions through AppHost, taps
 * the real buttons and then polls with AppHost.runUntil until the expected view state and question
 * strip are present, because the screens come up asynchronously on the looper. The private helpers
 * find the answer options, the question-number strip, the question text and the latest dialog.
 * answer() clicks an option by its child index, and the error counts asserted here show that index
 * 0 is answered right and index 1 wrong.
 */
package com.norbevan.ppdukraineexam.view.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.norbevan.ppdukraineexam.AppHost;
import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataController;
import com.norbevan.ppdukraineexam.controller.SyncDataController;
import com.norbevan.ppdukraineexam.controller.UserStatisticsController;
import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.FavoritesDataChanges;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** J10 random ticket, J11 work on mistakes, J12 favorites test, J13 exam. */
@RunWith(RobolectricTestRunner.class)
public class TestModesTest {

    /**
     * The queue is reached through getInstance, so it outlives a single test; clearing it keeps
     * uploads queued by one test out of the next.
     */
    @After
    public void clearSyncQueue() {
        SyncDataController.getInstance().clear();
    }

    @Test
    public void randomTicketDrawsTwentyQuestionsAndShowsErrorsAndEarnedPoints() {
        MainActivity activity = AppHost.startHome();
        // The assertions below expect eight sections here, with five questions in section 3.
        AppHost.giveQuestions(1, 8, 5);
        activity.findViewById(R.id.randomTicketButton).performClick();
        // Both conditions are needed: the state can already be RANDOM_TICKET before the strip
        // holds its 20 question numbers.
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.RANDOM_TICKET && strip(activity) == 20);
        // Collecting the texts in a set makes the size check at the end prove that no question was
        // drawn twice.
        Set<String> asked = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            asked.add(question(activity));
            // The first three answers take option 1, so the ticket ends with exactly 3 errors, as
            // asserted below.
            answer(activity, i < 3 ? 1 : 0);
        }
        assertEquals(20, asked.size());
        Dialog result = result(activity, R.id.restartButton);
        assertEquals("3", text(result.findViewById(R.id.errorCountTextView)));
        // A fresh controller reads the stored rating; only its sign is checked, and the same
        // number must appear in the dialog's points text.
        int earned = new UserStatisticsController().getRating();
        assertTrue(earned > 0);
        assertEquals(activity.getString(R.string.points_earned, earned), text(result.findViewById(R.id.pointsEarnedTextView)));
        // No log-in happens in this test, and the dialog is expected to hide the rating position
        // and offer the pro account.
        assertEquals(View.GONE, result.findViewById(R.id.ratingPositionContainer).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.proAccountButton).getVisibility());
    }

    @Test
    public void workOnMistakesListsSectionsWithErrorsAndAsksThemAgain() {
        MainActivity activity = AppHost.startHome();
        AppHost.giveQuestions(1, 8, 5);
        ListView list = openMistakes(activity);
        Switch all = activity.findViewById(R.id.allSwitch);
        // The list opens with the "all" switch on, so all 8 sections are listed, with errors or
        // not.
        assertTrue(all.isChecked());
        assertEquals(8, list.getAdapter().getCount());
        // Section 3 (position 2) has no mistakes yet, so tapping it only shows a message instead
        // of starting a test.
        list.performItemClick(null, 2, 0);
        assertEquals(activity.getString(R.string.section_has_no_exceptions), message());
        // Dismissed so that later message() and result() calls don't read this dialog.
        ShadowDialog.getLatestDialog().dismiss();
        // With "all" off and no section holding mistakes, the info label takes the place of the
        // list.
        all.setChecked(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.infoLabel).getVisibility());

        // mistakes made in the section test of section 3: two wrong, two right
        activity.setState(ViewStateEnum.SECTIONS);
        AppHost.runUntil(() -> activity.findViewById(R.id.shuffleSwitch) != null);
        ListView sections = activity.findViewById(R.id.sectionsListView);
        // The row is built straight from the adapter and its container clicked, instead of waiting
        // for the ListView to lay its children out.
        sections.getAdapter().getView(2, null, sections).findViewById(R.id.mainContainer).performClick();
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.LEARN_SECTION && strip(activity) == 5);
        // Only 4 of the 5 questions are answered: the first two wrong, the next two right.
        for (int i = 0; i < 4; i++) {
            answer(activity, i < 2 ? 1 : 0);
        }
        result(activity, R.id.nextSectionButton).dismiss();
        activity.setState(ViewStateEnum.EDUCATION);
        AppHost.runUntil(() -> activity.findViewById(R.id.exceptionsCountTextView) != null);
        // The education screen now counts the two wrong answers.
        assertEquals("2", text(activity.findViewById(R.id.exceptionsCountTextView)));

        list = openMistakes(activity);
        // With "all" off, only section 3 is listed; 4 answered with 2 right gives the 50% shown.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("4", text(row.findViewById(R.id.answeredQuestionsCountTextView)));
        assertEquals("50%", text(row.findViewById(R.id.progressTextView)));
        list.performItemClick(row, 0, 0);
        // The strip holds 2 slots, the two questions answered wrong, and they are asked again in
        // order, 301 then 302.
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.MY_EXСEPTIONS && strip(activity) == 2);
        assertEquals("Question 301", question(activity));
        // Both are answered right this time; the result for this mode is told by its sections
        // button.
        answer(activity, 0);
        assertEquals("Question 302", question(activity));
        answer(activity, 0);
        Dialog result = result(activity, R.id.sectionsButton);
        assertEquals(View.GONE, activity.findViewById(R.id.restartImageButton).getVisibility());
        // Going back through the dialog, the info label shows again, as it did when no section had
        // mistakes.
        result.findViewById(R.id.sectionsButton).performClick();
        AppHost.runUntil(() -> activity.findViewById(R.id.allSwitch) != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.infoLabel).getVisibility());
    }

    @Test
    public void favoritesTestAsksLoadedFavoritesOrSaysThereAreNone() {
        MainActivity activity = AppHost.startHome();
        AppHost.giveQuestions(1, 8, 5);
        // test data: a favorite of the other question bank only, then two of this one
        favorites(9999);
        // A favorite id that no loaded question has gives the no-data message, and the state stays
        // EDUCATION.
        activity.findViewById(R.id.favoritesButton).performClick();
        assertEquals(activity.getString(R.string.favorites_has_no_data), message());
        assertEquals(ViewStateEnum.EDUCATION, AppHost.state());

        // The earlier 9999 is still passed in before, yet the strip counts only the two favorites
        // of this bank, asked in the order 302, 705.
        favorites(302, 705);
        activity.findViewById(R.id.favoritesButton).performClick();
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.FAVORITES && strip(activity) == 2);
        assertEquals("Question 302", question(activity));
        // Option 1 is wrong for 302 and option 0 right for 705; the result dialog offers a
        // restart.
        answer(activity, 1);
        assertEquals("Question 705", question(activity));
        answer(activity, 0);
        Dialog result = result(activity, R.id.restartButton);
        assertEquals(View.VISIBLE, result.findViewById(R.id.restartButton).getVisibility());
    }

    @Test
    public void examOpensAtRatingThousandPassesWithTwoErrorsEndsAtThirdOrAtTimeLimit() {
        // launch is used here instead of startHome because the ActivityController is needed below
        // to pause and resume the activity.
        ActivityController<MainActivity> app = AppHost.launch(null);
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.EDUCATION);
        MainActivity activity = app.get();
        AppHost.giveQuestions(1, 8, 5);
        // test data: a rating just below, then at the 1000 points that open the exam
        new UserStatisticsController().getQuestionsStatistics().setRightTwentyAnswerCount(999);
        // home() re-enters EDUCATION first, so the exam button is looked up inside the current
        // content frame.
        home(activity).findViewById(R.id.examButton).performClick();
        assertEquals(activity.getString(R.string.to_unlock_exam_message), message());
        assertEquals(ViewStateEnum.EDUCATION, AppHost.state());
        // The lock message must be dismissed, or result() and message() could later take it as the
        // latest dialog.
        ShadowDialog.getLatestDialog().dismiss();
        new UserStatisticsController().getQuestionsStatistics().setRightTwentyAnswerCount(1000);

        startExam(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.playStopImageButton).getVisibility());
        // Two wrong answers out of 20 still pass the exam.
        for (int i = 0; i < 20; i++) {
            answer(activity, i < 2 ? 1 : 0);
        }
        Dialog result = result(activity, R.id.restartButton);
        assertTrue(shows(result, R.string.lay_title_exam_passed));
        assertEquals("2", text(result.findViewById(R.id.errorCountTextView)));
        result.dismiss();

        startExam(activity);
        // The third wrong answer ends the exam at once; its question text is kept to check that
        // the screen doesn't move past it.
        answer(activity, 1);
        answer(activity, 1);
        String third = question(activity);
        answer(activity, 1);
        result = result(activity, R.id.restartButton);
        assertTrue(shows(result, R.string.lay_title_exam_failed));
        assertEquals("3", text(result.findViewById(R.id.errorCountTextView)));
        // After settling, the third question is still shown and exactly one dialog is showing, so
        // the end was handled only once.
        AppHost.settle();
        assertEquals(third, question(activity));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
        result.dismiss();

        // the time runs out while the app is away: the result shows on return
        ExamViewFragment exam = startExam(activity);
        answer(activity, 0);
        // With the activity paused, time is set to 20 * 60 - 1 = 1199 seconds, one second short of
        // the 20-minute limit that the "20:" check below expects.
        app.pause();
        exam.time = 20 * 60 - 1;
        AppHost.runUntil(() -> exam.isFinished);
        AppHost.settle();
        // While paused, no dialog is showing even though the exam has finished.
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
        // On resume exactly one result shows, marked failed, with a time spent of 20 minutes.
        app.resume();
        result = result(activity, R.id.restartButton);
        AppHost.settle();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
        assertTrue(shows(result, R.string.lay_title_exam_failed));
        assertTrue(text(result.findViewById(R.id.timeSpentTextView)).startsWith("20:"));
    }

    /**
     * Settling after setState lets the education screen be built before its content frame is
     * returned for lookups.
     */
    private static View home(MainActivity activity) {
        activity.setState(ViewStateEnum.EDUCATION);
        AppHost.settle();
        return activity.findViewById(R.id.content_frame);
    }

    /**
     * The fragment is returned so that a test can change its time and watch isFinished.
     */
    private static ExamViewFragment startExam(MainActivity activity) {
        home(activity).findViewById(R.id.examButton).performClick();
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.EXAM && strip(activity) == 20);
        return (ExamViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static ListView openMistakes(MainActivity activity) {
        activity.findViewById(R.id.workOnExceptionsButton).performClick();
        AppHost.runUntil(() -> activity.findViewById(R.id.allSwitch) != null);
        return activity.findViewById(R.id.sectionsListView);
    }

    /**
     * Each id becomes a change marked true and goes into local FAVORITES data in one update call.
     */
    private static void favorites(Integer... ids) {
        FavoritesDataChanges[] changes = new FavoritesDataChanges[ids.length];
        for (int i = 0; i < ids.length; i++) {
            changes[i] = new FavoritesDataChanges(ids[i], true);
        }
        DataController.getInstance().updateDataOnLocal(DataProviderEnum.FAVORITES, Arrays.asList(changes));
    }

    private static void answer(MainActivity activity, int option) {
        ((ViewGroup) activity.findViewById(R.id.examingViewAnswerOptions)).getChildAt(option).performClick();
    }

    /**
     * A missing strip counts as 0, so runUntil conditions can poll before the test screen exists.
     */
    private static int strip(MainActivity activity) {
        ViewGroup strip = activity.findViewById(R.id.examinViewQuestionNumbers);
        return strip == null ? 0 : strip.getChildCount();
    }

    private static String question(MainActivity activity) {
        return text(activity.findViewById(R.id.examingViewQuestionTextView));
    }

    /** The result dialog, told by a button of its layout, once it shows. */
    private static Dialog result(MainActivity activity, int buttonId) {
        // The button is required so that a message dialog, or a result dialog of another mode,
        // isn't taken for the result.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(buttonId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when the latest dialog isn't showing, so a check fails instead of reading
        // stale text.
        return dialog.isShowing() ? text(dialog.findViewById(R.id.messageTextView)) : null;
    }

    private static String text(View view) {
        // The id must name a TextView; any other view fails with a ClassCastException.
        return ((TextView) view).getText().toString();
    }

    private static boolean shows(Dialog dialog, int textRes) {
        // The text is searched for in the whole decor view, so the check doesn't depend on which
        // view of the dialog holds the title.
        return AppHost.hasText(dialog.getWindow().getDecorView(), dialog.getContext().getString(textRes));
    }
}
