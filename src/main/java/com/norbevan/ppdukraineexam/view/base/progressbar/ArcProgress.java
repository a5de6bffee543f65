/*
 * Draws a gauge sized from the smaller side: a faint full track, a colored value arc and the
 * number as text.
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
 * An open 270-degree arc filled for a 0..100 progress, with the value written in its middle.
 */
public class ArcProgress extends View {

    /**
     * Angles run clockwise from 3 o'clock: starting at 135 and sweeping 270 ends at 45, which
     * leaves a 90-degree gap at the bottom.
     */
    private static final float START_ANGLE = 135, SWEEP_ANGLE = 270;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private int finishedStrokeColor;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        finishedStrokeColor = context.getColor(R.color.green);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        finishedStrokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        // Insetting by half the stroke keeps the thick line inside the centered square.
        rect.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);
        // Style is set on each draw because the shared paint is left in FILL by the text step.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(getContext().getColor(R.color.dark_quater_alpha));
        canvas.drawArc(rect, START_ANGLE, SWEEP_ANGLE, false, paint);
        if (progress > 0) {
            paint.setColor(finishedStrokeColor);
            // For a progress of 40, the filled sweep is 270 * 40 / 100 = 108 degrees.
            canvas.drawArc(rect, START_ANGLE, SWEEP_ANGLE * progress / 100, false, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getContext().getColor(R.color.dark));
        paint.setTextSize(size / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of ascent plus descent centers the digits; for
        // example, ascent -30 and descent 8 put the baseline 11 below the middle.
        canvas.drawText(String.valueOf(progress), rect.centerX(), rect.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
