// Stand-in for droidkit's CircularView (no artifact published): a ring that fills clockwise with
// value/maxValue in its colour over a faint track; with rotation on, the ring also turns.
package com.droidkit.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int color = Color.WHITE;
    private int value;
    private int maxValue = 100;
    private boolean useRotation;

    public CircularView(Context context) {
        this(context, null);
    }

    public CircularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = Math.max(0, Math.min(value, maxValue));
        invalidate();
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public boolean getUseRotation() {
        return useRotation;
    }

    public boolean isUseRotation() {
        return useRotation;
    }

    public void setUseRotation(boolean useRotation) {
        this.useRotation = useRotation;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth(), getHeight()), stroke = side / 12f;
        paint.setStrokeWidth(stroke);
        oval.set(0, 0, side, side);
        oval.offset((getWidth() - side) / 2, (getHeight() - side) / 2);
        oval.inset(stroke, stroke);
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) / 4);
        canvas.drawOval(oval, paint);
        paint.setColor(color);
        float start = -90;
        if (useRotation) {
            start += (System.currentTimeMillis() % 2000) * 360 / 2000f;
            postInvalidateOnAnimation();
        }
        canvas.drawArc(oval, start, maxValue > 0 ? 360f * value / maxValue : 0, false, paint);
    }
}
