/*
 * Drives the app under Robolectric through AppHost to check startup, the bottom tabs and the exit
 * prompt. Each test starts from AppHost.startHome, acts on real views or AppHost helpers, and then
 * waits with settle or runUntil so that queued main-looper work has finished before the asserts.
 * State is read through AppHost.state and DataControllerHelper.getUser, and the relaunch test also
 * writes the saved user between launches.
 */
package com.norbevan.ppdukraineexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;
import com.norbevan.ppdukraineexam.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J1 start, J3 the bottom tabs, J4 leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchGoesThroughSplashToHome() {
        // A fresh start ends with the bottom bar visible, the tests tab selected and a user who is
        // not authorized.
        MainActivity activity = AppHost.startHome();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertEquals(View.VISIBLE, navigation.getVisibility());
        assertEquals(R.id.tests, navigation.getSelectedItemId());
        assertFalse(DataControllerHelper.getUser().isAuthorized());
    }

    @Test
    public void relaunchLogsInAgainOrAsksForLoginOnAnotherDevice() {
        AppHost.startHome();
        AppHost.logIn("relaunch@example.com", "secret1");
        assertTrue(DataControllerHelper.getUser().isAuthorized());

        // A relaunch with the same stored device id ends on the education screen and stays
        // authorized. runUntil is needed because the start path only completes after queued work
        // runs.
        AppHost.launch(null);
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.EDUCATION);
        assertTrue(DataControllerHelper.getUser().isAuthorized());

        User user = DataControllerHelper.getUser();
        // Changing the saved device id makes the next launch's session check fail, so the app goes
        // to login and drops authorization.
        user.setDeviceId("another-device");
        DataControllerHelper.saveUser(user);
        AppHost.launch(null);
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.LOGIN);
        assertFalse(DataControllerHelper.getUser().isAuthorized());
    }

    @Test
    public void bottomTabsSwitchScreensAndLibraryShowsNewApps() {
        MainActivity activity = AppHost.startHome();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // items and states are parallel arrays, so index i pairs a menu item with the screen state
        // it must produce. The loop ends back on the tests tab.
        int[] items = {R.id.profile, R.id.library, R.id.top_result, R.id.tests};
        ViewStateEnum[] states = {ViewStateEnum.PROFILE, ViewStateEnum.LIBRARY, ViewStateEnum.RATING,
                ViewStateEnum.EDUCATION};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            AppHost.settle();
            assertEquals(states[i], AppHost.state());
        }
        // After all the tab switches, the library badge is still shown and its count reads 5.
        assertTrue(navigation.getBadge(R.id.library).isVisible());
        assertEquals(5, navigation.getBadge(R.id.library).getNumber());
    }

    @Test
    public void backOnHomeAsksBeforeLeaving() {
        MainActivity activity = AppHost.startHome();
        // The first back press on home opens a confirm dialog. No keeps the activity open; a
        // second back press followed by Yes finishes it. settle lets each click's effects run
        // before isFinishing is read.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.noButton).performClick();
        AppHost.settle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        AppHost.settle();
        assertTrue(activity.isFinishing());
    }
}
