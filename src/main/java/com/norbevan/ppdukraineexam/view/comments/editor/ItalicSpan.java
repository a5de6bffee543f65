/*
 * Italic style span with a no-argument constructor, so it can be instantiated reflectively.
 */
package com.norbevan.ppdukraineexam.view.comments.editor;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class ItalicSpan extends StyleSpan {

    public ItalicSpan() {
        super(Typeface.ITALIC);
    }

}
