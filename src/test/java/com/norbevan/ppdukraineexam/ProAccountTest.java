/*
 * Drives the app through AppHost to check the PRO offers. Each test opens an offer dialog, presses
 * its buy button and reads the Analytics log to learn which offer layout started a purchase, then
 * checks isProAccount and the settings label. BillingClient.setTestPurchase decides the outcome:
 * unset, the flow starts but the app stays FREE; set, the purchase completes and the app turns
 * PRO. The @After hook clears it and the sync data so one test's purchase does not carry into the
 * next.
 */
package com.norbevan.ppdukraineexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.norbevan.ppdukraineexam.controller.LocalPropertyController;
import com.norbevan.ppdukraineexam.controller.SyncDataController;
import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** J6 buying the PRO account, J7 the PRO offers from settings, a locked section and a locked question. */
@RunWith(RobolectricTestRunner.class)
public class ProAccountTest {

    @After
    public void noPurchase() {
        BillingClient.setTestPurchase(null, null);
        SyncDataController.getInstance().clear();
    }

    /** Presses the offer dialog's buy button; true when the purchase flow started for that offer. */
    private static boolean buy(String offerLayout) {
        // Takes the most recent dialog, so the click that opened the offer must come right before
        // this call; if that dialog is not showing, the test fails here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clears the log first so only lines written after this click are matched, not those of an
        // earlier buy.
        ShadowLog.clear();
        dialog.findViewById(R.id.yesButton).performClick();
        AppHost.settle();
        // Needs one Analytics line holding both action=BUY and label= plus the layout name; for
        // example, buy("activate_pro_account_2_layout") needs a line containing
        // label=activate_pro_account_2_layout.
        return ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(l -> l.msg.contains("action=BUY") && l.msg.contains("label=" + offerLayout));
    }

    /**
     * Reads the account type label through the current MainActivity, so the settings view holding
     * accountTypeLabel must be inflated in it.
     */
    private static String label() {
        return ((TextView) MainActivity.getInstance().findViewById(R.id.accountTypeLabel)).getText().toString();
    }

    @Test
    public void offersStartThePurchaseButUnpaidTheAppStaysFree() {
        MainActivity activity = AppHost.startHome();
        AppHost.giveQuestions(1, 8, 5);
        AppHost.openSettings().findViewById(R.id.accountTypeButton).performClick();
        // With no test purchase set, the account button's offer starts the flow, yet the app stays
        // FREE and shows no toast.
        assertTrue(buy("activate_pro_account_2_layout"));
        assertFalse(activity.isProAccount());
        assertEquals("FREE", label());
        assertNull(ShadowToast.getLatestToast());

        activity.setState(ViewStateEnum.EDUCATION);
        AppHost.settle();
        activity.findViewById(R.id.questionOnSectionsButton).performClick();
        // Waits for the SECTIONS state before the list is read.
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.SECTIONS);
        AppHost.settle();
        ListView sections = activity.findViewById(R.id.sectionsListView);
        // Builds the first row from the adapter directly, so it exists whether or not the ListView
        // has laid it out.
        View row = sections.getAdapter().getView(0, null, sections);
        row.findViewById(R.id.proButton).performClick();
        // The row's PRO button must open offer layout 0.
        assertTrue(buy("activate_pro_account_0_layout"));

        row.findViewById(R.id.mainContainer).performClick();
        // Waits for LEARN_SECTION and for the question number strip to hold five children; the
        // fifth is then clicked and must open offer layout 1.
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.LEARN_SECTION
                && activity.findViewById(R.id.examinViewQuestionNumbers) != null
                && ((ViewGroup) activity.findViewById(R.id.examinViewQuestionNumbers)).getChildCount() == 5);
        ((ViewGroup) activity.findViewById(R.id.examinViewQuestionNumbers)).getChildAt(4).performClick();
        assertTrue(buy("activate_pro_account_1_layout"));
        assertFalse(activity.isProAccount());
    }

    @Test
    public void aPurchaseMakesTheAppProWithAnEndDate() {
        MainActivity activity = AppHost.startHome();
        // Makes the next purchase complete as a subscription with this SKU.
        BillingClient.setTestPurchase(BillingClient.SkuType.SUBS, "pro_account_test_subs");
        AppHost.openSettings().findViewById(R.id.accountTypeButton).performClick();
        assertTrue(buy("activate_pro_account_2_layout"));
        assertTrue(activity.isProAccount());
        assertEquals("PRO", label());
        // The stored token is "test-token-" followed by the SKU given to setTestPurchase.
        assertEquals("test-token-pro_account_test_subs",
                new LocalPropertyController().getGoogleSubscriptionThreeMothsPurchaseToken());

        // Once the app is PRO, the account button shows a dialog with an end date and no buy
        // button.
        activity.findViewById(R.id.accountTypeButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar end = Calendar.getInstance();
        // The expected end is three months after today. Calendar.add keeps the day of the month
        // unless the target month is shorter, in which case it takes that month's last day.
        end.add(Calendar.MONTH, 3);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).format(end.getTime()),
                ((TextView) dialog.findViewById(R.id.proAccountEndDateTextView)).getText().toString());
        assertNull(dialog.findViewById(R.id.yesButton));
    }
}
