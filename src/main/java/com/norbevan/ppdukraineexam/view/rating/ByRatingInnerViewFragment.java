/*
 * Marks the rating tab's inner fragment as ranking users by points.
 */
package com.norbevan.ppdukraineexam.view.rating;

public class ByRatingInnerViewFragment extends RatingViewInnerFragment {
    @Override
    boolean getIsByRating() {
        return true;
    }
}
