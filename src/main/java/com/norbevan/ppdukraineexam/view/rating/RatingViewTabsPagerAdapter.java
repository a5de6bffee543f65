/*
 * Supplies the two rating pages, by points and by time, with their tab titles. It keeps references
 * to the fragment instances actually attached, so the tabs fragment can forward refresh requests
 * to each page that exists.
 */
package com.norbevan.ppdukraineexam.view.rating;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norbevan.ppdukraineexam.R;

public class RatingViewTabsPagerAdapter extends FragmentPagerAdapter {

    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.rating, R.string.time};
    private final Context mContext;
    private ByRatingInnerViewFragment byRatingInnerViewFragment;
    private ByTimeInnerViewFragment byTimeInnerViewFragment;

    public RatingViewTabsPagerAdapter(Context context, FragmentManager fm) {
        // With this behaviour, only the page in view is resumed, and neighbouring pages stay
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        switch (position) {
            case 0:
                return new ByRatingInnerViewFragment();
            case 1:
                return new ByTimeInnerViewFragment();
        }
        // Only positions 0 and 1 are requested while getCount is 2, so this fallback is otherwise
        // unreached.
        return new ByRatingInnerViewFragment();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The fragment manager may return a restored fragment instead of calling getItem, so
        // references are captured here rather than in getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
                byRatingInnerViewFragment = (ByRatingInnerViewFragment) fragment;
                break;
            case 1:
                byTimeInnerViewFragment = (ByTimeInnerViewFragment) fragment;
                break;
        }
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Either page may not be instantiated yet, and null pages are skipped; they get current state
     * from their own setup when created.
     */
    public void updateViewComponents() {
        if(byRatingInnerViewFragment != null){
            byRatingInnerViewFragment.updateViewComponents();
        }
        if(byTimeInnerViewFragment != null){
            byTimeInnerViewFragment.updateViewComponents();
        }
    }
}
