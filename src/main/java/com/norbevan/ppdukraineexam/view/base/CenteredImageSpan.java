/*
 * Image span that sizes the text line to the drawable's height and draws a shrunk copy of the
 * drawable at a computed vertical offset. getSize rewrites the font metrics and keeps descent and
 * extra space in fields between calls, while draw changes the drawable bounds only for the
 * duration of drawing.
 */
package com.norbevan.ppdukraineexam.view.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan {

    /** Initial lower y bound of parent tv */
    private int initialDescent = 0;

    /** Additional space required */
    private int extraSpace = 0;

    /** Cached span width */
    private int size = -1;

    private WeakReference<Drawable> mDrawableRef;

    public CenteredImageSpan(Context context, final int resourceId) {
        super(context, resourceId);
    }

    public CenteredImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rDrawable = d.getBounds();

        if (fm != null) {
            // Stored values are refreshed only when the drawable is at least as tall as the text;
            // otherwise the last ones are reused, starting at 0. Example: bottom 50, descent 10,
            // ascent -30 gives extraSpace 10, so descent becomes 15 and ascent -35, a line exactly
            // 50 high.
            if (rDrawable.bottom - (fm.descent - fm.ascent) >= 0) {
                initialDescent = fm.descent;
                extraSpace = rDrawable.bottom - (fm.descent - fm.ascent);
            }

            fm.descent = extraSpace / 2 + initialDescent;
            fm.bottom = fm.descent;
            fm.ascent = -rDrawable.bottom + fm.descent;
            fm.top = fm.ascent;
        }

        // The width is computed once and cached, e.g. right 50 gives 40, so later bound changes do
        // not alter it.
        if (size == -1) {
            size = (int) (rDrawable.right * 0.8);
        }
        return size;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        canvas.save();
        final Rect mRect = new Rect(b.getBounds());
        Rect drawableOldBounds = b.getBounds();
        // delta is a tenth of the height, and the bounds shrink by twice it: height 50 gives delta
        // 5 and bounds 10 smaller in both directions; the original bounds are restored after
        // drawing.
        int delta = (int) (drawableOldBounds.bottom * 0.1);
        int transY = (bottom - drawableOldBounds.bottom)
                - ((paint.getFontMetricsInt().descent) / 2 - 8 - delta);
        Rect newBounds = new Rect(drawableOldBounds.left,
                drawableOldBounds.top, drawableOldBounds.right
                - delta * 2, drawableOldBounds.bottom
                - delta * 2);
        b.setBounds(newBounds);
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
        b.setBounds(mRect);
    }


    /**
     * Holds the drawable only weakly and reloads it through getDrawable once it has been
     * collected.
     */
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = mDrawableRef;
        Drawable d = null;

        if (wr != null) {
            d = wr.get();
        }

        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<Drawable>(d);
        }

        return d;
    }
}
