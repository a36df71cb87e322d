/*
 * Runs as an actor that answers Show by querying the media store and replacing
 * galleryVM.galleryMedia with the scanned file paths. Hide is declared as a message but changes
 * nothing here. Every Show scans again, so the list follows files added since the last scan.
 */
package im.actor.core.utils

import android.content.Context
import android.provider.MediaStore

import im.actor.core.viewmodel.GalleryVM
import im.actor.core.viewmodel.Media
import im.actor.runtime.actors.Actor

/**
 * Lists the device's photos and videos, newest first, into galleryVM each time the gallery is
 * shown.
 */
class GalleryScannerActor(
        private val context: Context,
        private val galleryVM: GalleryVM
) : Actor() {

    class Show
    class Hide

    /**
     * Any message other than Show, including Hide, is ignored.
     */
    override fun onReceive(message: Any) {
        if (message is Show) {
            galleryVM.galleryMedia.change(scan())
        }
    }

    private fun scan(): List<Media> {
        val media = ArrayList<Media>()
        // Selects only images and videos from the external files table.
        val selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (" +
                MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + "," + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")"
        try {
            // A null cursor leaves the list empty. Sorting by modification date, newest first,
            // sets the gallery's order.
            context.contentResolver.query(MediaStore.Files.getContentUri("external"),
                    arrayOf(MediaStore.Files.FileColumns.DATA), selection, null,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC")?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Rows without a path are skipped.
                    cursor.getString(0)?.let { media.add(Media(it)) }
                }
            }
        } catch (e: Exception) {
            // Without the storage permission the gallery stays empty.
            e.printStackTrace()
        }
        // After an exception, this is whatever was read before it, often an empty list.
        return media
    }
}
