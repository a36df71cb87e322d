// Stand-in for droidkit's IndeterminateView (no artifact published): a turning arc in the theme's
// accent colour, for work of unknown length.
package com.droidkit.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class IndeterminateView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public IndeterminateView(Context context) {
        this(context, null);
    }

    public IndeterminateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        paint.setColor(a.getColor(0, Color.GRAY));
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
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
        long t = System.currentTimeMillis();
        float start = (t % 1500) * 360 / 1500f;
        float sweep = 40 + 240 * (float) Math.abs(Math.sin(t / 900.0));
        canvas.drawArc(oval, start, sweep, false, paint);
        postInvalidateOnAnimation();
    }
}
