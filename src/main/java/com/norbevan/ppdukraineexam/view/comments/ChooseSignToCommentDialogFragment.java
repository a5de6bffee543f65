/*
 * Fills the pick dialog with the sign_codes string array through ChooseSignToCommentListAdapter,
 * and supplies the sign hint text.
 */
package com.norbevan.ppdukraineexam.view.comments;

import com.norbevan.ppdukraineexam.R;

public class ChooseSignToCommentDialogFragment extends ChooseResourceToCommentDialogFragment {

    @Override
    protected ChooseResourceToCommentListAdapter getAdapter() {
        return new ChooseSignToCommentListAdapter(getResources().getStringArray(R.array.sign_codes), getContext(), listener);
    }

    @Override
    protected int getHintText() {
        return R.string.add_sign_to_comment_hint;
    }
}
