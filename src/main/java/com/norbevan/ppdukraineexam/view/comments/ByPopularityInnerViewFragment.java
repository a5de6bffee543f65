/*
 * A comments list fragment whose isByOrder always returns false.
 */
package com.norbevan.ppdukraineexam.view.comments;

public class ByPopularityInnerViewFragment extends MyCommentsViewInnerFragment {

    @Override
    public boolean isByOrder() {
        return false;
    }
}
