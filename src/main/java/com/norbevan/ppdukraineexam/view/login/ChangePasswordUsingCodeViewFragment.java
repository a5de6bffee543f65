/*
 * Lets a user set a new password by entering a reset code instead of the old password.
 * onCreateView caches the views, init wires the buttons, and onActivityCreated hides the hint and
 * error labels. A tap on the change button trims both inputs and validates them, stopping at the
 * first problem. It then takes the email from the controller's communication values and sends
 * code, password and email through WebManager's asynchronous call. The callback hides the loader
 * and either switches to the LOGIN state with a success message or shows an error line.
 */
package com.norbevan.ppdukraineexam.view.login;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.BaseResponseWebData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordUsingCodeViewFragment extends BaseFragment {

    private EditText codeEditText;
    private EditText passwordEditText;

    private TextView changePasswordTextView;
    private TextView checkPasswordTextView;
    private TextView checkCodeTextView;
    private TextView errorTextView;
    private TextView restorePasswordTextView;
    private ImageView showHidePasswordImageView;

    /**
     * True while the password text is masked; the eye icon flips it, and updatePasswordView
     * applies the new state.
     */
    private boolean isHidePassword = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.change_password_using_code_layout, null);
        changePasswordTextView = (TextView) view.findViewById(R.id.changePasswordTextView);
        checkPasswordTextView = (TextView) view.findViewById(R.id.checkPasswordTextView);
        checkCodeTextView = (TextView) view.findViewById(R.id.checkCodeTextView);
        codeEditText = (EditText) view.findViewById(R.id.codeEditText);
        passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
        errorTextView = (TextView) view.findViewById(R.id.errorTextView);
        showHidePasswordImageView = (ImageView) view.findViewById(R.id.showHidePasswordImageView);
        restorePasswordTextView = (TextView) view.findViewById(R.id.restorePasswordTextView);
        return view;
    }

    @Override
    public void init() {
        super.init();
        // Wiring listeners here requires init to run after onCreateView has filled the view
        // fields, or the setOnClickListener calls would hit null.
        addListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Start with all hints and the error line hidden.
        updateComponents();
    }

    @Override
    protected void updateBottomNavigationVisibility() {
        controller.setBottomNavigationVisibility(false);
    }

    /**
     * Runs before every attempt so that messages from a previous try disappear; INVISIBLE keeps
     * the labels' space, so the form does not jump when one appears.
     */
    private void updateComponents() {
        checkPasswordTextView.setVisibility(View.INVISIBLE);
        checkCodeTextView.setVisibility(View.INVISIBLE);
        errorTextView.setVisibility(View.INVISIBLE);
    }

    private void addListeners() {
        changePasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });

        showHidePasswordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isHidePassword = !isHidePassword;
                updatePasswordView();
            }
        });

        restorePasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.setState(ViewStateController.ViewStateEnum.RESTORE_PASSWORD);
            }
        });
    }

    private void updatePasswordView() {
        if(isHidePassword) {
            // A fresh PasswordTransformationMethod masks the characters, while
            // SingleLineTransformationMethod shows plain text but keeps the field on one line.
            passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
            showHidePasswordImageView.setImageResource(R.drawable.ic_hide_password);

        } else {
            passwordEditText.setTransformationMethod(new SingleLineTransformationMethod());
            showHidePasswordImageView.setImageResource(R.drawable.ic_show_password);
        }
    }

    private void changePassword() {
        // Both inputs are trimmed, so "  abc  " becomes "abc" and an all-space entry counts as
        // empty.
        String code = codeEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();

        changePassword(code, password);
    }

    /**
     * Checks run in a fixed order: code present, then password present, then password length. The
     * first failure shows its single hint and returns, so at most one hint is visible at a time.
     */
    private void changePassword(String code, String password) {
        updateComponents();

        if(code.equalsIgnoreCase("")) {
            checkCodeTextView.setVisibility(View.VISIBLE);
            return;
        }

        if(password.equalsIgnoreCase("")) {
            checkPasswordTextView.setVisibility(View.VISIBLE);
            checkPasswordTextView.setText(R.string.enter_password);
            return;
        }

        // The accepted length is 6 to 255 characters inclusive: "12345" (5) shows the length rule,
        // while "123456" (6) passes.
        if(password.length() < 6 || password.length() > 255) {
            checkPasswordTextView.setVisibility(View.VISIBLE);
            checkPasswordTextView.setText(R.string.password_length_rule);
            return;
        }

        // The email is not typed on this screen; it is read from the controller's communication
        // values under this key.
        String email = (String) controller.getCommunicationValue("RESTORE_PASSWORD_EMAIl_KEY");
        controller.setCommunicationValue("RESTORE_PASSWORD_EMAIl_KEY", email);

        // The loader is shown before the request, and both callbacks hide it again.
        controller.setLoaderVisibility(true);

        // Retrofit's enqueue runs the request off the main thread and delivers onResponse or
        // onFailure back on the Android main thread, so the callbacks may touch views.
        WebManager.getInstance().changePasswordUsingCode(code, password, email).enqueue(new Callback<BaseResponseWebData>() {
            @Override
            public void onResponse(Call<BaseResponseWebData> call, Response<BaseResponseWebData> response) {
                controller.setLoaderVisibility(false);
                BaseResponseWebData responseWebData = response.body();

                // Retrofit leaves the body null for non-success HTTP codes or an empty reply; this
                // case is reported as a connection problem.
                if(responseWebData == null) {
                    showError(R.string.check_internet_connection);
                } else {
                    String error = responseWebData.getError();
                    System.out.println("NORBEVAN: DEBUG: error: " + error);
                    // A null error field means success. Any non-null error, whatever its text, is
                    // shown as a wrong code.
                    if(error == null) {
                        controller.setState(ViewStateController.ViewStateEnum.LOGIN);

                        MessageController messageController = new MessageController();
                        messageController.showMessage(getContext(), R.string.password_successful_changed);
                    } else {
                        showError(R.string.wrong_code);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponseWebData> call, Throwable t) {
                // Transport failures, such as no network or a timeout, land here.
                controller.setLoaderVisibility(false);
                showError(R.string.check_internet_connection);
            }
        });
    }

    /**
     * message is a string resource id, not literal text.
     */
    private void showError(int message) {
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(message);
    }
}
