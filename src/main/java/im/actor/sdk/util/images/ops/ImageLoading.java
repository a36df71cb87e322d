package im.actor.sdk.util.images.ops;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import im.actor.sdk.util.images.common.ImageLoadException;

/**
 * Decodes images from bytes and files.
 */
public class ImageLoading {

    /**
     * The largest side of an image loaded by loadBitmapOptimized, at most twice this many pixels.
     */
    private static final int MAX_SIDE = 1280;

    public static Bitmap loadBitmap(byte[] data) throws ImageLoadException {
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new ImageLoadException("The data is not an image");
        }
        return bitmap;
    }

    /**
     * The image of the file, decoded at the largest power-of-two reduction that keeps its longer
     * side at MAX_SIDE pixels or more, so that a big photo takes little memory.
     */
    public static Bitmap loadBitmapOptimized(String fileName) throws ImageLoadException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        int side = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
        if (bitmap == null) {
            throw new ImageLoadException("The file is not an image: " + fileName);
        }
        return bitmap;
    }
}
