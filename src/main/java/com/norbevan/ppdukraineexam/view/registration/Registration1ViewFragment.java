/*
 * Runs the first registration step. The user types an email, a password and its confirmation, or
 * signs in through Facebook or Google. Typed input is checked locally in checkFields, then the
 * server is asked whether the email is free; if so, email and password go into the controller's
 * registration User and the state moves to REGISTRATION2. A social sign-in yields only an email,
 * which is sent to the server through login with the provider name as the password; a known user
 * is saved and sent to PROFILE, and an unknown one is sent to REGISTRATION2 with the email
 * prefilled. The views must be bound in onCreateView and the sign-in clients created in
 * onActivityCreated before addListeners runs, and both providers report back through
 * onActivityResult.
 */
package com.norbevan.ppdukraineexam.view.registration;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.controller.DataController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.data.UserDataProvider;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.EmailIsFreeWebData;
import com.norbevan.ppdukraineexam.web.model.LoginResponseWebData;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment for the first registration screen; it owns the two social sign-in clients and the
 * show/hide state of both password fields.
 */
public class Registration1ViewFragment extends BaseFragment {

    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart; Facebook
     * results are routed through facebookCallbackManager instead.
     */
    private static final int RC_GOOGLE_SIGN_IN = 0;

    private LinearLayout googleSignInButtonView;

    /**
     * Created in configurateGoogleSignIn during onActivityCreated; googleSignIn and
     * onActivityResult use it without a null check, so neither may run earlier.
     */
    private GoogleSignInClient mGoogleSignInClient;

    // views
    private TextView nextTextView;
    private EditText emailEditText;
    private TextView checkEmailTextView;
    private EditText passwordEditText;
    private TextView checkPasswordTextView;
    private EditText confirmPasswordEditText;
    private TextView checkConfirmPasswordTextView;
    private TextView checkAcceptAgreementsTextView;
    private TextView errorTextView;
    private LoginButton facebookSignInButton;
    private ImageView showHidePasswordImageView;
    private ImageView showHideConfirmPasswordImageView;
    private LinearLayout facebookSignInButtonView;
    private TextView privacyPolicyTextView;
    private TextView userAgreementTextView;
    private CheckBox acceptAgrementCheckBox;

    // social
    private CallbackManager facebookCallbackManager;

    // datas
    private User registrationData;

    /**
     * True means masked. The update methods run only on a tap, so until then the layout alone
     * decides how each field looks.
     */
    private boolean isHidePassword = true;
    private boolean isHideConfirmPassword = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container; the result is kept in view and returned.
        view = inflater.inflate(R.layout.registration1_layout, null);
        nextTextView = view.findViewById(R.id.nextTextView);
        checkPasswordTextView = view.findViewById(R.id.checkPasswordTextView);
        passwordEditText = view.findViewById(R.id.passwordEditText);
        showHidePasswordImageView = view.findViewById(R.id.showHidePasswordImageView);
        checkConfirmPasswordTextView = view.findViewById(R.id.checkConfirmPasswordTextView);
        confirmPasswordEditText = view.findViewById(R.id.confirmPasswordEditText);
        showHideConfirmPasswordImageView = view.findViewById(R.id.showHideConfirmPasswordImageView);
        checkEmailTextView = view.findViewById(R.id.checkEmailTextView);
        checkAcceptAgreementsTextView = view.findViewById(R.id.checkAcceptAgreementsTextView);
        emailEditText = view.findViewById(R.id.emailEditText);
        errorTextView = view.findViewById(R.id.errorTextView);
        facebookSignInButton = view.findViewById(R.id.facebookSignInButton);
        facebookSignInButtonView = view.findViewById(R.id.facebookSignInButtonView);
        googleSignInButtonView = view.findViewById(R.id.googleSignInButtonView);
        privacyPolicyTextView = view.findViewById(R.id.privacyPolicyTextView);
        userAgreementTextView = view.findViewById(R.id.userAgreementTextView);
        acceptAgrementCheckBox = view.findViewById(R.id.acceptAgrementCheckBox);
        return view;
    }

    @Override
    public void init() {
        super.init();
        // Keeps the User that the controller returns for registration; next and login set email
        // and password on this same object before moving to REGISTRATION2.
        registrationData = controller.getRegistrationData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both clients must exist before addListeners, because the Facebook callback is registered
        // with facebookCallbackManager and the Google button uses mGoogleSignInClient.
        configurateGoogleSignIn();
        configurateFacebookSignIn();
        updateComponents();
        addListeners();
    }

    @Override
    protected void updateBottomNavigationVisibility() {
        // The bottom navigation stays hidden while this screen is shown.
        controller.setBottomNavigationVisibility(false);
    }

    private void configurateFacebookSignIn() {
        facebookCallbackManager = CallbackManager.Factory.create();
        // Asks for the email permission so the Graph "me" request can return the address that
        // login needs.
        facebookSignInButton.setPermissions("email");
        // Ties the Facebook login flow to this fragment, so its result reaches onActivityResult
        // here, which hands it to facebookCallbackManager.
        facebookSignInButton.setFragment(this);
    }

    private void updateComponents() {
        // Hides every validation and error label; checkFields calls this first, so messages left
        // from an earlier attempt are cleared before new ones are shown.
        checkEmailTextView.setVisibility(View.INVISIBLE);
        checkPasswordTextView.setVisibility(View.INVISIBLE);
        checkConfirmPasswordTextView.setVisibility(View.INVISIBLE);
        checkAcceptAgreementsTextView.setVisibility(View.INVISIBLE);
        errorTextView.setVisibility(View.INVISIBLE);
    }

    private void addListeners() {
        nextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        userAgreementTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.openUserAgreementUrl();
            }
        });

        // Registered on the shared LoginManager with this fragment's callback manager; onSuccess
        // fires only after onActivityResult forwards the Facebook result.
        LoginManager.getInstance().registerCallback(facebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Fetches the signed-in profile with the new access token; the callback
                        // below reads only the email.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // A null object means the Graph request produced no data,
                                        // which is shown as a connection error.
                                        if (object == null) {
                                            showError(R.string.check_internet_connection);
                                            return;
                                        }
                                        try {
                                            // getString throws JSONException when the profile has
                                            // no "email" key, for example when the permission was
                                            // refused, and that case also shows the connection
                                            // error.
                                            String email = object.getString("email");
                                            // The provider name stands in as the password and the
                                            // social flag is true, so the server decides whether
                                            // this email already has an account.
                                            login(email, "facebook", true);
                                            // The Facebook session is cleared as soon as login has
                                            // started; login's callbacks use only the email
                                            // captured above.
                                            LoginManager.getInstance().logOut();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            showError(R.string.check_internet_connection);
                                        }
                                    }
                                });

                        Bundle parameters = new Bundle();
                        // Several fields are requested, but only email is read in onCompleted.
                        parameters.putString("fields", "id,name,email,gender,birthday");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException exception) {

                    }
                });

        showHidePasswordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and applies it at once; each tap alternates between masked and
                // plain text.
                isHidePassword = !isHidePassword;
                updatePasswordView();
            }
        });

        showHideConfirmPasswordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isHideConfirmPassword = !isHideConfirmPassword;
                updateConfirmPasswordView();
            }
        });

        facebookSignInButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible container only forwards the tap to the SDK LoginButton, which starts
                // the Facebook flow.
                facebookSignInButton.performClick();
            }
        });

        googleSignInButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleSignIn();
            }
        });

        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.openPrivacyPolicyUrl();
            }
        });
    }

    private void updatePasswordView() {
        if (isHidePassword) {
            // PasswordTransformationMethod masks the characters; SingleLineTransformationMethod
            // shows them plainly and keeps the field to one line.
            passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
            showHidePasswordImageView.setImageResource(R.drawable.ic_hide_password);
        } else {
            passwordEditText.setTransformationMethod(new SingleLineTransformationMethod());
            showHidePasswordImageView.setImageResource(R.drawable.ic_show_password);
        }
    }

    private void updateConfirmPasswordView() {
        if (isHideConfirmPassword) {
            confirmPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
            showHideConfirmPasswordImageView.setImageResource(R.drawable.ic_hide_password);
        } else {
            confirmPasswordEditText.setTransformationMethod(new SingleLineTransformationMethod());
            showHideConfirmPasswordImageView.setImageResource(R.drawable.ic_show_password);
        }
    }

    private void next() {
        // All three values are trimmed, so the spaces around a password are dropped before
        // validation and storage: "  abcdef " becomes "abcdef".
        final String email = emailEditText.getText().toString().trim();
        final String password = passwordEditText.getText().toString().trim();
        final String confirmPassword = confirmPasswordEditText.getText().toString().trim();

        // The network check runs only when every local rule passes.
        if (checkFields(email, password, confirmPassword)) {
            next(email, password, confirmPassword);
        }
    }

    private void next(final String email, final String password, final String confirmPassword) {
        // The loader is shown for the request, and both callbacks hide it before doing anything
        // else.
        controller.setLoaderVisibility(true);
        WebManager.getInstance().emailIsFree(email).enqueue(new Callback<EmailIsFreeWebData>() {
            @Override
            public void onResponse(Call<EmailIsFreeWebData> call, Response<EmailIsFreeWebData> response) {
                controller.setLoaderVisibility(false);
                EmailIsFreeWebData body = response.body();
                // A null body, for example from a non-success response, is treated like a network
                // failure.
                if (body == null) {
                    showError(R.string.check_internet_connection);
                    return;
                }

                // A true result means the email is free, so the values are stored and the flow
                // moves on; otherwise the message appears under the email field. confirmPassword
                // is not stored.
                if (body.getResult()) {
                    registrationData.setEmail(email);
                    registrationData.setPassword(password);
                    controller.setState(ViewStateController.ViewStateEnum.REGISTRATION2);
                } else {
                    checkEmailTextView.setVisibility(View.VISIBLE);
                    checkEmailTextView.setText(R.string.email_already_exist);
                }
            }

            @Override
            public void onFailure(Call<EmailIsFreeWebData> call, Throwable t) {
                controller.setLoaderVisibility(false);
                showError(R.string.check_internet_connection);
            }
        });
    }

    /**
     * Logs in with a social email and the provider name as the password. Success saves the user, a
     * missing account starts registration, and any other error is mapped by showError(String).
     */
    private void login(final String email, final String password,
                       Boolean isFromSocial) {
        DataController.getInstance();
        User user = DataControllerHelper.getUser();
        // A device id is generated once and saved at once, so later logins send the same id.
        if (user.getDeviceId() == null) {
            user.setDeviceId(UUID.randomUUID().toString());
            DataControllerHelper.saveUser(user);
        }
        controller.setLoaderVisibility(true);
        // The fourth argument is always true, and both callers in this class pass true for
        // isFromSocial.
        Call<LoginResponseWebData> call = WebManager.getInstance().loginUser(email, password, user.getDeviceId(), true, isFromSocial);
        call.enqueue(new Callback<LoginResponseWebData>() {
            @Override
            public void onResponse(Call<LoginResponseWebData> call, Response<LoginResponseWebData> response) {
                controller.setLoaderVisibility(false);
                LoginResponseWebData body = response.body();

                if (body == null) {
                    showError(R.string.check_internet_connection);
                } else {
                    String error = body.getError();
                    // A null error means success: the stored user takes the credentials and the
                    // response data, is saved, and the state moves to PROFILE.
                    if (error == null) {
                        user.setEmail(email);
                        user.setPassword(password);
                        user.setIsFromSocial(isFromSocial);
                        UserDataProvider.update(user, body);
                        DataControllerHelper.saveUser(user);
                        controller.setState(ViewStateController.ViewStateEnum.PROFILE);
                    } else if (error.equals("email not registered")) {
                        registrationData.setEmail(email);
                        registrationData.setPassword(Tools.getRandomString(10));
                        controller.setState(ViewStateController.ViewStateEnum.REGISTRATION2);
                    } else {
                        // Any other server text goes to the string overload, which maps known
                        // texts to messages.
                        showError(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResponseWebData> call, Throwable t) {
                controller.setLoaderVisibility(false);
                showError(R.string.check_internet_connection);
            }
        });
    }

    /**
     * Every rule is checked without stopping early, so all failing fields show their messages
     * together. For an empty email, the password "abc" and an unchecked box, three labels become
     * visible and false is returned.
     */
    private boolean checkFields(String email, String password, String confirmPassword) {
        updateComponents();
        boolean result = true;

        // Comparing to "" with equalsIgnoreCase is the same as an emptiness check, so a blank
        // email gets the "enter email" message instead of the format message.
        if (email.equalsIgnoreCase("")) {
            checkEmailTextView.setVisibility(View.VISIBLE);
            checkEmailTextView.setText(R.string.enter_email);
            result = false;
        } else if (Tools.isValidEmail(email)) {
            // nothing
        } else {
            checkEmailTextView.setVisibility(View.VISIBLE);
            checkEmailTextView.setText(R.string.enter_email_in_correct_format);
            result = false;
        }

        if (password.equalsIgnoreCase("")) {
            checkPasswordTextView.setVisibility(View.VISIBLE);
            checkPasswordTextView.setText(R.string.enter_password);
            result = false;
        } else if (password.length() < 6 || password.length() > 255) {
            checkPasswordTextView.setVisibility(View.VISIBLE);
            checkPasswordTextView.setText(R.string.password_length_rule);
            result = false;
        }

        if (confirmPassword.equalsIgnoreCase("")) {
            checkConfirmPasswordTextView.setVisibility(View.VISIBLE);
            checkConfirmPasswordTextView.setText(R.string.enter_confirm_password);
            result = false;
        } else if (confirmPassword.length() < 6 || confirmPassword.length() > 255) {
            checkConfirmPasswordTextView.setVisibility(View.VISIBLE);
            checkConfirmPasswordTextView.setText(R.string.password_length_rule);
            result = false;
        } else if (!password.equals(confirmPassword)) {
            checkConfirmPasswordTextView.setVisibility(View.VISIBLE);
            checkConfirmPasswordTextView.setText(R.string.passwords_must_be_equals);
            result = false;
        }

        // This label's text is never set here, so only its visibility changes.
        if (!acceptAgrementCheckBox.isChecked()) {
            checkAcceptAgreementsTextView.setVisibility(View.VISIBLE);
            result = false;
        }

        return result;
    }

    /**
     * Maps server error texts to messages: null or empty shows nothing, "email not registered" and
     * "password incorrect" both show wrong_email_or_password, and any unknown text shows the
     * connection message.
     */
    private void showError(String errorText) {
        if (errorText == null || errorText.equals("")) {
            // nothing
        } else if (errorText.equals("email not registered")) {
            showError(R.string.wrong_email_or_password);
        } else if (errorText.equals("password incorrect")) {
            showError(R.string.wrong_email_or_password);
        } else if (errorText.equals("too many device ids")) {
            showError(R.string.too_many_device_ids);
        } else {
            showError(R.string.check_internet_connection);
        }
    }

    private void showError(int errorTextId) {
        // The label stays visible until updateComponents hides it again, which happens on the next
        // tap of the next button.
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(errorTextId);
    }


    private void configurateGoogleSignIn() {
        // requestEmail is what makes account.getEmail return an address in
        // handleGoogleSignInResult.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // The controller serves as the Context for the client.
        mGoogleSignInClient = GoogleSignIn.getClient(controller, gso);
    }

    public void googleSignIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back to onActivityResult under RC_GOOGLE_SIGN_IN.
        startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in did not succeed; on success the account's
            // email goes to login with "google" as the password.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String email = account.getEmail();
            login(email, "google", true);
        } catch (ApiException e) {
            String message = e.getMessage();
            if (message != null) {
                // A message exactly equal to this text ends the handling with no toast; any other
                // failure, including a null message, shows a toast instead.
                if (message.equals("12501: ")) {
                    return;
                }
            }
            // A Toast is used here instead of errorTextView.
            Toast.makeText(controller, R.string.check_internet_connection, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook manager first, so the callback registered in
        // addListeners can fire; the Google check below works only on its own request code.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
            // Signs out of Google once the result is handled, so the next tap starts the sign-in
            // flow again instead of reusing the cached account.
            mGoogleSignInClient.signOut();
        }
    }
}
