/*
 * Checks the users rating screen against the stub server. Twelve activated users of one test city
 * get increasing first-ticket scores, and a logged-in rater gets a far larger one. The test then
 * filters the list by region, toggles the top count, switches the period and opens the
 * not-in-rating dialog. Setup uses synchronous WebManager calls made before the rating tab opens,
 * so the list loads the seeded data. name() and assertPeriodShown read what the user sees on the
 * ByRatingInnerViewFragment page.
 */
package com.norbevan.ppdukraineexam.view.rating;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norbevan.ppdukraineexam.AppHost;
import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;
import com.norbevan.ppdukraineexam.model.Region;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.model.statistics.UserStatistics;
import com.norbevan.ppdukraineexam.stubs.server.ApiServer;
import com.norbevan.ppdukraineexam.web.WebManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J53 users rating. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    /**
     * The test relies on CITY lying in REGION: filtering by REGION must leave exactly the twelve
     * seeded users.
     */
    private static final int REGION = 12, CITY = 30;

    /** An activated user of the rating's test region with 2 * firstTicketsRight points. */
    private static void ranked(String email, int firstTicketsRight) throws Exception {
        User user = new User();
        user.setEmail(email);
        user.setPassword("secret1");
        user.setFio(email);
        user.setCityId(CITY);
        WebManager.getInstance().registerUser(user).execute();
        // Activation returns the user, whose id is needed for the statistics update; "setup" is
        // passed where the rater's call passes its device id.
        int id = WebManager.getInstance().activateUser(ApiServer.lastActivationKey(email), "setup").execute().body().getId();
        WebManager.getInstance().updateUserStatistics(id, "setup", false,
                new UserStatistics("{\"tfir\":" + firstTicketsRight + "}")).execute();
    }

    private static String name(RecyclerView list, int position) {
        // Scrolls first so the row is bound, because findViewHolderForAdapterPosition returns null
        // for rows without a bound holder.
        list.scrollToPosition(position);
        AppHost.settle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.nameTextView))
                .getText().toString();
    }

    /** The period texts the user sees: the checked segment and the period label, where shown. */
    private static void assertPeriodShown(View page, int text) {
        String expected = page.getContext().getString(text);
        RadioButton month = page.findViewById(R.id.monthButton);
        if (page.findViewById(R.id.rangeSegment).getVisibility() == View.VISIBLE) {
            // The checked segment is month when month is checked, and otherwise the all-time
            // button.
            assertEquals(expected, (month.isChecked() ? month : (TextView) page.findViewById(R.id.allTimeButton)).getText().toString());
        }
        TextView label = page.findViewById(R.id.byPeriodFilterTextView);
        if (label.getVisibility() == View.VISIBLE) {
            assertEquals(expected, label.getText().toString());
        }
    }

    @Test
    public void ratingFiltersByRegionPeriodAndTopCount() throws Exception {
        AppHost.startHome();
        // User n gets 2n points, so ranked12 leads with 24 and ranked1 comes last with 2.
        for (int n = 1; n <= 12; n++) {
            ranked("ranked" + n + "@example.com", n);
        }
        AppHost.logIn("rater@example.com", "secret1");
        User rater = DataControllerHelper.getUser();
        // The rater gets 1000 points but is not expected in the regional list, which holds only
        // the twelve seeded users.
        WebManager.getInstance().updateUserStatistics(rater.getId(), rater.getDeviceId(), false,
                new UserStatistics("{\"tfir\":1000}")).execute();
        MainActivity activity = MainActivity.getInstance();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.top_result);
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.RATING);
        AppHost.settle();
        // The count shown must equal the total reported by the server's users count.
        assertEquals(String.valueOf(WebManager.getInstance().getUsersCount().execute().body().getTotal()),
                ((TextView) activity.findViewById(R.id.inRatingCountTextView)).getText().toString());

        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        View page = null;
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof ByRatingInnerViewFragment) {
                page = f.getView();
            }
        }
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // At least 13 rows means the unfiltered list holds the twelve seeded users plus the rater.
        AppHost.runUntil(() -> list.getAdapter().getItemCount() >= 13);
        Spinner regions = page.findViewById(R.id.regionSpinner);
        // The region is chosen by id rather than by position, since the spinner's order comes from
        // the server.
        for (int i = 0; i < regions.getCount(); i++) {
            if (((Region) regions.getItemAtPosition(i)).getId() == REGION) {
                regions.setSelection(i);
            }
        }
        AppHost.runUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("ranked12@example.com", name(list, 0));
        assertEquals("ranked1@example.com", name(list, 11));

        View count = page.findViewById(R.id.countFilterContainer);
        // The first click cuts the list to the top 10 and relabels the filter to offer the top
        // 100; the second click restores all 12.
        count.performClick();
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.show_top_100), ((TextView) page.findViewById(R.id.countFilterTextView)).getText());
        count.performClick();
        assertEquals(12, list.getAdapter().getItemCount());

        // The month period is what the page shows first.
        assertPeriodShown(page, R.string.month_filter);
        page.findViewById(R.id.allTimeButton).performClick();
        AppHost.settle();
        assertPeriodShown(page, R.string.all_time_filter);
        assertEquals(12, list.getAdapter().getItemCount());
        // Spinner position 0 brings back the unfiltered list, again with at least 13 rows.
        regions.setSelection(0);
        AppHost.runUntil(() -> list.getAdapter().getItemCount() >= 13);

        // The not-in-rating description opens a dialog with its explanatory text.
        page.findViewById(R.id.notExistInRatingDescriptionContainer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dlg_not_in_rating_description),
                ((TextView) dialog.findViewById(R.id.messageTextView)).getText().toString());
    }
}
