package im.actor.sdk.util.images.ops;

import android.graphics.Bitmap;

public class ImageScaling {

    /**
     * The image stretched to width x height pixels, filtered.
     */
    public static Bitmap scale(Bitmap source, int width, int height) {
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
