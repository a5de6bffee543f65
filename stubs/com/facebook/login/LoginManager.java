// Stand-in for the Facebook SDK's LoginManager. A login ends as a user's cancel unless a test has set
// the account the next login returns (setTestAccount). The result goes to the fragment's
// onActivityResult, as a device delivers it, and from there through its CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    public static final int REQUEST_CODE = 7301;

    private static final LoginManager instance = new LoginManager();
    private static Intent nextAccount;

    /** Test hook: the account the next login returns. */
    public static void setTestAccount(String email, String id, String name) {
        nextAccount = new Intent().putExtra("email", email).putExtra("id", id).putExtra("name", name);
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null) {
                callback.onSuccess(new LoginResult(new AccessToken(
                        data.getStringExtra("id"), data.getStringExtra("name"), data.getStringExtra("email"))));
            } else {
                callback.onCancel();
            }
        });
    }

    /**
     * No login screen is shown and the permissions are ignored: the result reaches the fragment's
     * onActivityResult before this returns.
     */
    public void logIn(Fragment fragment, Collection<String> permissions) {
        Intent data = nextAccount;
        nextAccount = null;
        fragment.onActivityResult(REQUEST_CODE, data != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    /**
     * Empty, whereas the SDK's logOut clears the current access token.
     */
    public void logOut() {
    }
}
