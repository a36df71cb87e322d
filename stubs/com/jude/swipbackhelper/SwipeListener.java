// Stand-in for swipebackhelper's SwipeListener (not served here): told about a swipe that closes
// an activity from its left edge.
package com.jude.swipbackhelper;

public interface SwipeListener {

    void onScroll(float percent, int px);

    void onEdgeTouch();

    void onScrollToClose();
}
