/*
 * Loads the device's MediaStore file list into the gallery view model in batches of SCAN_COUNT
 * rows, one batch per Scan message, chained while the gallery is visible. Show triggers InitScan,
 * which queries newest-first and caches column indexes before the first Scan. Hide pauses the
 * batches, and a later Show resumes where the cursor stopped. The content observer registered in
 * preStart only turns insert and delete notifications into CheckNewFile and CheckDeletedFile
 * messages, so listOfAll is changed only while handling messages. Each change publishes a sorted
 * copy of listOfAll to the view model.
 */
package im.actor.core.utils

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

import im.actor.core.viewmodel.GalleryVM
import im.actor.core.viewmodel.SimpleFile
import im.actor.runtime.Log
import im.actor.runtime.actors.Actor

class FileScannerActor(
        var context:Context,
        private val galleryVM:GalleryVM
): Actor() {

    private data class CheckDeletedFile(val uri: Uri)
    private class CheckNewFile
    private class Scan
    private class InitScan
    class Show
    class Hide

    /**
     * Set by Show and cleared by Hide; scan schedules the next batch only while this is true.
     */
    private var visible = false

    /**
     * Becomes true once offset reaches the cursor's row count; after that Show returns early and
     * scan closes the cursor.
     */
    var scanned = false
    var cursor:Cursor? = null
    /**
     * Counts rows requested, not rows read: it grows by SCAN_COUNT per batch even when the last
     * batch is shorter, so a 45-row cursor ends at offset 60.
     */
    var offset = 0
    lateinit var projection:Array<String>
    lateinit var uri:Uri
    private var inited = false
    /**
     * All files accepted so far; the view model only receives sorted copies of it.
     */
    private val listOfAll = ArrayList<SimpleFile>()
    private var fileObserver: FileObserver? = null

    /**
     * Column positions cached by initScan for the long-lived cursor; checkNewFile looks up its
     * own.
     */
    private var column_index_id = 0
    private var column_index_data = 0
    private var column_index_display_name = 0
    private var column_index_date = 0
    private var column_index_size = 0
    private var column_index_type = 0

    override fun preStart() {
        // Covers every kind of file on external storage; getQuery only drops rows with no MIME
        // type.
        uri = MediaStore.Files.getContentUri("external")

        try {
            fileObserver = FileObserver()
            // The true argument also watches descendant URIs; a failure to register is only
            // printed, and the actor then gets no change updates.
            context.contentResolver.registerContentObserver(uri, true, fileObserver!!)
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    override fun postStop() {
        fileObserver?.let { context.contentResolver.unregisterContentObserver(it) }
        fileObserver = null
    }


    /**
     * Copies before sorting so the published list is a separate object from listOfAll, which later
     * batches keep appending to.
     */
    private fun updateGalleryVM(){
        val list = arrayListOf<SimpleFile>()
        list.addAll(listOfAll)
        if (list.size > 1)
            list.sortByDescending { it.dateTaken }
        galleryVM.simpleFilesPath.change(list)
    }

    private fun initScan(){
        Log.d(TAG,"init scan")
        projection = arrayOf(
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.MIME_TYPE
        )

        // On a null or empty result inited stays false, so the next Show retries InitScan.
        cursor = getQuery()
        if (cursor != null && cursor!!.count > 0){
            column_index_id = cursor!!.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
            column_index_data = cursor!!.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
            column_index_display_name = cursor!!.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)
            column_index_date = cursor!!.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)
            column_index_size = cursor!!.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)
            column_index_type = cursor!!.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)
            inited = true
            Log.d(TAG,"init scan ok - starting scan iterations")
            // Starts the first batch; each further batch is scheduled from scan.
            self().send(Scan())
        }

    }

    /**
     * Returns null if the query throws, so callers must check for null.
     */
    private fun getQuery():Cursor?{
        var cursor:Cursor? = null
        try {
            val sortOrder =  MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC"
            val selection = MediaStore.Files.FileColumns.MIME_TYPE + " IS NOT NULL"
            cursor = context.contentResolver.query(uri, projection, selection, null, sortOrder)
        }catch (e:Exception){

        }

        return cursor
    }


    private fun scan(){
        Log.d(TAG,"scan")
        if (!scanned){
            var index = 0
            // Stops after SCAN_COUNT rows or at the cursor's end; a row that throws while being
            // read still counts toward the batch.
            while (index < SCAN_COUNT && cursor!!.moveToNext()){
                index++
                try {
                    val item = SimpleFile(
                            cursor!!.getLong(column_index_id),
                            cursor!!.getString(column_index_data),
                            cursor!!.getString(column_index_display_name),
                            cursor!!.getString(column_index_type),
                            cursor!!.getLong(column_index_size),
                            cursor!!.getLong(column_index_date)
                    )
                    // skip entries without a path, a name or a size
                    if (!item.path.isNullOrBlank() && !item.fileName.isNullOrBlank() && item.fileSize != 0L){
                        listOfAll.add(item)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }

            }
            offset += SCAN_COUNT
            // With a 45-row cursor, offsets 20 and 40 leave scanned false and offset 60 sets it.
            scanned = offset >= cursor!!.count
        }

        // Publishes after the first batch, whenever offset is a multiple of 100 (every fifth batch
        // of 20), and at the end, so the view model is not rebuilt on every batch.
        if (offset == SCAN_COUNT || offset % 100 == 0 || scanned){
            Log.d(TAG,"scan - update vm, offset - $offset")
            updateGalleryVM()
        }


        if (scanned){
            // Once scanned is true, Show returns early, so no Scan reaches the closed cursor.
            if (!cursor!!.isClosed)
                cursor!!.close()

        }

        // When hidden, the chain stops here and the next Show restarts it with a Scan.
        if (!scanned && visible)
            schedule(Scan(), SCAN_DELAY.toLong())
    }

    /**
     * Reads the column indexes from its own query. Because rows come newest first, it stops at the
     * first file the VM list already holds, so only newer files are added.
     */
    private fun checkNewFile(){
        Log.d(TAG,"checkNewFile")
        val tmpCursor = getQuery()
        var found = false
        while (tmpCursor != null && tmpCursor.moveToNext()){
            try {
                val file = SimpleFile(
                        tmpCursor.getLong(tmpCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                        tmpCursor.getString(tmpCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)),
                        tmpCursor.getString(tmpCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)),
                        tmpCursor.getString(tmpCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)),
                        tmpCursor.getLong(tmpCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)),
                        tmpCursor.getLong(tmpCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)))
                if (!(galleryVM.simpleFilesPath.get() as ArrayList<SimpleFile>).contains(file)) {
                    found = true
                    // New rows are appended unsorted; updateGalleryVM puts them in date order.
                    listOfAll.add(file)
                    Log.d(TAG,"checkNew - new file")
                }else{
                    Log.d(TAG,"checkNew - found old file, break")
                    break
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        // This cursor is separate from the scanning one, so it is closed here whatever the loop
        // did.
        tmpCursor?.close()
        if (found){
            updateGalleryVM()
            Log.d(TAG,"checkNew - new image add - ")
        }

    }

    override fun onReceive(message: Any) {
        when(message){
            is Show -> {
                visible = true
                // A finished scan needs no restart; later changes arrive through the observer.
                if (scanned) return
                if (!inited)
                    self().send(InitScan())
                else
                    self().send(Scan())
            }
            is InitScan -> initScan()
            is Hide -> {visible = false}
            is Scan -> scan()
            is CheckNewFile -> checkNewFile()
            is CheckDeletedFile -> removeDeletedFile(message)
        }
    }

    private fun removeDeletedFile(message:CheckDeletedFile) {
        Log.d(TAG,"removeDeletedMedia")
        // The id is the last segment of the notified URI. A non-numeric segment matches no
        // file.
        val file = galleryVM.simpleFilesPath.get().firstOrNull { it.id == message.uri.lastPathSegment?.toLongOrNull() }
        file?.let {
            Log.d(TAG,"removeDeletedMedia - removed media with path= ${it.path}")
            // The published list holds the same SimpleFile references as listOfAll, so this
            // removes the matching entry.
            listOfAll.remove(it)
            updateGalleryVM()
            Log.d(TAG,"removeDeletedMedia - media removed - ")
        }
    }

    /**
     * Built with a null handler, so onChange runs on whatever thread delivers the notification; it
     * only sends messages to the actor.
     */
    private inner class FileObserver : ContentObserver(null) {
        override fun onChange(selfChange: Boolean, uri: Uri?, flags: Int) {
            // Ignores notifications until a query has returned a cursor or the scan has finished.
            if (cursor != null || scanned){
                if (flags == ContentResolver.NOTIFY_DELETE && uri != null)
                    self().send(CheckDeletedFile(uri))
                else if (flags == ContentResolver.NOTIFY_INSERT)
                    self().send(CheckNewFile())
                else if (flags == 0)
                    self().send(CheckNewFile())
            }
        }
    }

    companion object{
        /**
         * The publish rule in scan relies on offsets, which step by this value, landing on
         * multiples of 100.
         */
        const val SCAN_COUNT = 20
        const val SCAN_DELAY = 100
        const val TAG = "FILE_SCANNER"
    }
}
