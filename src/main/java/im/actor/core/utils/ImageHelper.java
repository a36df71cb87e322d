package im.actor.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding, scaling and encoding of the images a user picks.
 */
public class ImageHelper {

    /**
     * Longest side of an image loaded for sending.
     */
    private static final int MAX_SIDE = 1600;

    /**
     * The image's format as a file extension ("jpg", "png", "gif", "webp"), or null when the file
     * is not an image.
     */
    public static String getImageType(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outMimeType == null) {
            return null;
        }
        String type = o.outMimeType.substring(o.outMimeType.indexOf('/') + 1);
        return type.equals("jpeg") ? "jpg" : type;
    }

    /**
     * Decodes the image at path, halving it while its longer side exceeds twice MAX_SIDE, then
     * scaling it down to fit MAX_SIDE; null when it cannot be decoded.
     */
    public static Bitmap loadOptimizedHQ(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(o.outWidth, o.outHeight) / sample > 2 * MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options d = new BitmapFactory.Options();
        d.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(path, d);
        return bmp == null ? null : scaleFit(bmp, MAX_SIDE, MAX_SIDE);
    }

    /**
     * Scales the bitmap down, keeping its proportions, to fit maxWidth x maxHeight; a bitmap that
     * already fits is returned as it is.
     */
    public static Bitmap scaleFit(Bitmap bmp, int maxWidth, int maxHeight) {
        float ratio = Math.min((float) maxWidth / bmp.getWidth(), (float) maxHeight / bmp.getHeight());
        if (ratio >= 1) {
            return bmp;
        }
        return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * ratio)),
                Math.max(1, Math.round(bmp.getHeight() * ratio)), true);
    }

    /**
     * Scales the bitmap, keeping its proportions, to the given width.
     */
    public static Bitmap scaleFullWidth(Bitmap bmp, int width) {
        int height = Math.max(1, Math.round((float) bmp.getHeight() * width / bmp.getWidth()));
        return Bitmap.createScaledBitmap(bmp, width, height, true);
    }

    /**
     * Encodes the bitmap as PNG when type is "png" and as JPEG otherwise.
     */
    public static byte[] save(Bitmap bmp, String type) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(format(type), 87, out);
        return out.toByteArray();
    }

    public static void save(Bitmap bmp, String fileName, String type) throws IOException {
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            bmp.compress(format(type), 87, out);
        }
    }

    private static Bitmap.CompressFormat format(String type) {
        return "png".equals(type) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
    }
}
