/*
 * Maps a razmetka code to its preview drawable name: each dot becomes an underscore, with an "r"
 * prefix and a "_preview" suffix, so "1.2" gives "r1_2_preview".
 */
package com.norbevan.ppdukraineexam.view.comments;

import android.content.Context;

import com.norbevan.ppdukraineexam.model.OnPropertyChangeListener;

public class ChooseRazmetkaToCommentListAdapter extends ChooseResourceToCommentListAdapter {

    public ChooseRazmetkaToCommentListAdapter(String[] data, Context context, OnPropertyChangeListener listener) {
        super(data, context, listener);
    }

    @Override
    protected String getImageResName(String code) {
        // The pattern "\\." matches a literal dot, because replaceAll takes a regular expression.
        return "r" + code.replaceAll("\\.", "_") + "_preview";
    }
}
