/*
 * Walks a new user through registration on MainActivity under Robolectric: the login screen, step
 * one (email, password, confirmation, agreement), step two (name, region, city), activation from
 * the key the stub server recorded, and the first login that passes the welcome screen. Each test
 * starts the home screen through AppHost, then moves forward by clicking views and waiting with
 * AppHost.runUntil or settle until the expected fragment or view state appears. The helpers all
 * read the shared activity field, so openStepOne must run before v, reach, fillStepOne or
 * assertHint are used, and the field must be reassigned whenever the app is relaunched.
 */
package com.norbevan.ppdukraineexam.view.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.norbevan.ppdukraineexam.AppHost;
import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.RegionsController;
import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;
import com.norbevan.ppdukraineexam.model.CityObject;
import com.norbevan.ppdukraineexam.stubs.server.ApiServer;
import com.norbevan.ppdukraineexam.view.login.LoginViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J37 registration step 1, J38 step 2, J2 activation from the mailed link, J39 welcome after the first login. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * The instance every helper looks views up in; openStepOne sets it, and after the activation
     * launch it is taken again from MainActivity.getInstance so lookups reach the newly launched
     * screen.
     */
    private MainActivity activity;

    @Test
    public void stepOneChecksEachFieldAndTakenEmail() {
        openStepOne();
        // Every field is wrong at once (malformed email, five- and four-character passwords,
        // unticked box), and all four hints show together, so the checks do not stop at the first
        // failure.
        fillStepOne("not-an-email", "12345", "1234", false);
        assertHint(R.id.checkEmailTextView, R.string.enter_email_in_correct_format);
        assertHint(R.id.checkPasswordTextView, R.string.password_length_rule);
        assertHint(R.id.checkConfirmPasswordTextView, R.string.password_length_rule);
        assertEquals(View.VISIBLE, v(R.id.checkAcceptAgreementsTextView).getVisibility());

        // Empty fields give the "enter ..." hints rather than the format or length hints, so
        // emptiness is checked before format.
        fillStepOne("", "", "", true);
        assertHint(R.id.checkEmailTextView, R.string.enter_email);
        assertHint(R.id.checkPasswordTextView, R.string.enter_password);
        assertHint(R.id.checkConfirmPasswordTextView, R.string.enter_confirm_password);

        // Valid fields with unequal passwords leave only the confirmation hint; the email and
        // agreement hints return to INVISIBLE, not GONE.
        fillStepOne("reg-new@example.com", "secret1", "secret2", true);
        assertHint(R.id.checkConfirmPasswordTextView, R.string.passwords_must_be_equals);
        assertEquals(View.INVISIBLE, v(R.id.checkEmailTextView).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.checkAcceptAgreementsTextView).getVisibility());

        // An activated account with this email on the stub server makes otherwise valid input
        // fail; settle lets the server round trip finish before checking that the screen stayed on
        // REGISTRATION1.
        AppHost.registerActivated("reg-taken@example.com", "secret1");
        fillStepOne("reg-taken@example.com", "secret1", "secret1", true);
        AppHost.settle();
        assertEquals(ViewStateEnum.REGISTRATION1, AppHost.state());
        assertHint(R.id.checkEmailTextView, R.string.email_already_exist);
    }

    @Test
    public void registerThenActivateFromTheMailedLink() {
        String email = "reg-full@example.com";
        openStepOne();
        fillStepOne(email, "secret1", "secret1", true);
        reach(Registration2ViewFragment.class);
        // Going back from step two to step one keeps the email typed earlier, and next then
        // returns to step two without retyping.
        activity.onBackPressed();
        reach(Registration1ViewFragment.class);
        assertEquals(email, ((TextView) v(R.id.emailEditText)).getText().toString());
        v(R.id.nextTextView).performClick();
        reach(Registration2ViewFragment.class);
        ((Spinner) v(R.id.regionSpinner)).setSelection(new RegionsController().getRegionListIndexOf(25));
        // Region 25 is chosen by its list index, and the wait holds until the city spinner has
        // more than one entry and entry 1 is city 43, which shows that the region's cities have
        // loaded.
        AppHost.runUntil(() -> ((Spinner) v(R.id.citySpinner)).getCount() > 1
                && ((CityObject) ((Spinner) v(R.id.citySpinner)).getItemAtPosition(1)).getId() == 43);

        // Submitting step two with no name and no city chosen shows both hints.
        v(R.id.registrationTextView).performClick();
        assertEquals(View.VISIBLE, v(R.id.checkFioTextView).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.checkCityTextView).getVisibility());

        ((TextView) v(R.id.fioEditText)).setText("Ivan Reg");
        Spinner city = v(R.id.citySpinner);
        city.setSelection(1);
        // The chosen city id is kept so it can be compared with the user stored after activation.
        int cityId = ((CityObject) city.getSelectedItem()).getId();
        v(R.id.registrationTextView).performClick();
        reach(LoginViewFragment.class);
        // Successful registration lands on the login screen with a notice dialog that
        // closeImageView dismisses.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.closeImageView).performClick();
        assertFalse(notice.isShowing());
        // The stub server keeps the activation key it would have mailed, and the user stays
        // unauthorized until that key is used.
        String key = ApiServer.lastActivationKey(email);
        assertNotNull(key);
        assertFalse(DataControllerHelper.getUser().isAuthorized());

        // The mailed link arrives as a VIEW intent whose activate query parameter carries the key;
        // the relaunch builds a new MainActivity, hence the reassignment.
        AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://pdd-site.example/?activate=" + key)));
        activity = MainActivity.getInstance();
        reach(LoginViewFragment.class);
        // Activation fills the stored user with the name and city entered in step two.
        assertEquals(cityId, DataControllerHelper.getUser().getCityId());
        assertEquals("Ivan Reg", DataControllerHelper.getUser().getFio());

        ((TextView) v(R.id.emailEditText)).setText(email);
        ((TextView) v(R.id.passwordEditText)).setText("secret1");
        // The first login after activation goes to WELCOME with the bottom navigation hidden;
        // continue then leads to EDUCATION with the user authorized.
        v(R.id.loginTextView).performClick();
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.WELCOME);
        assertEquals(View.GONE, activity.findViewById(R.id.navigation).getVisibility());
        v(R.id.continueButton).performClick();
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.EDUCATION);
        assertTrue(DataControllerHelper.getUser().isAuthorized());
        assertEquals(email, DataControllerHelper.getUser().getEmail());
    }

    @Test
    public void socialButtonsOnStepOneRegisterOrLogIn() {
        openStepOne();
        // The Facebook test account is not registered, so signing in carries its email into step
        // two and leaves the user logged out.
        LoginManager.setTestAccount("reg-fb@example.com", "fb7", "Fb Seven");
        v(R.id.facebookSignInButtonView).performClick();
        reach(Registration2ViewFragment.class);
        assertEquals("reg-fb@example.com", activity.getRegistrationData().getEmail());
        assertFalse(DataControllerHelper.getUser().isAuthorized());

        activity.onBackPressed();
        reach(Registration1ViewFragment.class);
        // This Google account is already activated, so signing in with it logs in and goes to
        // PROFILE instead of step two.
        AppHost.registerActivated("reg-g@example.com", "secret1");
        GoogleSignIn.setTestAccount("reg-g@example.com", "g7", "G Seven");
        v(R.id.googleSignInButtonView).performClick();
        // Google sign-in starts an activity for result; the test takes that request and answers it
        // with RESULT_OK and an empty intent.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.PROFILE);
        assertTrue(DataControllerHelper.getUser().isAuthorized());
        assertEquals("reg-g@example.com", DataControllerHelper.getUser().getEmail());
    }

    private void openStepOne() {
        // Forcing the LOGIN state makes every test start from the login screen, whatever screen
        // the home launch shows.
        activity = AppHost.startHome();
        activity.setState(ViewStateEnum.LOGIN);
        reach(LoginViewFragment.class);
        v(R.id.registrationTextView).performClick();
        reach(Registration1ViewFragment.class);
    }

    /**
     * All four inputs are set before next is clicked, and callers read the hints right after with
     * no wait, so validation on this step happens within the click.
     */
    private void fillStepOne(String email, String password, String confirm, boolean accept) {
        ((TextView) v(R.id.emailEditText)).setText(email);
        ((TextView) v(R.id.passwordEditText)).setText(password);
        ((TextView) v(R.id.confirmPasswordEditText)).setText(confirm);
        ((CheckBox) v(R.id.acceptAgrementCheckBox)).setChecked(accept);
        v(R.id.nextTextView).performClick();
    }

    /**
     * The generic return type lets callers assign straight to Spinner or TextView; a wrong type
     * only fails with a cast error at the assignment.
     */
    private <T extends View> T v(int id) {
        return AppHost.screenView(activity, id);
    }

    private void reach(Class<? extends Fragment> screen) {
        // Waits until the content frame holds an instance of the given fragment class and
        // errorTextView can be found, so the lookups that follow see the new screen.
        AppHost.runUntil(() -> screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                && v(R.id.errorTextView) != null);
    }

    /**
     * A hint counts as shown only when it is VISIBLE and its text equals the string resource
     * exactly.
     */
    private void assertHint(int viewId, int textId) {
        TextView hint = v(viewId);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(activity.getString(textId), hint.getText().toString());
    }
}
