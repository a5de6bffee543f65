/*
 * Lets a logged-in user change their password by typing the old password, the new one and a
 * confirmation. Each of the three inputs has its own hint label, its own eye toggle and its own
 * masking flag. checkFields validates all three in one pass and shows every failing hint together.
 * Only if every field passes does changePassword send the user id, device id, old and new password
 * through WebManager. The callback ends the session and returns to LOGIN on success; it maps the
 * server's "password incorrect" error to a wrong-credentials message and every other error to a
 * connection message.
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
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.controller.UserController;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.BaseResponseWebData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordViewFragment extends BaseFragment {

    private EditText oldPasswordEditText;
    private EditText newPasswordEditText;
    private EditText confirmPasswordEditText;

    private TextView changePasswordTextView;
    private TextView errorTextView;
    private TextView checkOldPasswordTextView;
    private TextView checkNewPasswordTextView;
    private TextView checkConfirmPasswordTextView;

    private ImageView showHideOldPasswordImageView;
    private ImageView showHideNewPasswordImageView;
    private ImageView showHideConfirmPasswordImageView;

    /**
     * One flag per field; true means that field is currently masked. Each toggle flips only its
     * own flag and calls its matching update method.
     */
    private boolean isHideOldPassword = true;
    private boolean isHideNewPassword = true;
    private boolean isHideConfirmPassword = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.change_password_layout, null);
        changePasswordTextView = (TextView) view.findViewById(R.id.changePasswordTextView);
        errorTextView = (TextView) view.findViewById(R.id.errorTextView);

        checkOldPasswordTextView = (TextView) view.findViewById(R.id.checkOldPasswordTextView);
        oldPasswordEditText = (EditText) view.findViewById(R.id.oldPasswordEditText);
        showHideOldPasswordImageView = (ImageView) view.findViewById(R.id.showHideOldPasswordImageView);

        checkNewPasswordTextView = (TextView) view.findViewById(R.id.checkNewPasswordTextView);
        newPasswordEditText = (EditText) view.findViewById(R.id.newPasswordEditText);
        showHideNewPasswordImageView = (ImageView) view.findViewById(R.id.showHideNewPasswordImageView);

        checkConfirmPasswordTextView = (TextView) view.findViewById(R.id.checkConfirmPasswordTextView);
        confirmPasswordEditText = (EditText) view.findViewById(R.id.confirmPasswordEditText);
        showHideConfirmPasswordImageView = (ImageView)view.findViewById(R.id.showHideConfirmPasswordImageView);

        return view;
    }

    /**
     * Listener wiring relies on init running after onCreateView, because addListeners dereferences
     * the cached views.
     */
    @Override
    public void init() {
        super.init();
        addListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hide all three hints and the error line when the screen first appears.
        updateComponents();
    }

    @Override
    protected void updateBottomNavigationVisibility() {
        controller.setBottomNavigationVisibility(false);
    }

    /**
     * Clears every hint and the error line before each validation, so only the current attempt's
     * problems show; INVISIBLE keeps the layout from shifting.
     */
    private void updateComponents() {
        checkOldPasswordTextView.setVisibility(View.INVISIBLE);
        checkNewPasswordTextView.setVisibility(View.INVISIBLE);
        checkConfirmPasswordTextView.setVisibility(View.INVISIBLE);
        errorTextView.setVisibility(View.INVISIBLE);
    }

    private void addListeners() {
        changePasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });

        showHideOldPasswordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isHideOldPassword = !isHideOldPassword;
                updateOldPasswordView();
            }
        });

        showHideNewPasswordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isHideNewPassword = !isHideNewPassword;
                updateNewPasswordView();
            }
        });

        showHideConfirmPasswordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isHideConfirmPassword = !isHideConfirmPassword;
                updateConfirmPasswordView();
            }
        });
    }

    /**
     * The three update methods mirror one another: a masked field gets
     * PasswordTransformationMethod and the hide icon, and an unmasked one gets
     * SingleLineTransformationMethod and the show icon.
     */
    private void updateOldPasswordView() {
        if(isHideOldPassword) {
            oldPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
            showHideOldPasswordImageView.setImageResource(R.drawable.ic_hide_password);
        } else {
            oldPasswordEditText.setTransformationMethod(new SingleLineTransformationMethod());
            showHideOldPasswordImageView.setImageResource(R.drawable.ic_show_password);
        }
    }

    private void updateNewPasswordView() {
        if(isHideNewPassword) {
            newPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
            showHideNewPasswordImageView.setImageResource(R.drawable.ic_hide_password);
        } else {
            newPasswordEditText.setTransformationMethod(new SingleLineTransformationMethod());
            showHideNewPasswordImageView.setImageResource(R.drawable.ic_show_password);
        }
    }

    private void updateConfirmPasswordView() {
        if(isHideConfirmPassword) {
            confirmPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
            showHideConfirmPasswordImageView.setImageResource(R.drawable.ic_hide_password);
        } else {
            confirmPasswordEditText.setTransformationMethod(new SingleLineTransformationMethod());
            showHideConfirmPasswordImageView.setImageResource(R.drawable.ic_show_password);
        }
    }

    /**
     * Unlike the reset-code screen, this check never returns early. It only clears result and
     * carries on, so every field gets its hint in one pass. Example: old "abc", new "" and confirm
     * "secret1" produce a length hint on old and an enter-password hint on new. Confirm has length
     * 7, which is in range, but it differs from "", so it gets the mismatch hint, and the method
     * returns false.
     */
    private boolean checkFields(String oldPassword, String newPassword, String confirmPassword) {
        updateComponents();

        boolean result = true;
        if(oldPassword.equalsIgnoreCase("")) {
            checkOldPasswordTextView.setVisibility(View.VISIBLE);
            checkOldPasswordTextView.setText(R.string.enter_password);
            result = false;
        } else {
            // Length is checked only for non-empty input, so an empty field shows enter_password
            // and never the length rule; the valid range is 6 to 255 inclusive.
            if(oldPassword.length() < 6 || oldPassword.length() > 255) {
                checkOldPasswordTextView.setVisibility(View.VISIBLE);
                checkOldPasswordTextView.setText(R.string.password_length_rule);
                result = false;
            }
        }

        if(newPassword.equalsIgnoreCase("")) {
            checkNewPasswordTextView.setVisibility(View.VISIBLE);
            checkNewPasswordTextView.setText(R.string.enter_password);
            result = false;
        } else {
            if(newPassword.length() < 6 || newPassword.length() > 255) {
                checkNewPasswordTextView.setVisibility(View.VISIBLE);
                checkNewPasswordTextView.setText(R.string.password_length_rule);
                result = false;
            }
        }
        // The confirmation gets its own empty-field text, enter_confirm_password, instead of the
        // generic one.
        if(confirmPassword.equalsIgnoreCase("")) {
            checkConfirmPasswordTextView.setVisibility(View.VISIBLE);
            checkConfirmPasswordTextView.setText(R.string.enter_confirm_password);
            result = false;
        } else {
            if(confirmPassword.length() < 6 || confirmPassword.length() > 255) {
                checkConfirmPasswordTextView.setVisibility(View.VISIBLE);
                checkConfirmPasswordTextView.setText(R.string.password_length_rule);
                result = false;
            } else {
                // The match is compared only after the confirmation passes its own length check,
                // and equals is case-sensitive: "Secret1" and "secret1" are reported as different.
                if(!newPassword.equals(confirmPassword)) {
                    checkConfirmPasswordTextView.setVisibility(View.VISIBLE);
                    checkConfirmPasswordTextView.setText(R.string.passwords_must_be_equals);
                    result = false;
                }
            }
        }

        return result;
    }

    private void changePassword() {
        // Unlike the reset-code screen, input is not trimmed; leading and trailing spaces count
        // toward the length and are sent as typed.
        String oldPassword = oldPasswordEditText.getText().toString();
        String newPassword = newPasswordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();

        if(!checkFields(oldPassword, newPassword, confirmPassword)) {
            return;
        }

        controller.setLoaderVisibility(true);

        // This requires a logged-in user, since id and device id are read from the returned User
        // without a null check.
        User user = DataControllerHelper.getUser();

        // Retrofit delivers these callbacks on the Android main thread, so they can update views
        // and the controller directly.
        WebManager.getInstance().changePassword(user.getId(), user.getDeviceId(), oldPassword, newPassword).enqueue(new Callback<BaseResponseWebData>() {
            @Override
            public void onResponse(Call<BaseResponseWebData> call, Response<BaseResponseWebData> response) {
                controller.setLoaderVisibility(false);
                BaseResponseWebData responseWebData = response.body();

                // A null body, from a non-success HTTP code or an empty reply, is shown as a
                // connection problem.
                if(responseWebData == null) {
                    showError(R.string.check_internet_connection);
                } else {
                    String error = responseWebData.getError();

                    if(error == null) {
                        // On success the local session is ended through UserController.logout
                        // before the state switches to LOGIN and the success message is shown.
                        UserController userController = new UserController();
                        userController.logout();

                        controller.setState(ViewStateController.ViewStateEnum.LOGIN);

                        MessageController messageController = new MessageController();
                        messageController.showMessage(getContext(), R.string.password_successful_changed);
                    } else if (error.equals("password incorrect")) {
                        showError(R.string.wrong_email_or_password);
                    } else {
                        showError(R.string.check_internet_connection);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponseWebData> call, Throwable t) {
                // Transport failures, such as no network or a timeout, land here, and the loader
                // is hidden as in onResponse.
                controller.setLoaderVisibility(false);
                showError(R.string.check_internet_connection);
            }
        });
    }

    /**
     * message is a string resource id; the shared error line sits apart from the per-field hints.
     */
    private void showError(int message) {
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(message);
    }
}
