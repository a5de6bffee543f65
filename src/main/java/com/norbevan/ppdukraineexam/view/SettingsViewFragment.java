/*
 * Shows a settings screen with the account type, the chosen categories and the interface language,
 * and opens the matching screen or dialog when a row is tapped. Widgets are looked up when the
 * view is created. Listeners and labels are set in onActivityCreated, and the labels are refreshed
 * again whenever the base class reports a change in pro status. The bottom navigation is kept
 * hidden on this screen.
 */
package com.norbevan.ppdukraineexam.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.CategoriesController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.model.LanguageEnum;
import com.norbevan.ppdukraineexam.view.base.ProStatusObserverFragment;

public class SettingsViewFragment extends ProStatusObserverFragment {

    private Button accountTypeButton;
    private TextView accountTypeLabel;
    private Button categoryButton;
    private TextView categoryLabel;
    private Button languageButton;
    private TextView languageLabel;
    private Button privacyButton;
    private Button rateButton;
    private View goToTelegramChanelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.settings_view, null);
        accountTypeButton = view.findViewById(R.id.accountTypeButton);
        categoryButton = view.findViewById(R.id.categoryButton);
        languageButton = view.findViewById(R.id.languageButton);
        rateButton = view.findViewById(R.id.rateButton);
        goToTelegramChanelButton = view.findViewById(R.id.goToTelegramChanelButton);
        privacyButton = view.findViewById(R.id.privacyButton);
        accountTypeLabel = view.findViewById(R.id.accountTypeLabel);
        categoryLabel = view.findViewById(R.id.categoryLabel);
        languageLabel = view.findViewById(R.id.languageLabel);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners and labels are set here, after onCreateView has filled the widget fields.
        addListeners();
        updateViewComponents();
    }

    @Override
    protected void updateBottomNavigationVisibility() {
        controller.setBottomNavigationVisibility(false);
    }

    private void updateViewComponents() {
        // The account type is shown as the literal text PRO or FREE rather than a string resource,
        // so it doesn't change with the language setting.
        accountTypeLabel.setText(controller.isProAccount() ? "PRO" : "FREE");
        categoryLabel.setText(new CategoriesController().getUserCategoriesString());
        // Only UA gets the UA label; every other locale value falls to the RU language label.
        languageLabel.setText(DataControllerHelper.getLocale() == LanguageEnum.UA ? R.string.ua_language : R.string.ru_language);
    }

    private void addListeners() {
        accountTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageController messageController = new MessageController();
                // Both branches open the same kind of dialog with different layouts: one for pro
                // accounts and another for free ones.
                if(controller.isProAccount()) {
                    messageController.showProAccountDialog(controller, R.layout.activate_pro_account_3_layout);
                } else {
                    messageController.showProAccountDialog(controller, R.layout.activate_pro_account_2_layout);
                }
            }
        });
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.setState(ViewStateController.ViewStateEnum.CATEGORY);
            }
        });
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.setState(ViewStateController.ViewStateEnum.LANGUAGE);
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity opens the rate dialog, not this fragment.
                controller.showRateDialog();
            }
        });
        goToTelegramChanelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a fixed external channel address in the browser through the activity.
                controller.openUrlInBrowser("https://t.me/example_channel");
            }
        });
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.setState(ViewStateController.ViewStateEnum.PRIVACY_POLICY);
            }
        });
    }

    @Override
    protected void onProStatusChanged(boolean isPro) {
        updateViewComponents();
    }

}
