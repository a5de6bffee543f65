/*
 * Robolectric tests of the profile screen and the screens it opens: achievements, statistics, my
 * comments, my group and a group student's details. Each test starts the app through AppHost, logs
 * a user in and seeds the server with WebManager calls run synchronously through execute(). It
 * then navigates with profile() and open() and checks the bound views. Every helper reads views
 * through MainActivity.getInstance(), so it always acts on the current activity. Navigation waits
 * until AppHost.state() reaches the expected ViewStateEnum before any view is looked up.
 */
package com.norbevan.ppdukraineexam.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norbevan.ppdukraineexam.AppHost;
import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.model.achievements.AchievementStatusEnum;
import com.norbevan.ppdukraineexam.model.statistics.UserStatistics;
import com.norbevan.ppdukraineexam.view.comments.MyCommentsAdapter;
import com.norbevan.ppdukraineexam.web.WebManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** J46 achievements, J47 my statistics, J48 my comments, J49 my group, J50 a student's details. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Selects the profile tab and waits for two things: the PROFILE state and the myGroupButton
     * existing. The state can be PROFILE before the profile layout is in place, so waiting on the
     * state alone would let callers find null views.
     */
    private static MainActivity profile() {
        MainActivity activity = MainActivity.getInstance();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.profile);
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.PROFILE && activity.findViewById(R.id.myGroupButton) != null);
        return activity;
    }

    /**
     * Clicks a profile button, waits for the target state, then settles so the new screen's views
     * exist before the caller looks them up.
     */
    private static void open(int button, ViewStateEnum state) {
        MainActivity.getInstance().findViewById(button).performClick();
        AppHost.runUntil(() -> AppHost.state() == state);
        AppHost.settle();
    }

    /**
     * The cast is unchecked. A missing id fails the test with a NullPointerException, and a
     * non-TextView id fails it with a ClassCastException.
     */
    private static String text(int id) {
        return ((TextView) MainActivity.getInstance().findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the text of the message dialog it shows, closing it. */
    private static String message(View view) {
        view.performClick();
        // getLatestDialog returns the most recently created dialog, and the assertion confirms
        // that this dialog is the one showing after the click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.messageTextView)).getText().toString();
        // Dismissing the dialog leaves the screen free for the next click when message() is called
        // in a loop.
        dialog.dismiss();
        return text;
    }

    private static String string(int id) {
        return MainActivity.getInstance().getString(id);
    }

    @Test
    public void achievementsMarkNewOnesWatchedAndCount() throws Exception {
        AppHost.startHome();
        AppHost.logIn("achiever@example.com", "secret1");
        User user = DataControllerHelper.getUser();
        // Seeds one achievement entry as key:status with status 0 before the profile opens. The
        // later assertions show that viewing the screen turns it into status 1 on the server and
        // WATCHED locally.
        WebManager.getInstance().updateAchievementStatistics(user.getId(), user.getDeviceId(), "run-exam-10:0").execute();
        profile();
        open(R.id.achievementsButton, ViewStateEnum.ACHIEVEMENTS);
        MainActivity activity = MainActivity.getInstance();
        // The done-count label becoming visible is the signal that the list has been filled, so
        // the assertions run only after that.
        AppHost.runUntil(() -> activity.findViewById(R.id.doneAchievementsStatTextView).getVisibility() == View.VISIBLE);
        // "1/20" means one achievement counted as done out of the 20 items the adapter holds, as
        // the next line checks.
        assertEquals("1/20", text(R.id.doneAchievementsStatTextView));
        assertEquals(20, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(AchievementStatusEnum.WATCHED, DataControllerHelper.getAchievementStatusMap().get("run-exam-10"));
        assertEquals("run-exam-10:1", WebManager.getInstance().getAchievementStatistics(user.getId(), user.getDeviceId())
                .execute().body().getResult());

        activity.onBackPressed();
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.PROFILE);
        AppHost.settle();
        assertEquals("1", text(R.id.newAchievementsCountTextView));
    }

    @Test
    public void statisticsShowTheServerTotalsAndExplainThem() throws Exception {
        AppHost.startHome();
        AppHost.logIn("statistician@example.com", "secret1");
        User user = DataControllerHelper.getUser();
        // The JSON fields map to the asserted labels: ea 4 is attempts, sea 3 is successful
        // attempts, seawe 1 is error-free attempts, and btep 95 is best time. 95 seconds is
        // formatted as 00:01:35.
        WebManager.getInstance().updateUserStatistics(user.getId(), user.getDeviceId(), false,
                new UserStatistics("{\"ea\":4,\"sea\":3,\"seawe\":1,\"btep\":95,\"tfir\":2}")).execute();
        profile();
        open(R.id.statisticsButton, ViewStateEnum.STATISTICS);
        MainActivity activity = MainActivity.getInstance();
        // The loader becoming GONE marks that the server response has been bound to the labels.
        AppHost.runUntil(() -> activity.findViewById(R.id.loaderContainer).getVisibility() == View.GONE);
        assertEquals("4", text(R.id.attemptsPassingExamTextView));
        assertEquals("3", text(R.id.successfulAttemptsTextView));
        assertEquals("1", text(R.id.attemptsWithoutErrorsTextView));
        assertEquals("4", text(R.id.ratingTextView));
        assertEquals("00:01:35", text(R.id.bestTimeTextView));
        // Parallel arrays: details[i] is a clickable label and texts[i] is the string resource its
        // popup must show, so both arrays need the same length and order.
        int[] details = {R.id.academicPerformanceScoreDetailsTextView, R.id.ratingDetailsTextView,
                R.id.averageExamScoreDetailsTextView, R.id.overallProgressDetailsTextView};
        int[] texts = {R.string.academic_performance_score_details, R.string.rating_details,
                R.string.average_exam_score_details, R.string.overall_progress_details};
        for (int i = 0; i < details.length; i++) {
            assertEquals(string(texts[i]), message(activity.findViewById(details[i])));
        }
    }

    /**
     * Depth-first walk that adds every RecyclerView under view to found. It does not descend into
     * a RecyclerView it has found, so lists nested inside rows are not collected. It returns the
     * same list it was given.
     */
    private static List<RecyclerView> lists(View view, List<RecyclerView> found) {
        if (view instanceof RecyclerView) {
            found.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Collects the comment ids a list holds and asserts they are all distinct. If a page were
     * appended twice, the count would exceed the set size and the test would fail.
     */
    private static Set<Integer> ids(RecyclerView list) {
        MyCommentsAdapter adapter = (MyCommentsAdapter) list.getAdapter();
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getItem(i).getId());
        }
        assertEquals("no repeats", adapter.getItemCount(), ids.size());
        return ids;
    }

    @Test
    public void myCommentsShowTheSummaryAndLoadMorePagesOnScroll() throws Exception {
        AppHost.startHome();
        AppHost.logIn("commentator@example.com", "secret1");
        User user = DataControllerHelper.getUser();
        File image = AppHost.png(400, 0);
        // Twelve comments are posted and only the twelfth carries an image. With ten items per
        // page, as asserted below, this gives one full page plus two more items that load on
        // scroll.
        for (int n = 1; n <= 12; n++) {
            WebManager.getInstance().addComment(user.getId(), user.getDeviceId(), "comment " + n, 0, 100 + n,
                    n == 12 ? new String[]{image.getPath()} : null).execute();
        }
        profile();
        open(R.id.myCommentsButton, ViewStateEnum.MY_COMMENTS);
        MainActivity activity = MainActivity.getInstance();
        AppHost.runUntil(() -> activity.findViewById(R.id.mainContainer).getVisibility() == View.VISIBLE);
        // The summary counts all twelve comments. The rating is 0 because none of them was rated.
        assertEquals("12", text(R.id.commentsCountTextView));
        assertEquals("0", text(R.id.commentatorRatingTextView));
        assertEquals(string(R.string.commentator_rating_details), message(activity.findViewById(R.id.commentatorRatingDetailsTextView)));

        // The pager holds two lists. The loop below checks that both paginate the same way.
        List<RecyclerView> lists = lists(activity.findViewById(R.id.viewPager), new ArrayList<>());
        assertEquals(2, lists.size());
        // the newest comment, first by date, shows its image from the server
        AppHost.runUntil(() -> lists.get(0).getChildCount() > 0);
        // The first row is comment 12, the only one posted with an image, so its images container
        // must gain one loaded ImageView.
        ViewGroup images = lists.get(0).getChildAt(0).findViewById(R.id.imagesContainer);
        AppHost.runUntil(() -> images.getChildCount() == 1 && ((ImageView) images.getChildAt(0)).getDrawable() != null);
        for (RecyclerView list : lists) {
            // Each list first shows 10 items. Scrolling to position 9 and then 5000 pixels further
            // asks for the next page, which brings the list to 12 items with no repeated ids.
            AppHost.runUntil(() -> list.getAdapter().getItemCount() == 10);
            assertEquals(10, ids(list).size());
            list.scrollToPosition(9);
            list.scrollBy(0, 5000);
            AppHost.runUntil(() -> list.getAdapter().getItemCount() == 12);
            assertEquals(12, ids(list).size());
        }
    }

    @Test
    public void myGroupIsClosedToGuestsAndUsersWithoutAGroup() {
        // As a guest, My group shows a confirmation dialog, and its yes button leads to LOGIN.
        AppHost.startHome();
        MainActivity activity = profile();
        activity.findViewById(R.id.myGroupButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yesButton).performClick();
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.LOGIN);

        // A logged-in user without a group gets the how-to-join message instead, and the screen
        // stays on PROFILE.
        AppHost.logIn("loner@example.com", "secret1");
        profile();
        assertEquals(string(R.string.how_to_get_into_group_description), message(activity.findViewById(R.id.myGroupButton)));
        assertEquals(ViewStateEnum.PROFILE, AppHost.state());
    }

    @Test
    public void myGroupShowsItsStudentsTheirDetailsAndLetsTheUserLeave() throws Exception {
        AppHost.startHome();
        // Registers a classmate, logs in on device "setup" only to get the classmate's id, and
        // stores ea 5 and sea 4, which the details screen shows later.
        AppHost.registerActivated("student2@example.com", "secret2");
        int classmate = WebManager.getInstance().loginUser("student2@example.com", "secret2", "setup", false, false)
                .execute().body().getId();
        WebManager.getInstance().updateUserStatistics(classmate, "setup", false,
                new UserStatistics("{\"ea\":5,\"sea\":4}")).execute();
        AppHost.logIn("student@example.com", "secret1");
        // The main test user is expected to already belong to a group on the server.
        assertTrue(DataControllerHelper.getUser().isHasGroup());
        // Gives the logged-in user an avatar image. The user's row therefore loads a picture,
        // while the classmate's row shows avatar_achievement.
        WebManager.getInstance().updateUserPersonalData(DataControllerHelper.getUser(), AppHost.png(100, 0).getPath()).execute();
        MainActivity activity = profile();
        open(R.id.myGroupButton, ViewStateEnum.MY_GROUP);
        AppHost.runUntil(() -> activity.findViewById(R.id.exitFromGroupTextView).getVisibility() == View.VISIBLE);
        // Checks the group's name, teacher name and student count of 2, which matches the two
        // adapter rows.
        assertEquals("B-1", text(R.id.nameTextView));
        assertEquals("Іван Петренко", text(R.id.teacherNameTextView));
        assertEquals("2", text(R.id.teacherStudentCountTextView));
        RecyclerView students = activity.findViewById(R.id.studentsRecyclerView);
        assertEquals(2, students.getAdapter().getItemCount());
        View row = null;
        int plain = 0;
        // Scrolls to each of the two rows in turn so its holder is bound. It remembers the
        // classmate's row and position in plain, which makes 1 - plain the user's own row.
        for (int i = 0; i < 2; i++) {
            students.scrollToPosition(i);
            AppHost.settle();
            View r = students.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) r.findViewById(R.id.nameTextView)).getText().toString().equals("Test student2@example.com")) {
                row = r;
                plain = i;
            }
        }
        // the user's row, once its avatar has loaded, is bound again (as when recycled) to the classmate without one
        RecyclerView.ViewHolder recycled = students.findViewHolderForAdapterPosition(1 - plain);
        ImageView avatar = recycled.itemView.findViewById(R.id.avatarImageView);
        // Waits until the user's avatar has replaced avatar_achievement in that holder.
        AppHost.runUntil(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.avatar_achievement);
        // Rebinds the holder to the classmate's position. The image must fall back to
        // avatar_achievement rather than keep the loaded avatar.
        students.getAdapter().onBindViewHolder(recycled, plain);
        AppHost.settle();
        assertEquals(R.drawable.avatar_achievement, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // Opens the classmate's details. The 5 and 4 shown there are the ea and sea values stored
        // above.
        row.performClick();
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.MY_GROUP_STUDENT_DETAILS);
        AppHost.settle();
        assertEquals("Test student2@example.com", text(R.id.fioTextView));
        assertEquals("5", text(R.id.attemptsPassingExamTextView));
        assertEquals("4", text(R.id.successfulAttemptsTextView));
        int[] details = {R.id.academicPerformanceScoreDetailsTextView, R.id.overallProgressDetailsTextView,
                R.id.totalAnsweredQuestionCountDetailsTextView};
        int[] texts = {R.string.academic_performance_score_details, R.string.overall_progress_details,
                R.string.total_answered_question_count_details};
        for (int i = 0; i < details.length; i++) {
            assertEquals(string(texts[i]), message(activity.findViewById(details[i])));
        }

        activity.onBackPressed();
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.MY_GROUP);
        AppHost.settle();
        assertEquals("B-1", text(R.id.nameTextView));
        // Leaving the group after confirming returns to PROFILE with groupId 0, and My group then
        // gives the how-to-join message again.
        activity.findViewById(R.id.exitFromGroupTextView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.PROFILE);
        assertEquals(0, DataControllerHelper.getUser().getGroupId());
        AppHost.settle();
        assertEquals(string(R.string.how_to_get_into_group_description), message(activity.findViewById(R.id.myGroupButton)));
    }
}
