/*
 * A comments list fragment whose isByOrder always returns true.
 */
package com.norbevan.ppdukraineexam.view.comments;

public class ByOrderInnerViewFragment extends MyCommentsViewInnerFragment {

    @Override
    public boolean isByOrder() {
        return true;
    }
}
