/*
 * Custom view that draws a grey ring, a blue arc over currentCount/maxCount of it, and the score
 * with a percent sign in the centre. Each setter stores its value and calls invalidate, so onDraw
 * repaints with it. The score is drawn as given and is not derived from the counts.
 */
package com.valsatia.washcar.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress circle: a ring with an arc for currentCount out of maxCount, started at the top and
 * running clockwise, and the score in its middle as a percentage.
 */
public class MyCircleView extends View {

    /**
     * All three start at 0, which draws an empty ring and "0%".
     */
    private int maxCount;
    private int currentCount;
    private int score;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public MyCircleView(Context context) {
        this(context, null);
    }

    public MyCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        textPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
        invalidate();
    }

    public void setScore(int score) {
        this.score = score;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The ring fits the smaller side: e.g. a 200×300 view gives size 200, stroke 20 and radius
        // 90 around (100, 150), so the stroke's outer edge touches the left and right edges.
        float stroke = size / 10;
        float radius = (size - stroke) / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // A maxCount of 0 or less draws no arc, which also keeps the sweep from dividing by zero.
        if (maxCount > 0) {
            // -90 starts at the top; 360f makes the product a float first, e.g. 3 of 4 sweeps 270
            // degrees. A count above maxCount gives a sweep of 360 or more, which draws the whole
            // ring, and a negative count sweeps anticlockwise.
            canvas.drawArc(oval, -90, 360f * currentCount / maxCount, false, arcPaint);
        }
        textPaint.setTextSize(radius / 2);
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // to centre the text; e.g. ascent -30 and descent 8 put it 11 below cy.
        canvas.drawText(score + "%", cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
