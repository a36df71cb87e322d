/*
 * Static helpers, callable from Java as plain static methods, for cleaning file names, finding or
 * naming files, locating the app's download folder and reading extensions.
 * getNotExistNumericFileName keeps its counter in this object between calls, and only a successful
 * lookup resets it to zero.
 */
package im.actor.sdk.util

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.MimeTypeMap
import im.actor.sdk.R
import java.io.File

object FileUtil {
    /**
     * Each slash, quote, pipe, wildcard, angle bracket, colon, plus or backslash becomes newValue,
     * and a null name yields an empty string.
     */
    @JvmStatic fun replaceIllegalFileName(fileName: String?, newValue: String = "_") =
        fileName?.replace(Regex("""[/"'|?*<:>+\\]"""), newValue) ?: ""

    /**
     * Matches on names only, so prefix "log" and suffix ".txt" match both log.txt and log2.txt and
     * the newest wins. With no match, or a null listing, the File for prefix+suffix is returned
     * without being created.
     */
    @JvmStatic fun getLatestFileOrCreateIfNotFound(dir: File, prefix: String, suffix: String): File =
        dir.listFiles { _, f ->
            f.startsWith(prefix) && f.endsWith(suffix)
            }
            ?.maxByOrNull { it.lastModified() }
            ?: File(dir, prefix + suffix)


    /*
        returns a non existing unique file name if two same names or more provided
     */
    private var fileNumber = 0
    /**
     * Tries name+suffix, then name(1)+suffix, name(2)+suffix, recursing once per taken name; with
     * a and a(1) present it returns the absolute path of a(2).
     */
    @JvmStatic fun getNotExistNumericFileName(fileName: String, suffix: String): String {

        val file = if (fileNumber == 0) {
            File(fileName + suffix)
        } else {
            File("$fileName($fileNumber)$suffix")
        }
        if (file.exists().not()) {
            fileNumber = 0
            return file.absolutePath
        } else {
            fileNumber++
            return getNotExistNumericFileName(fileName, suffix)
        }

    }

    @JvmStatic fun getDownloadDirectory(context: Context) : String {
        val appName = LayoutUtil.getEnglishString(context, R.string.app_name)
        // The folder is created if absent, but the result of mkdirs is ignored, so the returned
        // path may not exist.
        File("${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)}/$appName").mkdirs()
        return "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)}/$appName"
    }

    @JvmStatic fun getExt(path : String?) : String {
        if (path != null) {
            val i = path.lastIndexOf('.')
            // Takes the text after the last dot: "a.tar.gz" gives "gz", "a." gives "", and a dot
            // in a folder name also counts.
            return if (i >= 0) path.substring(i + 1) else ""
        } else {
            return ""
        }
    }

    @JvmStatic fun getExt(context: Context, uri: Uri) : String {
        val cr = context.contentResolver
        // If no extension maps from the resolver's MIME type, the text after the last dot in the
        // URI path is used.
        return (MimeTypeMap.getSingleton()
            .getExtensionFromMimeType(cr.getType(uri)) ?: "")
            .let { if (it.isNullOrEmpty()) getExt(uri.path) else it }
    }

    @JvmStatic fun getFileName(fileName: String): String {
        val index = fileName.indexOfLast { it == '.' }
        // The index must be above zero, so ".hidden" or a name with no dot gives "exported".
        if (index > 0) {
            return fileName.substring(0, index)
        }

        return "exported"
    }

}
