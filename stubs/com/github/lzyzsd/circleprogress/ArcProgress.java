// Stand-in for the ArcProgress view of the circleprogress library (not served by any registry):
// draws the unfinished and the finished arc for progress/max and the bottom text.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {

    // The arc leaves a gap of 90 degrees at the bottom for the bottom text.
    private static final float ARC_ANGLE = 270;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int finishedStrokeColor, unfinishedStrokeColor;
    private String bottomText = "";
    private int max = 100, progress;

    /**
     * The attrs are only passed to View, unlike the library view, which reads its arc colors,
     * stroke width and texts from XML; here both colors stay 0 (transparent) until their setters
     * are called.
     */
    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setFinishedStrokeColor(int color) {
        finishedStrokeColor = color;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        unfinishedStrokeColor = color;
        invalidate();
    }

    public void setBottomText(String text) {
        bottomText = text;
        invalidate();
    }

    public void setBottomTextSize(float size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Draws no progress number or suffix in the middle, which the library view does.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float inset = arcPaint.getStrokeWidth() / 2;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float startAngle = 90 + (360 - ARC_ANGLE) / 2;
        arcPaint.setColor(unfinishedStrokeColor);
        canvas.drawArc(rect, startAngle, ARC_ANGLE, false, arcPaint);
        arcPaint.setColor(finishedStrokeColor);
        canvas.drawArc(rect, startAngle, ARC_ANGLE * progress / max, false, arcPaint);
        textPaint.setColor(finishedStrokeColor);
        canvas.drawText(bottomText, getWidth() / 2f, getHeight() - inset, textPaint);
    }
}
