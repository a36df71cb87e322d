package im.actor.sdk.util;

import android.content.Context;

import java.io.File;
import java.util.Random;

import im.actor.runtime.android.AndroidContext;

/**
 * Paths for new temporary files: external ones in the app's own folder of the shared storage,
 * internal ones in its private files folder. Each call gives a name that is not taken.
 */
public class Files {

    private static final Random RANDOM = new Random();

    /**
     * @return the path, or null when the shared storage is not available
     */
    public static String getExternalTempFile(String prefix, String postfix) {
        return getTempFile(AndroidContext.getContext().getExternalFilesDir("temp"), prefix, postfix);
    }

    /**
     * A file for something captured to be uploaded, such as a camera shot.
     *
     * @return the path, or null when the shared storage is not available
     */
    public static String getExternalUploadTempFile(String prefix, String postfix) {
        return getTempFile(AndroidContext.getContext().getExternalFilesDir("upload"), prefix, postfix);
    }

    public static String getInternalTempFile(String prefix, String postfix) {
        Context context = AndroidContext.getContext();
        return getTempFile(new File(context.getFilesDir(), "temp"), prefix, postfix);
    }

    private static String getTempFile(File dir, String prefix, String postfix) {
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        // Callers give the extension with or without its dot.
        String extension = postfix.startsWith(".") ? postfix : "." + postfix;
        File file;
        do {
            file = new File(dir, prefix + "_" + Math.abs(RANDOM.nextLong()) + extension);
        } while (file.exists());
        return file.getAbsolutePath();
    }
}
