/*
 * A screen with two buttons: one starts the PRO purchase and the other goes to the home screen,
 * while the bottom bar stays hidden.
 */
package com.norbevan.ppdukraineexam.view.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;

/**
 * Shown once, after the first login of a user without PRO: offers PRO and leads on to the home
 * screen (back does nothing here).
 */
public class WelcomeViewFragment extends BaseFragment {

    private View proAccountButton;
    private View continueButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated fresh on every creation, unlike screens that keep their view, so listeners must
        // be bound again; init does that.
        view = inflater.inflate(R.layout.welcome_layout, null);
        proAccountButton = view.findViewById(R.id.proAccountButton);
        continueButton = view.findViewById(R.id.continueButton);
        return view;
    }

    @Override
    public void init() {
        super.init();
        addListeners();
    }

    @Override
    protected void updateBottomNavigationVisibility() {
        controller.setBottomNavigationVisibility(false);
    }

    private void addListeners() {
        proAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "WELCOME" tag is passed to the purchase flow unchanged.
                controller.buyProAccountUsingGoogle("WELCOME");
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves through the controller's home transition rather than a state set here.
                controller.goToHomeScreen();
            }
        });
    }
}
