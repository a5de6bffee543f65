/*
 * Hosts the library's two pages in a ViewPager linked to a TabLayout, with the selected tab's
 * title in bold. onActivityCreated first attaches the adapter and links the tabs, then bolds the
 * first tab's title, then adds a listener that switches titles between bold and normal as the
 * selection changes. Each title TextView is reached by walking the TabLayout's child views by
 * index.
 */
package com.norbevan.ppdukraineexam.view.library;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;

public class LibraryViewTabsFragment extends BaseFragment {

    private ViewPager viewPager;
    private TabLayout tabs;
    private LibraryViewTabsPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.library_view_tabs, null);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabs = (TabLayout) view.findViewById(R.id.tabs);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupComponents();
        updateViewComponents();
        addListeners();
    }

    private void setupComponents(){
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        pagerAdapter = new LibraryViewTabsPagerAdapter(controller, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(viewPager);
    }

    private void updateViewComponents(){
        // The walk assumes TabLayout's child 0 holds one view per tab, each with its title
        // TextView at child index 1; a different internal layout in the Material library would
        // make these casts fail.
        ViewGroup vg = (ViewGroup) tabs.getChildAt(0);
        LinearLayout tabView = (LinearLayout)vg.getChildAt(0);
        TextView tabTitle = (TextView) tabView.getChildAt(1);
        // Only tab 0 is bolded here, since it is the pager's starting page. The existing typeface
        // family is kept, while the listener below passes null.
        tabTitle.setTypeface(tabTitle.getTypeface(), Typeface.BOLD);
    }

    private void addListeners(){
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ViewGroup vg = (ViewGroup) tabs.getChildAt(0);
                LinearLayout tabView = (LinearLayout)vg.getChildAt(tab.getPosition());
                TextView tabTitle = (TextView)tabView.getChildAt(1);
                // Tab positions index the same strip used in updateViewComponents; the unselect
                // callback reverses this to normal weight.
                tabTitle.setTypeface(null, Typeface.BOLD);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ViewGroup vg = (ViewGroup) tabs.getChildAt(0);
                LinearLayout tabView = (LinearLayout)vg.getChildAt(tab.getPosition());
                TextView tabTitle = (TextView)tabView.getChildAt(1);
                tabTitle.setTypeface(null, Typeface.NORMAL);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
