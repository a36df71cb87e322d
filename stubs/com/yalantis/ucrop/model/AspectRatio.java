// Stand-in for uCrop's AspectRatio (2.2.0 is on the old support library): a crop shape x:y, width
// to height.
package com.yalantis.ucrop.model;

public class AspectRatio {

    private final float x;
    private final float y;

    public AspectRatio(String title, float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
