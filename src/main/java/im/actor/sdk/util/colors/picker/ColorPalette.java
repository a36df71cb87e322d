/*
 * setColors builds one child view per colour, in order, and drawSwatches then paints child i with
 * colors[i], so the two must stay in step. Selecting, by tap or by setSelectedColor, repaints
 * every swatch with fresh drawables.
 */
package im.actor.sdk.util.colors.picker;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

import im.actor.sdk.ActorStyle;
import im.actor.sdk.util.Screen;

/**
 * Round swatches of the given colours, in rows; a tapped swatch becomes the selected one, drawn
 * with a ring, and is reported to the listener.
 */
public class ColorPalette extends FlexboxLayout {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * Empty until setColors runs, so a redraw before then paints nothing.
     */
    private int[] colors = new int[0];
    /**
     * Null means no colour is selected.
     */
    private Integer selectedColor;
    private OnColorSelectedListener listener;

    public ColorPalette(Context context) {
        this(context, null);
    }

    public ColorPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlexWrap(FlexWrap.WRAP);
    }

    public int[] getColors() {
        return colors;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        removeAllViews();
        // Each swatch is a 36dp square with 6dp on every side, taking 48dp of a row.
        int size = Screen.dp(36f);
        int margin = Screen.dp(6f);
        for (int color : colors) {
            View swatch = new View(getContext());
            // The tap selects first and then notifies, so the listener already sees the new
            // selection through getSelectedColor.
            swatch.setOnClickListener(v -> {
                setSelectedColor(color);
                if (listener != null) {
                    listener.onColorSelected(color);
                }
            });
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(swatch, params);
        }
        drawSwatches();
    }

    public Integer getSelectedColor() {
        return selectedColor;
    }

    /**
     * Null clears the ring from every swatch.
     */
    public void setSelectedColor(Integer color) {
        selectedColor = color;
        drawSwatches();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    private void drawSwatches() {
        for (int i = 0; i < colors.length; i++) {
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(colors[i]);
            // Colours are compared by value, so when a colour appears twice, both of its swatches
            // get the ring.
            if (selectedColor != null && colors[i] == selectedColor) {
                swatch.setStroke(Screen.dp(3f), ActorStyle.getTextPrimaryColor(getContext()));
            }
            getChildAt(i).setBackground(swatch);
        }
    }
}
