/*
 * Shows the second registration screen. onCreateView inflates registration2_layout and keeps its
 * next button in a field.
 */
package com.norbevan.ppdukraineexam.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;

public class RegistrationView2Fragment extends BaseFragment{

    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the view is not attached here, and the root's XML layout parameters
        // are not resolved against a parent.
        View layout = inflater.inflate(R.layout.registration2_layout, null);
        nextButton = (Button)layout.findViewById(R.id.nextButton);
        return layout;
    }
}
