/*
 * Supplies a two-tab pager: position 0 holds a popularity-sorted comments fragment and position 1
 * an order-sorted one, titled from TAB_TITLES. Only the current fragment is resumed.
 */
package com.norbevan.ppdukraineexam.view.comments;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norbevan.ppdukraineexam.R;

public class MyCommentsPagerAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    private static final int[] TAB_TITLES = new int[]{R.string.by_popularity, R.string.by_order};

    public MyCommentsPagerAdapter(Context context, FragmentManager fm) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: return new ByPopularityInnerViewFragment();
            case 1: return new ByOrderInnerViewFragment();
            // Any other position falls back to the popularity fragment.
            default: return new ByPopularityInnerViewFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes TAB_TITLES directly, so the position must be 0 or 1, matching getCount.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
