/*
 * Base fragment whose subclasses receive pro-account changes only through onProStatusChanged; the
 * listener is registered with the controller on each resume.
 */
package com.norbevan.ppdukraineexam.view.base;

import com.norbevan.ppdukraineexam.model.OnPropertyChangeListener;

/**
 * Observer for pro status
 */
public abstract class ProStatusObserverFragment extends BaseFragment {

    private OnPropertyChangeListener proStatusListener;

    @Override
    public void onResume() {
        super.onResume();
        enableProStatusListener();
    }

    @Override
    public void onPause() {
        disableProStatusListener();
        super.onPause();
    }

    protected abstract void onProStatusChanged(boolean isPro);

    private void enableProStatusListener() {
        // The listener is created lazily once and reused on every resume; the changed value is
        // cast to Boolean before being passed on.
        if (proStatusListener == null) {
            proStatusListener = new OnPropertyChangeListener() {
                @Override
                public void onChanged(Object value) {
                    onProStatusChanged((Boolean) value);
                }
            };
        }
        controller.setIsProAccountPropertyListener(proStatusListener);
    }

    private void disableProStatusListener() {

    }

}
