/*
 * Runs the login flows end to end against the stub ApiServer: e-mail login with its field checks
 * and server errors, the resend-activation link, Facebook and Google sign-in, password restore by
 * mailed code, password change while logged in, and logout. Every helper reads the shared activity
 * field, which openLoginFromProfile or startHome assigns, so each test sets it first. Helpers type
 * into fields of the current screen found through AppHost.screenView, click, and then block in
 * AppHost.runUntil until the loader hides or the wanted fragment is in content_frame. Screens
 * change only after these waits, so assertions must follow them.
 */
package com.norbevan.ppdukraineexam.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norbevan.ppdukraineexam.AppHost;
import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.stubs.server.ApiServer;
import com.norbevan.ppdukraineexam.view.PersonalDataViewFragment;
import com.norbevan.ppdukraineexam.view.registration.Registration2ViewFragment;
import com.norbevan.ppdukraineexam.web.WebManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J36 log in (e-mail, Facebook, Google), J40 resend activation, J41 restore and J42 change the password, J43 log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Activity under test; it must be assigned before v() or reach() runs.
     */
    private MainActivity activity;

    @Test
    public void emailLoginShowsEachErrorAndResendsActivation() throws Exception {
        openLoginFromProfile();
        // An empty e-mail shows only the e-mail check. An empty password then shows the password
        // check and sets the e-mail check back to INVISIBLE, so both checks are reset on every
        // attempt.
        logIn("", "x");
        assertEquals(View.VISIBLE, v(R.id.checkEmailTextView).getVisibility());
        logIn("login-a@example.com", "");
        assertEquals(View.VISIBLE, v(R.id.checkPasswordTextView).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.checkEmailTextView).getVisibility());

        // An unknown address and a wrong password for a known one produce the same message.
        logIn("login-nobody@example.com", "secret1");
        assertError(R.string.wrong_email_or_password);
        AppHost.registerActivated("login-a@example.com", "secret1");
        logIn("login-a@example.com", "wrong1");
        assertError(R.string.wrong_email_or_password);

        // Registering directly through WebManager creates the account without activating it. The
        // key the stub recorded is kept for comparison after the resend.
        register("login-new@example.com", "secret1");
        String key = ApiServer.lastActivationKey("login-new@example.com");
        logIn("login-new@example.com", "secret1");
        assertError(R.string.email_not_activated);
        TextView error = v(R.id.errorTextView);
        // The not-activated error carries exactly one clickable span. Clicking it hides the error
        // and shows a dialog, which the close icon dismisses.
        ClickableSpan[] links = ((Spanned) error.getText()).getSpans(0, error.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(error);
        AppHost.runUntil(() -> error.getVisibility() == View.GONE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.closeImageView).performClick();
        assertFalse(dialog.isShowing());
        // After the resend, the last activation key recorded for the address is still the one from
        // registration.
        assertEquals(key, ApiServer.lastActivationKey("login-new@example.com"));

        // A successful login leaves LOGIN for WELCOME and stores the authorized user with that
        // e-mail.
        logIn("login-a@example.com", "secret1");
        AppHost.runUntil(() -> AppHost.state() != ViewStateEnum.LOGIN);
        assertEquals(ViewStateEnum.WELCOME, AppHost.state());
        assertTrue(DataControllerHelper.getUser().isAuthorized());
        assertEquals("login-a@example.com", DataControllerHelper.getUser().getEmail());
    }

    @Test
    public void facebookAndGoogleSignIn() {
        openLoginFromProfile();
        // A Facebook account the server does not know goes to the second registration step. That
        // step is prefilled with the e-mail, a generated 10-character password and the account
        // name in the fio field.
        LoginManager.setTestAccount("login-fb@example.com", "fb1", "Fb User");
        v(R.id.facebookSignInButtonView).performClick();
        reach(Registration2ViewFragment.class);
        assertEquals("login-fb@example.com", activity.getRegistrationData().getEmail());
        assertEquals(10, activity.getRegistrationData().getPassword().length());
        assertEquals("Fb User", ((TextView) v(R.id.fioEditText)).getText().toString());

        // setState returns to the login screen, and reach blocks until it is actually showing.
        activity.setState(ViewStateEnum.LOGIN);
        reach(LoginViewFragment.class);
        // No Google test account has been set yet in this test; delivering a result then leaves
        // the screen on LOGIN with the error hidden.
        v(R.id.googleSignInButtonView).performClick();
        deliverSignInResult();
        AppHost.settle();
        assertEquals(ViewStateEnum.LOGIN, AppHost.state());
        assertEquals(View.INVISIBLE, v(R.id.errorTextView).getVisibility());

        // A Google account the server does not know opens registration, with the Google display
        // name in the fio field.
        GoogleSignIn.setTestAccount("login-g-new@example.com", "g2", "G New");
        v(R.id.googleSignInButtonView).performClick();
        deliverSignInResult();
        reach(Registration2ViewFragment.class);
        assertEquals("G New", ((TextView) v(R.id.fioEditText)).getText().toString());
        activity.setState(ViewStateEnum.LOGIN);
        reach(LoginViewFragment.class);

        // For a known, activated account, Google sign-in logs in directly and stores the password
        // as "g:" plus the account id, so "g1" becomes "g:g1".
        AppHost.registerActivated("login-g@example.com", "secret1");
        GoogleSignIn.setTestAccount("login-g@example.com", "g1", "G User");
        v(R.id.googleSignInButtonView).performClick();
        deliverSignInResult();
        AppHost.runUntil(() -> AppHost.state() != ViewStateEnum.LOGIN);
        assertEquals("login-g@example.com", DataControllerHelper.getUser().getEmail());
        assertEquals("g:g1", DataControllerHelper.getUser().getPassword());
        assertTrue(DataControllerHelper.getUser().isAuthorized());
    }

    @Test
    public void restoreForgottenPasswordWithMailedCode() {
        String email = "login-restore@example.com";
        AppHost.registerActivated(email, "secret1");
        openLoginFromProfile();
        v(R.id.restorePasswordTextView).performClick();
        reach(RestorePasswordViewFragment.class);
        // Clicking with the e-mail field empty shows the e-mail check and stays on the restore
        // screen.
        v(R.id.restorePasswordTextView).performClick();
        assertEquals(View.VISIBLE, v(R.id.checkEmailTextView).getVisibility());
        ((TextView) v(R.id.emailEditText)).setText(email);
        v(R.id.restorePasswordTextView).performClick();
        reach(ChangePasswordUsingCodeViewFragment.class);
        // The stub server records the code it mailed, and the test reads it back.
        String code = ApiServer.lastResetCode(email);

        // A five-character password shows the length rule under the password field.
        changeWithCode(code, "short");
        assertEquals(activity.getString(R.string.password_length_rule),
                ((TextView) v(R.id.checkPasswordTextView)).getText().toString());
        // Picks a code that surely differs from the real one: "999999", or "000000" when the real
        // code is "999999".
        changeWithCode("999999".equals(code) ? "000000" : "999999", "newsecret");
        AppHost.runUntil(() -> v(R.id.errorTextView).getVisibility() == View.VISIBLE);
        assertError(R.string.wrong_code);
        // The right code returns to the login screen with a success dialog. After that the old
        // password fails and the new one logs in.
        changeWithCode(code, "newsecret");
        reach(LoginViewFragment.class);
        assertMessage(R.string.password_successful_changed);

        logIn(email, "secret1");
        assertError(R.string.wrong_email_or_password);
        logIn(email, "newsecret");
        AppHost.runUntil(() -> AppHost.state() != ViewStateEnum.LOGIN);
        assertTrue(DataControllerHelper.getUser().isAuthorized());
    }

    @Test
    public void changePasswordWhileLoggedInThenLogOut() {
        String email = "login-change@example.com";
        activity = AppHost.startHome();
        // Logs the user in before opening the profile tab, so the profile shows the personal data
        // button instead of the login link.
        AppHost.logIn(email, "secret1");
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.profile);
        AppHost.runUntil(() -> v(R.id.personalDataButton) != null);
        v(R.id.personalDataButton).performClick();
        reach(PersonalDataViewFragment.class);
        // Waits until the click listener is attached, because performClick does nothing on a view
        // without one.
        AppHost.runUntil(() -> v(R.id.changePasswordTextView).hasOnClickListeners());
        v(R.id.changePasswordTextView).performClick();
        reach(ChangePasswordViewFragment.class);

        // The confirmation differs only in the case of its last letter, and this is reported as a
        // mismatch.
        changePassword("secret1", "newsecret", "newsecreT");
        assertEquals(activity.getString(R.string.passwords_must_be_equals),
                ((TextView) v(R.id.checkConfirmPasswordTextView)).getText().toString());
        // A wrong old password shows the error but keeps the user authorized and on
        // CHANGE_PASSWORD.
        changePassword("wrong1", "newsecret", "newsecret");
        AppHost.runUntil(() -> v(R.id.errorTextView).getVisibility() == View.VISIBLE);
        assertError(R.string.wrong_email_or_password);
        assertEquals(ViewStateEnum.CHANGE_PASSWORD, AppHost.state());
        assertTrue(DataControllerHelper.getUser().isAuthorized());
        // A successful change logs the user out and returns to the login screen with a success
        // message.
        changePassword("secret1", "newsecret", "newsecret");
        reach(LoginViewFragment.class);
        assertMessage(R.string.password_successful_changed);
        assertFalse(DataControllerHelper.getUser().isAuthorized());

        logIn(email, "newsecret");
        AppHost.runUntil(() -> v(R.id.logoutTextView) != null);
        assertEquals(ViewStateEnum.PROFILE, AppHost.state());
        // In the logout dialog, No keeps the user authorized. Yes clears both the authorization
        // and the stored e-mail, and the profile then shows the login link.
        v(R.id.logoutTextView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.noButton).performClick();
        AppHost.settle();
        assertTrue(DataControllerHelper.getUser().isAuthorized());
        v(R.id.logoutTextView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        AppHost.runUntil(() -> v(R.id.loginTextView) != null);
        assertEquals(ViewStateEnum.PROFILE, AppHost.state());
        assertNull(v(R.id.logoutTextView));
        assertFalse(DataControllerHelper.getUser().isAuthorized());
        assertNull(DataControllerHelper.getUser().getEmail());
    }

    /**
     * Starts at home, opens the profile tab, waits for its login link and follows it to the login
     * screen; it also assigns activity.
     */
    private void openLoginFromProfile() {
        activity = AppHost.startHome();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.profile);
        AppHost.runUntil(() -> v(R.id.loginTextView) != null);
        v(R.id.loginTextView).performClick();
        reach(LoginViewFragment.class);
    }

    /**
     * Fills both fields and clicks login, then waits until the loader is gone or hidden; the null
     * case covers a screen change that removes the loader. It does not wait for the resulting
     * state, so callers wait for that themselves.
     */
    private void logIn(String email, String password) {
        ((TextView) v(R.id.emailEditText)).setText(email);
        ((TextView) v(R.id.passwordEditText)).setText(password);
        v(R.id.loginTextView).performClick();
        AppHost.runUntil(() -> v(R.id.loaderContainer) == null
                || v(R.id.loaderContainer).getVisibility() != View.VISIBLE);
    }

    /**
     * Casts to whatever view type the caller expects. Callers rely on it returning null when the
     * id is not on the current screen.
     */
    private <T extends View> T v(int id) {
        return AppHost.screenView(activity, id);
    }

    /**
     * Blocks until content_frame holds the given screen and that screen's error view exists.
     */
    private void reach(Class<? extends Fragment> screen) {
        AppHost.runUntil(() -> screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                && v(R.id.errorTextView) != null);
    }

    /**
     * Completes the sign-in started by the last button click: it takes the recorded
     * startActivityForResult request and returns RESULT_OK with an empty intent. Each call
     * consumes one recorded request.
     */
    private void deliverSignInResult() {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
    }

    private void changeWithCode(String code, String password) {
        ((TextView) v(R.id.codeEditText)).setText(code);
        ((TextView) v(R.id.passwordEditText)).setText(password);
        v(R.id.changePasswordTextView).performClick();
    }

    private void changePassword(String old, String password, String confirm) {
        ((TextView) v(R.id.oldPasswordEditText)).setText(old);
        ((TextView) v(R.id.newPasswordEditText)).setText(password);
        ((TextView) v(R.id.confirmPasswordEditText)).setText(confirm);
        v(R.id.changePasswordTextView).performClick();
    }

    /**
     * Registers synchronously through execute() and leaves the account unactivated.
     */
    private void register(String email, String password) throws Exception {
        User user = new User();
        user.setEmail(email);
        user.setPassword(password);
        user.setFio("Test");
        user.setCityId(19);
        WebManager.getInstance().registerUser(user).execute();
    }

    private void assertError(int textId) {
        TextView error = v(R.id.errorTextView);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(textId), error.getText().toString());
    }

    /**
     * Checks that the newest dialog is showing, has the given message and offers a yes button.
     */
    private void assertMessage(int textId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(textId),
                ((TextView) dialog.findViewById(R.id.messageTextView)).getText().toString());
        assertNotNull(dialog.findViewById(R.id.yesButton));
    }
}
