/*
 * Covers the sections list and a single section's test. openSections clicks the home button and
 * waits for the SECTIONS state; row builds rows straight from the adapter, so the checks do not
 * depend on which rows are on screen. finishSection answers right until the result dialog appears,
 * and that dialog moves the test to neighbouring sections or back to the list. The sync queue from
 * SyncDataController.getInstance is shared across tests and is emptied after each one.
 */
package com.norbevan.ppdukraineexam.view.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.LocalPropertyController;
import com.norbevan.ppdukraineexam.controller.SyncDataController;
import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** J8 the sections list, J9 a section test and its result dialog's neighbour sections. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    @After
    public void clearSyncQueue() {
        // Work queued during one test would otherwise still be in the shared queue when the next
        // test starts.
        SyncDataController.getInstance().clear();
    }

    @Test
    public void listShowsUnlockedShareLocksOtherCategoriesSectionsAndKeepsShuffle() {
        MainActivity activity = AppHost.startHome();
        // With this test data the list shows 8 sections of 5 questions each.
        AppHost.giveQuestions(1, 8, 5);
        // test data: the user's categories take no questions from section 8
        DataControllerHelper.getExamSectionsForQuestions().replaceAll((k, v) -> Arrays.asList("1;2;3;4;5;6;7"));
        ListView list = openSections(activity);
        assertEquals(8, list.getAdapter().getCount());

        // The first row shows the upper-cased section name and the count 5, and its PRO label says
        // 4, the share a non-PRO user may answer; its PRO button opens the PRO section dialog.
        View first = row(list, 0);
        assertEquals(DataControllerHelper.getSections().get(0).getText().toUpperCase(), text(first, R.id.nameTextView));
        assertEquals("5", text(first, R.id.questionsCountTextView));
        assertEquals(View.VISIBLE, first.findViewById(R.id.detailsContainer).getVisibility());
        assertEquals(activity.getString(R.string.pro_account_item_0, 4), text(first, R.id.proLabel));
        first.findViewById(R.id.proButton).performClick();
        assertTrue(shows(ShadowDialog.getLatestDialog(), R.string.dlg_pro_section));
        ShadowDialog.getLatestDialog().dismiss();

        // Row 7, section 8, takes no questions from the user's categories, so its details are GONE
        // and a tap only shows a toast while the state stays SECTIONS.
        View locked = row(list, 7);
        assertEquals(View.GONE, locked.findViewById(R.id.detailsContainer).getVisibility());
        locked.findViewById(R.id.mainContainer).performClick();
        AppHost.settle();
        assertEquals(activity.getString(R.string.this_section_not_relate_to_choosed_category), ShadowToast.getTextOfLatestToast());
        assertEquals(ViewStateEnum.SECTIONS, AppHost.state());

        // The shuffle switch starts off, turning it on stores the flag in LocalPropertyController,
        // and a fresh home launch reads the flag back into the switch.
        Switch shuffle = activity.findViewById(R.id.shuffleSwitch);
        assertFalse(shuffle.isChecked());
        shuffle.setChecked(true);
        assertTrue(new LocalPropertyController().getBoolean("IS_SHUFFLE_QUESTIONS_IN_LEARN_SECTION_MODE"));
        MainActivity relaunched = AppHost.startHome();
        openSections(relaunched);
        assertTrue(((Switch) relaunched.findViewById(R.id.shuffleSwitch)).isChecked());
    }

    @Test
    public void sectionTestGivesNonProUserItsShareThenGoesToNeighbourSections() {
        MainActivity activity = AppHost.startHome();
        AppHost.giveQuestions(1, 8, 5);
        // Row 6 opens the seventh section; the wait also requires all 5 question numbers in the
        // strip, so the title and first question can be read safely.
        row(openSections(activity), 6).findViewById(R.id.mainContainer).performClick();
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.LEARN_SECTION && numbers(activity) == 5);
        assertEquals(DataControllerHelper.getSections().get(6).getText(), text(activity, R.id.examingViewTicketNumberTextView));
        assertEquals("Question 701", text(activity, R.id.examingViewQuestionTextView));
        ((ViewGroup) activity.findViewById(R.id.examinViewQuestionNumbers)).getChildAt(4).performClick();
        // Tapping the fifth number, beyond the non-PRO share of 4, opens the PRO question dialog
        // instead of the question.
        assertTrue(shows(ShadowDialog.getLatestDialog(), R.string.dlg_pro_question));
        ShadowDialog.getLatestDialog().dismiss();

        // In the middle of the list the result dialog shows both the previous-section and PRO
        // buttons; next opens the section at index 7, whose first question is 801.
        Dialog result = finishSection(activity);
        assertEquals(View.VISIBLE, result.findViewById(R.id.prevSectionButton).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.proAccountButton).getVisibility());
        result.findViewById(R.id.nextSectionButton).performClick();
        AppHost.runUntil(() -> "Question 801".equals(text(activity, R.id.examingViewQuestionTextView)));
        assertEquals(DataControllerHelper.getSections().get(7).getText(), text(activity, R.id.examingViewTicketNumberTextView));

        // At the last section the next button is GONE; previous goes back to the section that
        // starts with Question 701.
        result = finishSection(activity);
        assertEquals(View.GONE, result.findViewById(R.id.nextSectionButton).getVisibility());
        result.findViewById(R.id.prevSectionButton).performClick();
        AppHost.runUntil(() -> "Question 701".equals(text(activity, R.id.examingViewQuestionTextView)));
        // The sections button leaves for the list, where both sections just played show 4 done and
        // the untouched section at index 5 shows 0.
        finishSection(activity).findViewById(R.id.sectionsButton).performClick();
        AppHost.runUntil(() -> activity.findViewById(R.id.sectionsListView) != null);
        ListView list = activity.findViewById(R.id.sectionsListView);
        assertEquals("4", text(row(list, 6), R.id.doneQuestionCountTextView));
        assertEquals("4", text(row(list, 7), R.id.doneQuestionCountTextView));
        assertEquals("0", text(row(list, 5), R.id.doneQuestionCountTextView));
    }

    /**
     * Clicking needs the home button on screen; settle after the state change lets the list fill
     * its adapter before it is returned.
     */
    private static ListView openSections(MainActivity activity) {
        activity.findViewById(R.id.questionOnSectionsButton).performClick();
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.SECTIONS);
        AppHost.settle();
        return activity.findViewById(R.id.sectionsListView);
    }

    /** Answers right until the result dialog shows: 4 of the 5 questions for a non-PRO user. */
    private static Dialog finishSection(MainActivity activity) {
        // The check before each answer fails the test if the result dialog opens before all four
        // answers are given.
        for (int i = 0; i < 4; i++) {
            assertEquals(null, resultDialog());
            ((ViewGroup) activity.findViewById(R.id.examingViewAnswerOptions)).getChildAt(0).performClick();
        }
        AppHost.runUntil(() -> resultDialog() != null);
        return resultDialog();
    }

    private static Dialog resultDialog() {
        // A dialog counts as the result dialog only if it is showing and has nextSectionButton, so
        // PRO dialogs and dismissed ones give null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.nextSectionButton) != null ? dialog : null;
    }

    private static int numbers(MainActivity activity) {
        ViewGroup strip = activity.findViewById(R.id.examinViewQuestionNumbers);
        // Gives 0 while the strip is not yet on screen, so a runUntil condition can poll it
        // without a null error.
        return strip == null ? 0 : strip.getChildCount();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row on every call, so any position can
        // be checked even if it is not laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(Object parent, int id) {
        // Accepts a View or a MainActivity; any other argument fails with a cast error, and a
        // missing view gives null so pollers can compare safely.
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((MainActivity) parent).findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static boolean shows(Dialog dialog, int textRes) {
        // True only while the dialog is showing and some view in its window has exactly the
        // resource text.
        return dialog.isShowing() && AppHost.hasText(dialog.getWindow().getDecorView(), dialog.getContext().getString(textRes));
    }
}
