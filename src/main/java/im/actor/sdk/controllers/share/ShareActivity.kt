/*
 * Hosts ShareFragment for incoming share intents. On first creation it passes the intent extras to
 * the fragment as arguments and adds the intent's type and action. When EXTRA_STREAM matches one
 * of two hard-coded content-provider prefixes, handleWhatsappContent first copies the stream into
 * cacheDir, and the arguments get the resulting file uri instead. isDirectChild keeps a
 * sender-supplied file name from placing that copy outside cacheDir.
 */
package im.actor.sdk.controllers.share

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.webkit.MimeTypeMap

import androidx.appcompat.widget.Toolbar

import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseFragmentActivity

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class ShareActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_root_layout)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        setSupportActionBar(toolbar)
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = ShareFragment()
            // The extras bundle itself is edited and becomes the fragment's arguments. With no
            // extras, an empty bundle is used.
            val arguments: Bundle = intent.extras ?: Bundle()
            if (arguments.getParcelable<Parcelable?>(Intent.EXTRA_STREAM) != null) {
                val temp = arguments.getParcelable<Parcelable?>(Intent.EXTRA_STREAM)!!.toString()
                try {
                    // Only uris with these provider prefixes are copied. Any other stream uri
                    // passes through unchanged.
                    if (temp.startsWith("content://com.whatsapp.provider.media")
                            || temp.startsWith("content://com.whatsapp.w4b.provider.media")) {
                        val parcelableExtra = handleWhatsappContent(intent)
                        if (parcelableExtra != null) {
                            arguments.putParcelable(Intent.EXTRA_STREAM, parcelableExtra)
                        } else {
                            // With no stream uri to copy, the activity stops here and no fragment
                            // is added.
                            toast(R.string.error)
                            return
                        }
                    }
                } catch (e: Exception) {
                    // A failed copy still falls through and adds the fragment with the original
                    // stream uri.
                    toast(R.string.error)
                    e.printStackTrace()
                }
            }
            arguments.putString("intent_type", intent?.type)
            arguments.putString("intent_action", intent?.action)
            fragment.arguments = arguments
            supportFragmentManager.beginTransaction().add(R.id.root, fragment).commit()
        }
    }

    // Copies the WhatsApp stream into the cache directory and returns a file uri for it
    @Throws(IOException::class)
    internal fun handleWhatsappContent(intent: Intent): Uri? {
        // Returns null only when the intent has no EXTRA_STREAM uri. Copy errors are thrown to the
        // caller.
        intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.let { uri ->

            val sharedName = intent.getStringExtra(Intent.EXTRA_TEXT) ?: ""

            // Parameters after ';' are dropped, so "image/jpeg; charset=x" is looked up as
            // "image/jpeg".
            var fileType = intent.type?.substringBefore(';') ?: ""
            var extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(fileType) ?: ""
            if (extension.isBlank()) {
                // With no known extension, the MIME subtype is used instead, so "x/abc" gives
                // "abc".
                fileType.split('/').let {
                    if (it.size > 1) extension = it[1]
                }
                // A subtype such as "vnd.ms-excel" contains a dot and is unusable, so the content
                // resolver's type for the uri is tried instead. The extension ends up empty if
                // that type has no mapping either.
                if (extension.contains('.')) {

                    val mime = contentResolver.getType(uri)
                    extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) ?: ""
                }
            }
            // The sender's EXTRA_TEXT name is kept only when there is an extension, the name ends
            // with it, and it resolves directly inside cacheDir. So "report.pdf" is kept, while
            // "../report.pdf" or "a/report.pdf" get a timestamp name such as "<millis>.pdf".
            val whatsappFileName = if (extension.isEmpty() || !sharedName.endsWith(".$extension")
                    || !isDirectChild(cacheDir, sharedName)) {
                // With an empty extension, the generated name ends in a bare dot.
                System.currentTimeMillis().toString() + "." + extension
            } else sharedName
            val tempFile = File(cacheDir, whatsappFileName)

            run {

                val input: InputStream? = contentResolver.openInputStream(uri)
                try {

                    // Copies in 4 KB chunks until read returns -1. The use block closes the output
                    // even when a write throws.
                    FileOutputStream(tempFile).use { output ->
                        val buf = ByteArray(4096)
                        var len: Int
                        while (input!!.read(buf).also { len = it } != -1) {
                            output.write(buf, 0, len)
                        }
                        output.flush()
                    }
                } finally {
                    // Closes the input in every case, including a failed copy.
                    input?.close()
                }
            }
            return Uri.fromFile(tempFile)
        }
        return null
    }

    @Throws(IOException::class)
    private fun isDirectChild(dir: File, name: String): Boolean {
        // Canonical paths resolve ".." and symlinks, so the check holds only when the named file's
        // parent is exactly cacheDir.
        val base = dir.canonicalFile
        return File(base, name).canonicalFile.parentFile == base
    }
}
