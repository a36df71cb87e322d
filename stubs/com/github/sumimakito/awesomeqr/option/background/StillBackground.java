// Stand-in for AwesomeQRCode's StillBackground (not served here): a still image drawn under the QR
// code, scaled to its size, at the given alpha.
package com.github.sumimakito.awesomeqr.option.background;

import android.graphics.Bitmap;

public class StillBackground {

    private float alpha = 1f;
    private Bitmap bitmap;

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
