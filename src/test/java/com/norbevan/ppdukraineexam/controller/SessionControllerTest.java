/*
 * Checks SessionController.checkSessionValid. A null message or an unrelated one counts as valid
 * and leaves the logged-in user, the screen and the relogin flag untouched. "device id mismatch"
 * returns false, logs the user out and shows the relogin explanation on the login screen.
 */
package com.norbevan.ppdukraineexam.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.norbevan.ppdukraineexam.AppHost;
import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionControllerTest {

    @Test
    public void onlyADeviceMismatchEndsTheSession() {
        MainActivity activity = AppHost.startHome();
        AppHost.logIn("session-check@example.com", "secret1");
        // Captured so the test can prove later that a valid check caused no navigation.
        ViewStateEnum state = AppHost.state();
        SessionController session = new SessionController();

        assertTrue(session.checkSessionValid(null));
        assertTrue(session.checkSessionValid("check internet connection"));
        // settle runs any posted work, so a stray logout or screen change would show up in the
        // asserts below.
        AppHost.settle();
        assertTrue(DataControllerHelper.getUser().isAuthorized());
        assertEquals(state, AppHost.state());
        assertFalse(activity.isHasCommunicationValue(MainActivity.IS_RELOGIN_NEEDED_KEY));

        assertFalse(session.checkSessionValid("device id mismatch"));
        // Waits for both the LOGIN state and the inflated login layout, because the error view can
        // only be found once that layout exists.
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.LOGIN && activity.findViewById(R.id.loginTextView) != null);
        assertFalse(DataControllerHelper.getUser().isAuthorized());
        TextView error = activity.findViewById(R.id.errorTextView);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.relogin_explanation), error.getText().toString());
    }
}
