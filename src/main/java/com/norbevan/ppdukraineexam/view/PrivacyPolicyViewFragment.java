/*
 * Shows a privacy policy page bundled as an asset HTML file, chosen by the current locale, in a
 * WebView with JavaScript enabled. The bottom navigation bar is hidden while it is shown.
 */
package com.norbevan.ppdukraineexam.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;

public class PrivacyPolicyViewFragment extends BaseFragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.privacy_policy_layout, null);

        webView = view.findViewById(R.id.webView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webView.getSettings().setJavaScriptEnabled(true);
        // The asset name takes the locale's string form as its suffix, so each supported locale
        // needs a matching privacy_policy_ file in the assets.
        webView.loadUrl("file:///android_asset/privacy_policy_" + DataControllerHelper.getLocale().toString() + ".html");
        controller.updateResources();
    }

    @Override
    protected void updateBottomNavigationVisibility() {
        controller.setBottomNavigationVisibility(false);
    }
}
