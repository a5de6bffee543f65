/*
 * Marks the time tab's inner fragment as ranking users by times.
 */
package com.norbevan.ppdukraineexam.view.rating;

public class ByTimeInnerViewFragment extends RatingViewInnerFragment {
    @Override
    boolean getIsByRating() {
        return false;
    }
}
