/*
 * Signs the user in with email and password, or with Google or Facebook, and stores the
 * pro-account end date the server returns. Every path funnels into login(email, password,
 * isFromSocial), which validates, ensures a persistent device id, and posts the user through
 * WebManager. The reply decides between showing a mapped error and going to the home screen.
 * onActivityCreated creates the Google client and the Facebook callback manager. onActivityResult
 * routes sign-in results back to both, with Google results going to handleGoogleSignInResult.
 */
package com.norbevan.ppdukraineexam.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.LoginResponseWebData;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginViewFragment extends BaseFragment {

    /**
     * Request code for the Google sign-in activity; onActivityResult matches it to tell Google
     * results apart from others.
     */
    private static final int RC_GOOGLE_SIGN_IN = 0;
    private Button loginButton;
    private EditText emailEditText;
    private EditText passwordEditText;
    private TextView registrationTextView;
    private TextView checkPasswordTextView;
    private TextView checkEmailTextView;
    private TextView errorTextView;
    private TextView continueAsGuestTextView;
    private TextView loginExplanationTextView;
    private SignInButton googleSignInButton;
    private LoginButton facebookSignInButton;

    /**
     * Created in configurateGoogleSignIn; googleSignIn and onActivityResult both need it to exist
     * already.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Created in configurateFacebookSignIn; addListeners registers the login callback with it and
     * onActivityResult feeds results into it, so it must exist before either runs.
     */
    private CallbackManager facebookCallbackManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_layout, null);

        loginButton = view.findViewById(R.id.enterButton);
        registrationTextView = view.findViewById(R.id.registrationTextView);
        checkPasswordTextView = view.findViewById(R.id.checkPasswordTextView);
        checkEmailTextView = view.findViewById(R.id.checkEmailTextView);
        emailEditText = view.findViewById(R.id.emailEditText);
        passwordEditText = view.findViewById(R.id.passwordEditText);
        errorTextView = view.findViewById(R.id.errorTextView);
        continueAsGuestTextView = view.findViewById(R.id.continueAsGuestTextView);
        loginExplanationTextView = view.findViewById(R.id.loginExplanationTextView);
        googleSignInButton = view.findViewById(R.id.googleSignInButton);
        facebookSignInButton = view.findViewById(R.id.facebookSignInButton);

        return view;
    }

    @Override
    public void init() {
        super.init();
        addListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets links inside the explanation text respond to taps.
        loginExplanationTextView.setMovementMethod(LinkMovementMethod.getInstance());
        configurateGoogleSignIn();
        configurateFacebookSignIn();

        updateComponents();
    }

    private void configurateFacebookSignIn() {

        facebookCallbackManager = CallbackManager.Factory.create();

        facebookSignInButton.setPermissions("email");
        // Binds the Facebook button to this fragment so its result comes back through this
        // fragment's onActivityResult.
        facebookSignInButton.setFragment(this);
    }

    /**
     * Resets all validation and error indicators; login calls it first so messages from an earlier
     * attempt are cleared.
     */
    private void updateComponents() {
        checkPasswordTextView.setVisibility(View.INVISIBLE);
        checkEmailTextView.setVisibility(View.INVISIBLE);
        errorTextView.setVisibility(View.GONE);

        // Relogin mode applies only if the flag was stored and is true; a missing key falls back
        // to the normal explanation.
        boolean isRelogin = controller.isHasCommunicationValue("IS_RELOGIN_NEEDED_KEY") && (boolean) controller.getCommunicationValue("IS_RELOGIN_NEEDED_KEY");
        loginExplanationTextView.setText(isRelogin ? R.string.relogin_explanation : R.string.login_explanation);

        //Set Sign In with Google
        setGoogleSignInButtonText("Google");
    }

    /**
     * Replaces the label of the Google button's first child, and does nothing if that child is not
     * a TextView.
     */
    private void setGoogleSignInButtonText(String text) {
        View v = googleSignInButton.getChildAt(0);

        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setText(text);
        }
    }

    private void addListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        registrationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.setState(ViewStateController.ViewStateEnum.REGISTRATION1);
            }
        });

        continueAsGuestTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.setState(ViewStateController.ViewStateEnum.EDUCATION);
            }
        });

        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleSignIn();
            }
        });

        // Social sign-in callback: success triggers a profile request for the email, while cancel
        // and error leave the screen unchanged.
        LoginManager.getInstance().registerCallback(facebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The login result carries only a token, so the email is fetched with a
                        // separate async request for the signed-in user's profile.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        try {
                                            // Throws if the reply has no email field; the catch
                                            // below only prints the stack trace, so the user sees
                                            // no message in that case.
                                            String email = object.getString("email");
                                            // Social logins put the provider name where the
                                            // password goes, so the non-empty password check
                                            // passes for them.
                                            login(email, "facebook", true);
                                            // Ends the Facebook session once the email has been
                                            // handed on.
                                            LoginManager.getInstance().logOut();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Explicit field list; without it the profile reply would not include the
                        // email read above.
                        parameters.putString("fields", "id,name,email,gender,birthday");
                        request.setParameters(parameters);
                        request.executeAsync();

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }
                });
    }

    private void login() {
        // Both fields are trimmed, so input of spaces alone counts as empty and triggers the
        // matching warning.
        login(emailEditText.getText().toString().trim(),
                passwordEditText.getText().toString().trim(),
                false);
    }

    /**
     * Common end of all three sign-in paths; it stops at the first empty field without sending any
     * request.
     */
    private void login(String email, String password, Boolean isFromSocial) {
        updateComponents();

        if (email.equalsIgnoreCase("")) {
            checkEmailTextView.setVisibility(View.VISIBLE);
            return;
        }

        if (password.equalsIgnoreCase("")) {
            checkPasswordTextView.setVisibility(View.VISIBLE);
            return;
        }

        User user = DataControllerHelper.getUser();

        // A device id is made once and saved right away, so later logins send the same id.
        if (user.getDeviceId() == null) {
            user.setDeviceId(UUID.randomUUID().toString());

            DataControllerHelper.saveUser(user);
        }

        user.setEmail(email);
        user.setPassword(password);
        user.setIsFromSocial(isFromSocial);

        // The loader stays on until one of the two callbacks below hides it.
        controller.setLoaderVisibility(true);

        WebManager.getInstance().loginUser(user, true).enqueue(new Callback<LoginResponseWebData>() {
            @Override
            public void onResponse(Call<LoginResponseWebData> call, Response<LoginResponseWebData> response) {
                controller.setLoaderVisibility(false);

                // A failed HTTP status gives a null body, which is reported as a connection
                // problem.
                LoginResponseWebData data = response.body();

                // Unsuccessful HTTP responses carry no body
                if (data == null) {
                    showError(R.string.check_internet_connection);
                    return;
                }

                String error = data.getError();

                // Stays 0 unless the server reports remaining pro time, and 0 is saved as well, so
                // a failed or non-pro login clears any earlier end date.
                long endDate = 0;

                if (error == null) {
                    long proLeft = data.getProLeft();

                    if (proLeft > 0) {
                        // Remaining pro time is taken as seconds and added to the current time in
                        // seconds; with 3600 left at a clock of 5000 s, the end date is 8600.
                        endDate = proLeft + System.currentTimeMillis() / 1000;
                    } else {
                        showError(R.string.account_dont_have_pro_status);
                    }
                } else {
                    showError(error);
                }

                // Saved in both outcomes, before the controller refreshes pro status from the
                // stored user.
                user.setProStatusEndDate(endDate);
                DataControllerHelper.saveUser(user);
                controller.updateProAccountStatusFromSite();

                // Only a login that yields pro time moves to the home screen; every other case
                // stays here with its error shown.
                if (endDate > 0) {
                    controller.goToHomeScreen();
                }
            }

            @Override
            public void onFailure(Call<LoginResponseWebData> call, Throwable t) {
                controller.setLoaderVisibility(false);

                // Network failures and unreadable replies end here with the same connection
                // message.
                showError(R.string.check_internet_connection);
            }
        });
    }

    /**
     * Null or empty server errors are ignored, so nothing is shown for them.
     */
    private void showError(String error) {
        if (error == null || error.equals("")) {
            return;
        }

        // Unknown email and wrong password share one message; any unrecognised server text falls
        // through to the connection message.
        if (error.equals("email not registered")) {
            showError(R.string.wrong_email_or_password);
        } else if (error.equals("password incorrect")) {
            showError(R.string.wrong_email_or_password);
        } else if (error.equals("too many device ids")) {
            showError(R.string.too_many_device_ids);
        } else {
            showError(R.string.check_internet_connection);
        }
    }

    private void showError(int stringId) {
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(stringId);
    }

    private void configurateGoogleSignIn() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(controller, gso);
    }

    public void googleSignIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result arrives in onActivityResult under RC_GOOGLE_SIGN_IN.
        startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which the catch
            // turns into a toast.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            login(account.getEmail(), "google", true);
        } catch (ApiException e) {
            Toast.makeText(controller, R.string.check_internet_connection, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the Facebook manager first; it handles only its own
        // request codes.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_GOOGLE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            handleGoogleSignInResult(task);

            // Signs out of the Google client after each attempt, so the next tap starts a fresh
            // sign-in.
            mGoogleSignInClient.signOut();
        }
    }
}
