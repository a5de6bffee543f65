/*
 * Maps a sign code to its preview drawable name: each dot becomes an underscore, with an "s"
 * prefix and a "_preview" suffix, so "1.2" gives "s1_2_preview".
 */
package com.norbevan.ppdukraineexam.view.comments;

import android.content.Context;

import com.norbevan.ppdukraineexam.model.OnPropertyChangeListener;

public class ChooseSignToCommentListAdapter extends ChooseResourceToCommentListAdapter {

    public ChooseSignToCommentListAdapter(String[] data, Context context, OnPropertyChangeListener listener) {
        super(data, context, listener);
    }

    @Override
    protected String getImageResName(String code) {
        return "s" + code.replaceAll("\\.", "_") + "_preview";
    }
}
