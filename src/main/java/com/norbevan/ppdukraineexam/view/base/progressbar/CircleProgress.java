/*
 * A custom View that draws a track ring and a green value arc inside the centered square of its
 * smaller side.
 */
package com.norbevan.ppdukraineexam.view.base.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norbevan.ppdukraineexam.R;

/**
 * A ring filled clockwise from the top for a 0..100 progress; its middle stays clear for the
 * picture under it.
 */
public class CircleProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only strokes are drawn, so the style is set once here.
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        // Clamps to 0..100, so 120 draws a full ring.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 14;
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        rect.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);
        paint.setStrokeWidth(stroke);
        paint.setColor(getContext().getColor(R.color.dark_quater_alpha));
        canvas.drawArc(rect, 0, 360, false, paint);
        paint.setColor(getContext().getColor(R.color.green));
        // -90 is 12 o'clock, and 25 gives 360 * 25 / 100 = 90 degrees, ending at 3 o'clock. The
        // float literal keeps a value like 33 at 118.8 degrees instead of cutting it to 118.
        canvas.drawArc(rect, -90, 360f * progress / 100, false, paint);
    }
}
