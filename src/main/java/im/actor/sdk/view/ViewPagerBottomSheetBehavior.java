/*
 * Subclasses BottomSheetBehavior without changing how it handles the sheet, so that a sheet can be
 * given this type and looked up by it.
 */
package im.actor.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The bottom-sheet behaviour of a sheet that holds a pager, set on the sheet in its layout
 * (app:layout_behavior="im.actor.sdk.view.ViewPagerBottomSheetBehavior").
 */
public class ViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * CoordinatorLayout builds the behaviour from the layout attribute through the (Context,
     * AttributeSet) constructor, and code can use the no-argument one.
     */
    public ViewPagerBottomSheetBehavior() {
    }

    public ViewPagerBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the behaviour from the view's CoordinatorLayout params. A view outside a
     * CoordinatorLayout, or with another behaviour, throws IllegalArgumentException, so the result
     * is never null.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> ViewPagerBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams
                && ((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof ViewPagerBottomSheetBehavior) {
            return (ViewPagerBottomSheetBehavior<V>) ((CoordinatorLayout.LayoutParams) params).getBehavior();
        }
        throw new IllegalArgumentException("The view has no ViewPagerBottomSheetBehavior");
    }

    public abstract static class BottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    }
}
