// Stand-in for MPAndroidChart's BarEntry (not served here): one bar, its height y and the label
// drawn under it.
package com.github.mikephil.charting.data;

public class BarEntry {

    private final float y;
    private final String label;

    public BarEntry(float y, String label) {
        this.y = y;
        this.label = label;
    }

    public float getY() {
        return y;
    }

    public String getLabel() {
        return label;
    }
}
