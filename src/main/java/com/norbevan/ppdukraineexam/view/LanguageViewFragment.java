/*
 * Shows a two-language picker with a check mark on the current locale; tapping the other language
 * saves it and restarts the app. changeLocale is static and takes the MainActivity as a parameter,
 * so it does not depend on an instance of this fragment.
 */
package com.norbevan.ppdukraineexam.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.SessionController;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.LanguageEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;

public class LanguageViewFragment extends BaseFragment {

    private Button ruButton;
    private Button uaButton;
    private ImageView ruCheckedImageView;
    private ImageView uaCheckedImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.language_view, null);
        ruButton = (Button) view.findViewById(R.id.ruButton);
        uaButton = (Button) view.findViewById(R.id.uaButton);
        ruCheckedImageView = (ImageView) view.findViewById(R.id.ruCheckedImageView);
        uaCheckedImageView = (ImageView) view.findViewById(R.id.uaCheckedImageView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateViewComponents();
        addListeners();
    }

    @Override
    protected void updateBottomNavigationVisibility() {
        // Bottom navigation is hidden while this screen is shown.
        controller.setBottomNavigationVisibility(false);
    }

    private void updateViewComponents() {
        LanguageEnum locale = DataControllerHelper.getLocale();
        // Only UA shows the UA mark; any other locale value shows the RU mark.
        if (locale == LanguageEnum.UA) {
            uaCheckedImageView.setVisibility(View.VISIBLE);
            ruCheckedImageView.setVisibility(View.GONE);
        } else {
            uaCheckedImageView.setVisibility(View.GONE);
            ruCheckedImageView.setVisibility(View.VISIBLE);
        }
    }

    protected void addListeners() {
        uaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the language already in use returns early, so nothing is saved and the
                // app does not restart.
                if (DataControllerHelper.getLocale() == LanguageEnum.UA) {
                    return;
                }
                changeLocale(controller, LanguageEnum.UA);
            }
        });

        ruButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DataControllerHelper.getLocale() == LanguageEnum.RU) {
                    return;
                }
                changeLocale(controller, LanguageEnum.RU);
            }
        });
    }

    /**
     * Saves the language and restarts the app; used by both language buttons and the old menu's
     * locale button.
     */
    static void changeLocale(final MainActivity controller, LanguageEnum language) {
        // On success the loader is never hidden, because the app restarts.
        controller.setLoaderVisibility(true);
        DataController.getInstance().updateDataSynchronized(DataProviderEnum.LOCALE, language,
                new OnCompletedListener() {
                    @Override
                    public void onSuccess(Object object) {
                        controller.restartApp();
                    }

                    @Override
                    public void onFailed(String errorString) {
                        // The loader is hidden first; the app then restarts only if
                        // checkSessionValid returns true for the error, otherwise the current
                        // screen stays.
                        controller.setLoaderVisibility(false);
                        if (new SessionController().checkSessionValid(errorString)) {
                            controller.restartApp();
                        }
                    }
                });
    }
}
