/*
 * Shared lifecycle hooks for screens hosted by MainActivity; subclasses override init, clearFields
 * and the bottom-bar rule.
 */
package com.norbevan.ppdukraineexam.view.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.norbevan.ppdukraineexam.MainActivity;

/**
 * Base of every screen. controller is set on attach, so it is ready in onCreateView. Each time the
 * view is (re)created, after the subclass's onActivityCreated: the bottom bar is updated, then
 * clearFields() and init() run. view is kept across re-creation, so cached screens can reuse it.
 * No public onBackPressed() here: ViewStateController looks one up to let a screen handle back.
 */
public class BaseFragment extends Fragment {

    protected MainActivity controller;
    /**
     * Null until a subclass inflates it; it is never reset here.
     */
    protected View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; any other host makes this cast throw.
        controller = (MainActivity) context;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        updateBottomNavigationVisibility();
        // clearFields runs before init, so init starts from empty fields.
        clearFields();
        init();
    }

    protected void init() {
    }

    protected void clearFields() {
    }

    protected void updateBottomNavigationVisibility() {
        // By default the bar is shown; full-screen steps override this to hide it.
        controller.setBottomNavigationVisibility(true);
    }
}
