// Stand-in for MPAndroidChart's PieChart (not served here): a View that draws one slice per entry,
// each labelled with its name and the value its ValueFormatter gives.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends View {

    /** Slice and bar colours, dark enough for white labels. */
    static final int[] COLORS = {0xFF1E88E5, 0xFFE53935, 0xFF43A047, 0xFFEF6C00, 0xFF8E24AA,
            0xFF00897B, 0xFF3949AB, 0xFF6D4C41, 0xFFD81B60, 0xFF546E7A};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private List<PieEntry> entries = new ArrayList<>();
    private ValueFormatter formatter = new ValueFormatter();
    private boolean usePercentValues;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setData(PieData data) {
        this.data = data;
        this.entries = new ArrayList<>(data.getDataSet().getEntries());
        this.formatter = data.getValueFormatter();
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** With percent values on, each slice's label gets its share of the total in percent. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = 0;
        for (PieEntry e : entries) total += e.getValue();
        // A pie with no entries or a zero total draws nothing here, while MPAndroidChart shows its
        // no-data text for a chart without data.
        if (total <= 0) return;
        float size = Math.min(getWidth(), getHeight()) - 2 * paint.getTextSize();
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        float start = -90;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360 * entries.get(i).getValue() / total;
            // Slice colours come from the fixed COLORS table by index, where MPAndroidChart takes
            // them from the data set's colours.
            paint.setColor(COLORS[i % COLORS.length]);
            // Slices are filled to the centre here, while MPAndroidChart's PieChart draws a hole
            // in the middle by default.
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
        start = -90;
        paint.setColor(Color.WHITE);
        for (PieEntry e : entries) {
            float sweep = 360 * e.getValue() / total;
            if (sweep > 0) {
                double mid = Math.toRadians(start + sweep / 2);
                float x = cx + (float) Math.cos(mid) * r * 0.62f, y = cy + (float) Math.sin(mid) * r * 0.62f;
                float shown = usePercentValues ? 100 * e.getValue() / total : e.getValue();
                if (e.getLabel() != null) canvas.drawText(e.getLabel(), x, y - paint.getTextSize() * 0.2f, paint);
                canvas.drawText(formatter.getPieLabel(shown, e), x, y + paint.getTextSize(), paint);
            }
            start += sweep;
        }
    }
}
