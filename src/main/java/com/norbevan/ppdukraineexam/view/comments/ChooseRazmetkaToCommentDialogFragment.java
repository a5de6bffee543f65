/*
 * Fills the pick dialog with the razmetka_codes string array through
 * ChooseRazmetkaToCommentListAdapter, and supplies the razmetka hint text.
 */
package com.norbevan.ppdukraineexam.view.comments;

import com.norbevan.ppdukraineexam.R;

public class ChooseRazmetkaToCommentDialogFragment extends ChooseResourceToCommentDialogFragment {

    @Override
    protected ChooseResourceToCommentListAdapter getAdapter() {
        return new ChooseRazmetkaToCommentListAdapter(getResources().getStringArray(R.array.razmetka_codes), getContext(), listener);
    }

    @Override
    protected int getHintText() {
        return R.string.add_razmetka_to_comment_hint;
    }
}
