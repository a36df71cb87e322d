package im.actor.sdk.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * The kind of a file by its extension, as the codes that LayoutUtil.formatFileThumb draws: -1
 * music, -2 image, -3 document, -4 rar, -5 video, -6 apk, -7 zip, -8 spreadsheet, -9
 * presentation, -10 csv, -11 htm, -12 html, -13 pdf, and 0 for anything else.
 */
public class FileTypes {

    private static final HashMap<String, Integer> TYPES = new HashMap<>();

    static {
        put(-1, "mp3", "m4a", "aac", "wav", "ogg", "flac", "wma", "amr");
        put(-2, "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
        put(-3, "doc", "docx", "txt", "rtf", "odt");
        put(-4, "rar");
        put(-5, "mp4", "mkv", "avi", "mov", "3gp", "webm", "wmv");
        put(-6, "apk");
        put(-7, "zip", "7z", "tar", "gz");
        put(-8, "xls", "xlsx", "ods");
        put(-9, "ppt", "pptx", "odp");
        put(-10, "csv");
        put(-11, "htm");
        put(-12, "html");
        put(-13, "pdf");
    }

    private static void put(int type, String... extensions) {
        for (String extension : extensions) {
            TYPES.put(extension, type);
        }
    }

    public static int getType(String ext) {
        if (ext == null) {
            return 0;
        }
        Integer type = TYPES.get(ext.toLowerCase(Locale.ROOT));
        return type != null ? type : 0;
    }
}
