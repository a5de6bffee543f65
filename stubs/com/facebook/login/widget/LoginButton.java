// Stand-in for the Facebook SDK's LoginButton: a button whose click logs in through LoginManager for its fragment.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {

    private Fragment fragment;
    private List<String> permissions;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Facebook");
        }
    }

    public void setPermissions(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // Without a set fragment a click logs nothing in here, whereas the SDK's button then logs
        // in from its activity.
        if (fragment != null) {
            LoginManager.getInstance().logIn(fragment, permissions);
        }
        return handled;
    }
}
