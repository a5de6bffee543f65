/*
 * Supplies two pages to the library ViewPager: the digital library at position 0 and the paper
 * library at 1, titled from TAB_TITLES.
 */
package com.norbevan.ppdukraineexam.view.library;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norbevan.ppdukraineexam.R;

public class LibraryViewTabsPagerAdapter extends FragmentPagerAdapter {
    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.digital, R.string.paper};
    private final Context mContext;

    public LibraryViewTabsPagerAdapter(Context context, FragmentManager fm) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, so
        // DigitalLibraryViewFragment.onResume runs when its page becomes current.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return new DigitalLibraryViewFragment();
            case 1:
                return new PaperLibraryViewFragment();
            default:
                // Any other position falls back to the digital page.
                return new DigitalLibraryViewFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position indexes TAB_TITLES directly, so getCount must not exceed the array's two
        // entries.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
