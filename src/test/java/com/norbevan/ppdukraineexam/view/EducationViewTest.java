/*
 * Checks two home-screen features. The first is the question bank switch: it asks for
 * confirmation, swaps the sections, and records the choice, queued for sync while the user is a
 * guest and sent at login. The second is the promo dialog, driven by LocalPropertyController's
 * test run count. Screens change through activity.setState or clicks followed by AppHost waits,
 * and dialogs are read through ShadowDialog. The server's view of the bank is read with a real
 * WebManager call.
 */
package com.norbevan.ppdukraineexam.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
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
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.model.question.QuestionBankTypeEnum;
import com.norbevan.ppdukraineexam.web.WebManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J14 switching the question bank, J15 the rules-app promo on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class EducationViewTest {

    @After
    public void clearSyncQueue() {
        // Empties the sync queue after each test, so a queued bank change cannot carry over to the
        // next test through the singleton.
        SyncDataController.getInstance().clear();
    }

    @Test
    public void questionBankSwitchReloadsTheOtherBankAndReachesTheServerOnceLoggedIn() throws Exception {
        MainActivity activity = AppHost.startHome();
        Switch bank = activity.findViewById(R.id.questionsTypeSwitch);
        // The switch starts checked. Clicking it selects GSC, shows the explanation dialog, swaps
        // which label is dimmed, reloads sections whose ids start at 101, and queues
        // QUESTION_BANK_TYPE because the user is a guest.
        assertTrue(bank.isChecked());
        bank.performClick();
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.use_new_questions_desription), message());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(QuestionBankTypeEnum.GSC, DataControllerHelper.getQuestionBankType());
        assertEquals(1f, activity.findViewById(R.id.newQuestionsLabel).getAlpha(), 0);
        assertEquals(0.4f, activity.findViewById(R.id.oldQuestionsLabel).getAlpha(), 0);
        assertEquals(101, DataControllerHelper.getSections().get(0).getId());
        assertTrue(SyncDataController.getInstance().isContains(DataProviderEnum.QUESTION_BANK_TYPE));

        // Adds questions for the new bank's sections, so the sections screen has rows with details
        // to show.
        AppHost.giveQuestions(101, 8, 5);
        activity.findViewById(R.id.questionOnSectionsButton).performClick();
        AppHost.runUntil(() -> activity.findViewById(R.id.shuffleSwitch) != null);
        ListView sections = activity.findViewById(R.id.sectionsListView);
        // Row 1 is rendered straight from the adapter. Its name is the section text in upper case,
        // and its details container is visible.
        View row = sections.getAdapter().getView(1, null, sections);
        assertEquals(DataControllerHelper.getSections().get(1).getText().toUpperCase(), text(row, R.id.nameTextView));
        assertEquals(View.VISIBLE, row.findViewById(R.id.detailsContainer).getVisibility());

        // the guest's choice is sent on login; a later switch goes straight to the server
        activity.setState(ViewStateEnum.EDUCATION);
        AppHost.logIn("bank-switch@example.com", "secret1");
        // Right after login the server already holds "1", the guest's queued choice.
        assertEquals("1", serverBank());
        AppHost.runUntil(() -> activity.findViewById(R.id.questionsTypeSwitch) != null);
        bank = activity.findViewById(R.id.questionsTypeSwitch);
        // The switch is now unchecked, matching the chosen bank. Clicking it goes back to
        // GREENWAY, sections start at 1 again, and because the user is logged in the server gets
        // "0" at once with nothing left in the queue.
        assertFalse(bank.isChecked());
        bank.performClick();
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.use_old_questions_desription), message());
        assertEquals(QuestionBankTypeEnum.GREENWAY, DataControllerHelper.getQuestionBankType());
        assertEquals(1, DataControllerHelper.getSections().get(0).getId());
        assertEquals("0", serverBank());
        assertFalse(SyncDataController.getInstance().isContains(DataProviderEnum.QUESTION_BANK_TYPE));
    }

    @Test
    public void rulesAppPromoShowsAfterTenTestRunsUntilTheUserGoesToIt() {
        MainActivity activity = AppHost.startHome();
        AppHost.giveQuestions(1, 8, 5);
        // test data: ten test runs so far
        new LocalPropertyController().setProperty("TEST_RUN_COUNT", 10);
        // At exactly ten runs the promo is not shown.
        home(activity);
        assertFalse(promoShows());

        // Starting a random ticket raises the run count to 11. Leaving the test through back and
        // Yes returns home, where the promo dialog now appears.
        activity.findViewById(R.id.randomTicketButton).performClick();
        AppHost.runUntil(() -> new LocalPropertyController().getTestRunCount() == 11);
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.EDUCATION);
        AppHost.settle();
        assertTrue(promoShows());
        // Declining does not stop the promo, which shows again on the next visit home.
        ShadowDialog.getLatestDialog().findViewById(R.id.noButton).performClick();

        home(activity);
        assertTrue(promoShows());
        // Accepting starts a store intent for the other app, and the promo no longer appears
        // afterwards.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        assertEquals("market://details?id=com.monolit.pddua",
                shadowOf(activity).getNextStartedActivity().getData().toString());
        home(activity);
        assertFalse(promoShows());
    }

    private static void home(MainActivity activity) {
        activity.setState(ViewStateEnum.EDUCATION);
        AppHost.settle();
    }

    /**
     * Asks the server which bank it stores for the current user id and device id.
     */
    private static String serverBank() throws java.io.IOException {
        User user = DataControllerHelper.getUser();
        return WebManager.getInstance().getQuestionBankType(user.getId(), user.getDeviceId()).execute().body().getResult();
    }

    private static boolean promoShows() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The promo is recognised by its install string anywhere in the latest dialog, and only
        // while that dialog is showing.
        return dialog != null && dialog.isShowing()
                && AppHost.hasText(dialog.getWindow().getDecorView(), dialog.getContext().getString(R.string.dlg_install_pdd));
    }

    private static String message() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.messageTextView);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
