// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth). A sign-in ends as a user's cancel
// (ApiException 12501) unless a test has set the account the next sign-in returns (setTestAccount).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    private static GoogleSignInAccount nextAccount;

    /** Test hook: the account the next sign-in returns. */
    public static void setTestAccount(String email, String id, String displayName) {
        nextAccount = new GoogleSignInAccount(email, id, displayName);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * The intent is ignored: the result depends only on the test account set beforehand, and each
     * such account serves one sign-in.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = nextAccount;
        nextAccount = null;
        return account != null ? new Task<>(account, null) : new Task<>(null, new ApiException(12501));
    }
}
