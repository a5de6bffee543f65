/*
 * Hosts the two rating tabs in a ViewPager and shows the total number of users in the rating.
 * Setup builds the pager adapter and links it to the TabLayout. The count is then requested from
 * the shared data controller, and the selected tab's title is bolded by walking the tab strip's
 * child views. When pro status changes, the pager adapter tells each created inner fragment to
 * refresh its description panel.
 */
package com.norbevan.ppdukraineexam.view.rating;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataController;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.view.base.ProStatusObserverFragment;

public class RatingViewTabsFragment extends ProStatusObserverFragment {
    private TextView inRatingCountTextView;
    private TabLayout tabs;
    private ViewPager viewPager;
    private RatingViewTabsPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.rating_view_tabs, null);

        inRatingCountTextView = view.findViewById(R.id.inRatingCountTextView);
        viewPager = view.findViewById(R.id.view_pager);
        tabs = view.findViewById(R.id.tabs);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupComponents has to run first, because updateViewComponents reads tab views created
        // by setupWithViewPager.
        setupComponents();
        updateViewComponents();
        addListeners();
        loadData();
    }

    private void setupComponents() {
        // Child fragment manager is used so the inner fragments belong to this fragment.
        pagerAdapter = new RatingViewTabsPagerAdapter(controller, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(viewPager);
    }

    private void updateViewComponents() {
        DataController.getInstance()
                .getDataSynchronized(DataProviderEnum.TOTAL_USERS_COUNT, new OnCompletedListener() {
                    @Override
                    public void onSuccess(Object value) {
                        // The value is shown as its string form, whatever type the provider
                        // delivers.
                        inRatingCountTextView.setText("" + value);
                    }

                    @Override
                    public void onFailed(String message) {
                        // On failure, the count falls back to zero instead of staying blank.
                        inRatingCountTextView.setText("0");
                    }
                });

        // The first tab starts selected, so its title is made bold here
        TextView firstTabTitle = (TextView) ((LinearLayout) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0)).getChildAt(1);
        // Keeps the current font family and adds bold.
        firstTabTitle.setTypeface(firstTabTitle.getTypeface(), Typeface.BOLD);
    }

    private void addListeners() {
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Assumes the tab strip is the TabLayout's first child and each tab's title is the
                // second child of its tab view; if the layout changed, this cast would fail.
                TextView selectedTabTitle = (TextView) ((LinearLayout) ((ViewGroup) tabs.getChildAt(0)).
                        getChildAt(tab.getPosition())).
                        getChildAt(1);
                // A null typeface means the default family is used for both bold and normal
                // states.
                selectedTabTitle.setTypeface(null, Typeface.BOLD);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView unselectedTabTitle = (TextView) ((LinearLayout) ((ViewGroup) tabs.getChildAt(0)).
                        getChildAt(tab.getPosition())).
                        getChildAt(1);
                // Restores normal weight so only the selected tab stays bold.
                unselectedTabTitle.setTypeface(null, Typeface.NORMAL);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Requests the same count again through the data controller, writing into the same text view.
     */
    private void loadData() {
        DataController.getInstance()
                .getDataSynchronized(DataProviderEnum.TOTAL_USERS_COUNT, new OnCompletedListener() {
                    @Override
                    public void onSuccess(Object value) {
                        inRatingCountTextView.setText("" + value);
                    }

                    @Override
                    public void onFailed(String message) {
                        inRatingCountTextView.setText("0");
                    }
                });
    }

    @Override
    protected void onProStatusChanged(boolean isPro) {
        // Fired by the base class on pro status change; inner fragments not yet created are
        // skipped by the adapter.
        pagerAdapter.updateViewComponents();
    }
}
