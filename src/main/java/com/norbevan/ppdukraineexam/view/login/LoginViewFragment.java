/*
 * Runs the login screen: an email and password form, plus Google and Facebook sign-in, which all
 * end in the same login(email, password, isFromSocial) call. Social logins pass the provider
 * account id with a prefix as the password. A successful server reply fills in the stored User,
 * and loginStep2 then loads app data and picks the next screen. A social email the server does not
 * know starts registration instead. Server error strings become localized messages, and the
 * email-not-activated message carries a clickable link that resends the activation email.
 */
package com.norbevan.ppdukraineexam.view.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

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
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.controller.DataController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.LocalPropertyController;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.data.UserDataProvider;
import com.norbevan.ppdukraineexam.model.LanguageEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.OnEventListener;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.view.base.BackTitleView;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.BaseResponseWebData;
import com.norbevan.ppdukraineexam.web.model.LoginResponseWebData;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginViewFragment extends BaseFragment {

	/**
	 * Request code given to startActivityForResult and checked in onActivityResult to pick out the
	 * Google sign-in result from other results.
	 */
	private static final int RC_GOOGLE_SIGN_IN = 0;
	
	private TextView loginTextView;
	private TextView registrationTextView;
	private TextView checkEmailTextView;
	private TextView checkPasswordTextView;
	private TextView errorTextView;

	private View loaderContainer;

	private EditText emailEditText;
	private EditText passwordEditText;
	private ImageView showHidePasswordImageView;
	private SignInButton googleSignInButton;
	private LoginButton facebookSignInButton;
	private LinearLayout facebookSignInButtonView;
	private LinearLayout googleSignInButtonView;
	private BackTitleView topBar;

	private TextView restorePasswordTextView;

	/**
	 * Pending login call. When it is non-null and executed, a second login is dropped and the back
	 * button can cancel it. It is set back to null on every failure path and at the end of
	 * loginStep2.
	 */
	private Call<LoginResponseWebData> loginRequest;

	private GoogleSignInClient mGoogleSignInClient;
	private CallbackManager facebookCallbackManager;
	
	/**
	 * True means the password field masks its input. The eye icon toggles it and
	 * updatePasswordView applies it.
	 */
	private boolean isHidePassword = true;
	/**
	 * Email of the latest login that passed validation, kept so the activation link can resend to
	 * it. It stays null until such a login happens.
	 */
	private String lastLoginUserEmail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the lookups below all search this inflated tree.
		view = inflater.inflate(R.layout.login_layout, null);
		
		loginTextView = view.findViewById(R.id.loginTextView);
		registrationTextView = view.findViewById(R.id.registrationTextView);
		checkPasswordTextView = view.findViewById(R.id.checkPasswordTextView);
		checkEmailTextView = view.findViewById(R.id.checkEmailTextView);

		emailEditText = view.findViewById(R.id.emailEditText);
		passwordEditText = view.findViewById(R.id.passwordEditText);

		errorTextView = view.findViewById(R.id.errorTextView);

		googleSignInButton = view.findViewById(R.id.googleSignInButton);
		facebookSignInButton = view.findViewById(R.id.facebookSignInButton);
		showHidePasswordImageView = view.findViewById(R.id.showHidePasswordImageView);
		facebookSignInButtonView = view.findViewById(R.id.facebookSignInButtonView);
		googleSignInButtonView = view.findViewById(R.id.googleSignInButtonView);
		restorePasswordTextView = view.findViewById(R.id.restorePasswordTextView);
		loaderContainer = view.findViewById(R.id.loaderContainer);
		topBar = view.findViewById(R.id.topBar);

		return view;
	}

	@Override
	public void init() {
		super.init();
		// The Facebook callback registered inside addListeners is attached to
		// facebookCallbackManager, so it depends on configurateFacebookSignIn having created that
		// manager.
		addListeners();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both sign-in clients are built here because they need the controller context, and they
		// must exist before the buttons or onActivityResult use them.
		configurateGoogleSignIn();
		configurateFacebookSignIn();

		updateComponents();
	}

	@Override
	protected void updateBottomNavigationVisibility() {
		// The login screen always hides the bottom navigation.
		controller.setBottomNavigationVisibility(false);
	}

	private void configurateFacebookSignIn() {
		facebookCallbackManager = CallbackManager.Factory.create();
		// The email permission is asked for because the Graph callback reads the email.
		// setFragment sends the SDK result to this fragment's onActivityResult.
		facebookSignInButton.setPermissions("email");
		facebookSignInButton.setFragment(this);
	}
	
	/**
	 * Resets the validation and error labels to INVISIBLE, which keeps their layout space so
	 * nothing jumps. It then shows the relogin notice once if the IS_RELOGIN_NEEDED_KEY flag is
	 * set and clears the flag. It runs before every login attempt, so stale errors are cleared.
	 */
	private void updateComponents() {
		checkPasswordTextView.setVisibility(View.INVISIBLE);
		checkEmailTextView.setVisibility(View.INVISIBLE);
		errorTextView.setVisibility(View.INVISIBLE);
		
		if (controller.isHasCommunicationValue("IS_RELOGIN_NEEDED_KEY")
				&& (boolean) controller.getCommunicationValue("IS_RELOGIN_NEEDED_KEY")) {
			errorTextView.setText(R.string.relogin_explanation);
			errorTextView.setVisibility(View.VISIBLE);

			controller.setCommunicationValue("IS_RELOGIN_NEEDED_KEY", false);
		}

		setGoogleSignInButtonText("Google");
	}

	/**
	 * Relabels the Google button through its first child view. If that child is not a TextView,
	 * the call does nothing.
	 */
	private void setGoogleSignInButtonText(String text) {
		View v = googleSignInButton.getChildAt(0);
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			tv.setText(text);
		}
	}

	private void addListeners() {
		loginTextView.setOnClickListener(new View.OnClickListener() {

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

		// Facebook flow: on success, a Graph "me" request fetches the email, id and name. The name
		// seeds the registration data, and the id with an fb: prefix becomes the password for a
		// social login.
		LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				GraphRequest request = GraphRequest.newMeRequest(

						loginResult.getAccessToken(),
						new GraphRequest.GraphJSONObjectCallback() 
						{
							@Override
							public void onCompleted(JSONObject object, GraphResponse response) 
							{
								// A null object means the Graph request failed, so it is reported
								// as a connection problem.
								if (object == null) {
									showError(R.string.check_internet_connection);
									return;
								}
								try
								{
									String email = object.getString("email");
									String id = object.getString("id");
									String fio = object.getString("name");

									controller.getRegistrationData().setFio(fio);

									// Example: id 12345 gives the password fb:12345, so the same
									// Facebook account always maps to the same credentials.
									login(email, "fb:" + id, true);

									// Logging out of the SDK right away means the next tap starts
									// the Facebook flow again instead of reusing its session.
									LoginManager.getInstance().logOut();
								}
								catch (JSONException e)
								{ 
									e.printStackTrace();
									showError(R.string.check_internet_connection);
								}
							}
						}
						); 
				Bundle parameters = new Bundle(); 
				parameters.putString("fields", "id,name,email,gender,birthday"); 
				request.setParameters(parameters); 
				request.executeAsync();
			}

			// Cancelling leaves the screen unchanged and shows no error.
			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException exception) {
				showError(R.string.check_internet_connection);
			}
		});
		
		showHidePasswordImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				isHidePassword = !isHidePassword;
				updatePasswordView();
			}
		});

		facebookSignInButtonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The custom layout forwards its taps to the SDK LoginButton so the SDK's own
				// login flow runs.
				facebookSignInButton.performClick();
			}
		});
		
		googleSignInButtonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				googleSignIn();
			}
		});
		
		restorePasswordTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				controller.setState(ViewStateController.ViewStateEnum.RESTORE_PASSWORD);
			}
		});

		topBar.setOnBackPressedListener(new OnEventListener() {

			@Override
			public void onEvent(Object object) {
				// Back cancels a pending login. Retrofit then reports the cancel through
				// onFailure. If the reply had already arrived, loginStep2 sees isCanceled and
				// restarts the page.
				if (loginRequest != null && loginRequest.isExecuted()) {
					loginRequest.cancel();
				}
			}
		});
	}

	private void updatePasswordView() {
		if (isHidePassword) {
			// A new PasswordTransformationMethod masks the characters, and
			// SingleLineTransformationMethod shows them as plain text.
			passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
			showHidePasswordImageView.setImageResource(R.drawable.ic_hide_password);
		}
		else {
			passwordEditText.setTransformationMethod(new SingleLineTransformationMethod());
			showHidePasswordImageView.setImageResource(R.drawable.ic_show_password);
		}
	}
	
	private void login() {
		// Both values are trimmed, so input that is only whitespace counts as empty.
		login(emailEditText.getText().toString().trim(), passwordEditText.getText().toString().trim(), false);
	}

	/**
	 * Shared by the form, Google and Facebook logins. It checks the email first, then the
	 * password, so only the first missing field is flagged. It drops the call while a request is
	 * pending, makes sure a device id exists, and then posts the login.
	 */
	private void login(final String email, final String password, final Boolean isFromSocial) {
		updateComponents();

		if (email.equalsIgnoreCase("")) {
			checkEmailTextView.setVisibility(View.VISIBLE);
			return;
		}

		if (password.equalsIgnoreCase("")) {
			checkPasswordTextView.setVisibility(View.VISIBLE);
			return;
		}

		if (loginRequest != null && loginRequest.isExecuted()) {
			return;
		}

		final User user = DataControllerHelper.getUser();

		// The device id is created once and saved, so later logins send the same one.
		if (user.getDeviceId() == null) {
			user.setDeviceId(UUID.randomUUID().toString());

			DataControllerHelper.saveUser(user);
		}

		// Remembered before sending, so the activation link knows where to resend even if this
		// login fails.
		lastLoginUserEmail = email;
		loaderContainer.setVisibility(View.VISIBLE);

		loginRequest = WebManager.getInstance().loginUser(email, password, user.getDeviceId(), true,
				isFromSocial);
		loginRequest.enqueue(new Callback<LoginResponseWebData>() {

			@Override
			public void onResponse(Call<LoginResponseWebData> call, Response<LoginResponseWebData> response) {
				final LoginResponseWebData loginResponseWebData = response.body();

				// Retrofit gives a null body for non-2xx replies, and that case is shown as a
				// connection problem.
				if (loginResponseWebData == null) {
					loaderContainer.setVisibility(View.GONE);
					showError(R.string.check_internet_connection);
					loginRequest = null;
					return;
				}

				String error = loginResponseWebData.getError();

				// On success the loader stays visible and loginRequest stays set until loginStep2
				// finishes, which keeps further logins blocked meanwhile.
				if (error == null) {
					user.setEmail(email);
					user.setPassword(password);
					user.setIsFromSocial(isFromSocial);

					// Credentials and the flag are stored on the user and merged with the
					// response, but the user is only saved after the data load in loginStep2.
					UserDataProvider.update(user, loginResponseWebData);

					loginStep2(user);
				}
				else {
					loaderContainer.setVisibility(View.GONE);
					loginRequest = null;

					// A social account unknown to the server starts registration at step 2. The
					// email is prefilled and the password is a random 10-character string, because
					// the user never typed one.
					if (isFromSocial && error.equals("email not registered")) {
						User registrationUser = controller.getRegistrationData();

						registrationUser.setEmail(email);
						registrationUser.setPassword(Tools.getRandomString(10));

						controller.setState(ViewStateController.ViewStateEnum.REGISTRATION2);
					}
					else {
						showError(error);
					}
				}
			}

			@Override
			public void onFailure(Call<LoginResponseWebData> call, Throwable throwable) {
				loaderContainer.setVisibility(View.GONE);
				showError(R.string.check_internet_connection);
				loginRequest = null;
			}
		});
	}

	/**
	 * Loads app data, then saves the user and routes on. A first login sets IS_FIRST_LOGIN to
	 * false, then goes home for pro accounts or to the welcome screen otherwise. Later logins go
	 * back, or restart the page if back cancelled the request meanwhile.
	 */
	private void loginStep2(final User user) {
		DataController.getInstance().load(false, null, new OnCompletedListener() {

			@Override
			public void onSuccess(Object object) {
				DataControllerHelper.saveUser(user);

				controller.dataLoaded();
				controller.updateProAccountStatusFromSite();
				
				LocalPropertyController propertyController = new LocalPropertyController();
				
				if (propertyController.isFirstLogin()) {
					propertyController.setProperty("IS_FIRST_LOGIN", false);
					
					if (controller.isProAccount()) {
						controller.goToHomeScreen();
					}
					else {
						controller.setState(ViewStateController.ViewStateEnum.WELCOME);
					}
				}
				else {
					if (loginRequest.isCanceled()) {
						controller.restartPage();
					}
					else {
						controller.onBackPressed();
					}
				}

				// Hiding the loader and clearing loginRequest last is what unblocks the next
				// login.
				loaderContainer.setVisibility(View.GONE);
				loginRequest = null;
			}
		});

	}

	/**
	 * Maps server error strings to messages. An unknown email and a wrong password share one
	 * message so the two can't be told apart. Any other string falls back to the connection
	 * message, and null or empty shows nothing.
	 */
	private void showError(String error) {
		if (error == null || error.equals("")) return;

		if (error.equals("email not registered")) {
			showError(R.string.wrong_email_or_password);
		}
		else if (error.equals("password incorrect")) {
			showError(R.string.wrong_email_or_password);
		}
		else if (error.equals("too many device ids")) {
			showError(R.string.too_many_device_ids);
		}
		else if (error.equals("email not activated")) {
			showError(R.string.email_not_activated);
		}
		else {
			showError(R.string.check_internet_connection);
		}
	}

	private void showError(int errorResourceId) {
		errorTextView.setVisibility(View.VISIBLE);
		
		// Only the not-activated message gets a clickable span, placed over its link word, that
		// resends the activation email.
		if (errorResourceId == R.string.email_not_activated) {
			ClickableSpan clickableSpan = new ClickableSpan() {
				
				@Override
				public void onClick(View view) {
					resendActivationEmail();
				}
				
				@Override
				public void updateDrawState(TextPaint textPaint) {
					super.updateDrawState(textPaint);
					textPaint.setUnderlineText(true);
					textPaint.setColor(ContextCompat.getColor(getContext(), R.color.red));
					textPaint.setFakeBoldText(true);
				}
			};
			
			String errorString = controller.getString(errorResourceId);
			Spanned spanned = Tools.fromHtml(errorString);
			
			SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
			
			// The link word depends on the locale: RU uses one word and every other locale uses
			// the other. The word must appear in the resource text for the span to land on it.
			String linkString = DataControllerHelper.getLocale() == LanguageEnum.RU ? "здесь" : "тут";
			
			// The span runs from the match to the match plus the word length. Example: a 3-letter
			// word found at index 20 spans 20 to 23.
			int linkStartIndex = errorString.indexOf(linkString);
			
			builder.setSpan(clickableSpan, linkStartIndex, linkStartIndex + linkString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// LinkMovementMethod is what lets the ClickableSpan receive taps inside the TextView.
			errorTextView.setMovementMethod(LinkMovementMethod.getInstance());
			errorTextView.setText(builder);
		}
		else {
			errorTextView.setText(errorResourceId);
		}
	}
	
	/**
	 * Resends to the last attempted email, and does nothing if no login was attempted. On success
	 * it shows the confirmation dialog and hides the error label. Server errors go through the
	 * same string mapping as login errors.
	 */
	private void resendActivationEmail() {
		if (lastLoginUserEmail == null) return;
		
		controller.setLoaderVisibility(true);
		
		WebManager.getInstance().resendActivationEmail(lastLoginUserEmail).enqueue(new Callback<BaseResponseWebData>() {
			
			@Override
			public void onResponse(Call<BaseResponseWebData> call, Response<BaseResponseWebData> response) {
				controller.setLoaderVisibility(false);
				
				BaseResponseWebData result = response.body();
				
				if (result == null) {
					showError(R.string.check_internet_connection);
				}
				else {
					String error = result.getError();
					
					if (error == null) {
						showConfirmEmailDialog();
						errorTextView.setVisibility(View.GONE);
					}
					else {
						showError(error);
					}
				}
			}
			
			@Override
			public void onFailure(Call<BaseResponseWebData> call, Throwable t) {
				controller.setLoaderVisibility(false);
				showError(R.string.check_internet_connection);
			}
		});
	}

	private void showConfirmEmailDialog() {
		// Built on the controller context. There is no title bar and the background is
		// transparent, so only the custom layout shows.
		final Dialog dialog = new Dialog(controller);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		dialog.setContentView(R.layout.activate_email_dialog_layout);
		
		ImageView closeImageView = dialog.findViewById(R.id.closeImageView);
		
		closeImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		// Not cancelable, so back presses and outside taps are ignored and only the close icon
		// dismisses it.
		dialog.setCancelable(false);
		
		dialog.show();
	}
	
	private void configurateGoogleSignIn() {
		// DEFAULT_SIGN_IN plus requestEmail makes the returned account carry the email that
		// handleGoogleSignInResult reads.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();

		mGoogleSignInClient = GoogleSignIn.getClient(controller, gso);
	}

	public void googleSignIn() {
		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
	}

	/**
	 * The Google account id with a g: prefix becomes the password, in the same way as fb: for
	 * Facebook. The display name seeds the registration data.
	 */
	private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
		try {
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);

			String email = account.getEmail();
			String id = account.getId();
			
			controller.getRegistrationData().setFio(account.getDisplayName());
			
			login(email, "g:" + id, true);
		} catch (ApiException e) {
			String message = e.getMessage();
			
			// Sign-in cancelled by the user
			if (message != null && message.equals("12501: ")) {
				return ;
			}
			
			// Any other sign-in failure shows a toast instead of the error label.
			Toast.makeText(controller, R.string.check_internet_connection, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the Facebook manager first, because the Facebook login result also
		// arrives here.
		facebookCallbackManager.onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RC_GOOGLE_SIGN_IN) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			handleGoogleSignInResult(task);
			// Signing out after handling the result means the next tap asks for an account again
			// instead of reusing this one.
			mGoogleSignInClient.signOut();
		}
	}
}
