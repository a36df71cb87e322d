// Stand-in for MPAndroidChart's BarChart (not served here): a View that draws one bar per entry,
// scaled to the largest, with the ValueFormatter's label above it and the entry's label below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private List<BarEntry> entries = new ArrayList<>();
    private ValueFormatter formatter = new ValueFormatter();

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        textPaint.setColor(a.getColor(0, Color.GRAY));
        a.recycle();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * Entries and formatter are passed in directly here, while MPAndroidChart's BarChart receives
     * its data as a BarData object.
     */
    public void setData(List<BarEntry> entries, ValueFormatter formatter) {
        this.entries = new ArrayList<>(entries);
        this.formatter = formatter;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width * 2 / 3, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An empty chart draws nothing here, while MPAndroidChart shows its no-data text for a
        // chart without data.
        if (entries.isEmpty()) return;
        float max = 0;
        for (BarEntry e : entries) max = Math.max(max, e.getY());
        float line = textPaint.getTextSize() * 1.4f;
        float top = getPaddingTop() + line, bottom = getHeight() - getPaddingBottom() - line;
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) entries.size();
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            // Bars are placed by their index in the list, while MPAndroidChart places each bar at
            // its entry's x value.
            float cx = getPaddingLeft() + slot * (i + 0.5f);
            float barTop = max > 0 ? bottom - (bottom - top) * Math.max(0, e.getY()) / max : bottom;
            barPaint.setColor(PieChart.COLORS[i % PieChart.COLORS.length]);
            canvas.drawRect(cx - slot * 0.3f, barTop, cx + slot * 0.3f, bottom, barPaint);
            canvas.drawText(formatter.getBarLabel(e), cx, barTop - line * 0.3f, textPaint);
            if (e.getLabel() != null) {
                CharSequence label = TextUtils.ellipsize(e.getLabel(), textPaint, slot * 0.95f, TextUtils.TruncateAt.END);
                canvas.drawText(label, 0, label.length(), cx, bottom + line * 0.9f, textPaint);
            }
        }
    }
}
