// Stand-in for swipebackhelper's SwipeBackHelper (not served here): the page of an activity follows
// a finger dragged from the left edge, and closes the activity when let go past a third of its
// width, telling its listeners.
package com.jude.swipbackhelper;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public final class SwipeBackHelper {

    private static final WeakHashMap<Activity, SwipeBackPage> PAGES = new WeakHashMap<>();

    private SwipeBackHelper() {
    }

    public static void onCreate(Activity activity) {
        getCurrentPage(activity);
    }

    // The page is laid over the window as it is made, so nothing is left to do here.
    public static void onPostCreate(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        PAGES.remove(activity);
    }

    public static SwipeBackPage getCurrentPage(Activity activity) {
        SwipeBackPage page = PAGES.get(activity);
        if (page == null) {
            page = new SwipeBackPage(activity);
            PAGES.put(activity, page);
        }
        return page;
    }

    public static final class SwipeBackPage extends FrameLayout {

        private final Activity activity;
        private final List<SwipeListener> listeners = new ArrayList<>();
        private final float edge = 20 * getResources().getDisplayMetrics().density;
        private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        private final View content;
        private boolean tracking;
        private float downX, downY;

        SwipeBackPage(Activity activity) {
            super(activity);
            this.activity = activity;
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            content = decor.getChildAt(0);
            decor.removeView(content);
            addView(content);
            decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        public SwipeBackPage addListener(SwipeListener listener) {
            listeners.add(listener);
            return this;
        }

        public SwipeBackPage removeListener(SwipeListener listener) {
            listeners.remove(listener);
            return this;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                tracking = downX < edge;
                if (tracking) for (SwipeListener l : new ArrayList<>(listeners)) l.onEdgeTouch();
                return false;
            }
            float dx = event.getX() - downX;
            return tracking && dx > slop && dx > Math.abs(event.getY() - downY);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!tracking) return false;
            float px = Math.max(0, event.getX() - downX);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    content.setTranslationX(px);
                    for (SwipeListener l : new ArrayList<>(listeners)) l.onScroll(px / getWidth(), (int) px);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && px > getWidth() / 3f) {
                        content.animate().translationX(getWidth()).withEndAction(() -> {
                            for (SwipeListener l : new ArrayList<>(listeners)) l.onScrollToClose();
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        });
                    } else {
                        content.animate().translationX(0);
                    }
                    break;
            }
            return true;
        }
    }
}
