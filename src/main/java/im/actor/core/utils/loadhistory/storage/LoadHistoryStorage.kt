/*
 * Defines one Room database file, load_history, that holds message load history, message gaps,
 * file download history and downloaded file parts, and exposes one DAO for each. Callers reach it
 * only through getDatabase, which builds the database on first use with the application context
 * and returns the same instance after that. List-valued columns are converted through
 * LoadHistoryTypeConverters.
 */
package im.actor.core.utils.loadhistory.storage

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import im.actor.core.utils.loadhistory.entity.file.FileDownloadHistoryModel
import im.actor.core.utils.loadhistory.entity.file.FileDownloadHistoryDao
import im.actor.core.utils.loadhistory.entity.file.FileDownloadedPartModel
import im.actor.core.utils.loadhistory.entity.file.FileDownloadedPartDao
import im.actor.core.utils.loadhistory.entity.message.MessageGapModel
import im.actor.core.utils.loadhistory.entity.message.MessageGapDao
import im.actor.core.utils.loadhistory.entity.message.MessageLoadHistoryModel
import im.actor.core.utils.loadhistory.entity.message.MessageLoadHistoryDao
import im.actor.runtime.android.AndroidContext

/**
 * The schema is at version 1, so any change to these four entities needs a version bump.
 */
@Database(
    entities = [
        MessageLoadHistoryModel::class,
        MessageGapModel::class,
        FileDownloadHistoryModel::class,
        FileDownloadedPartModel::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(value = [LoadHistoryTypeConverters::class])
abstract class LoadHistoryStorage : RoomDatabase() {

    companion object {

        /**
         * Volatile makes an instance stored by one thread visible to the unlocked first read in
         * getDatabase on other threads.
         */
        @Volatile
        private var INSTANCE: LoadHistoryStorage? = null

        fun getDatabase(): LoadHistoryStorage {
            return INSTANCE ?: synchronized(this) {
                // Checks again under the lock, so a thread that waited while another built the
                // database returns that instance instead of building a second one.
                INSTANCE?.let { return it }
                // Because of the destructive fallback, opening a file whose schema version differs
                // and has no migration drops and recreates the tables, and all stored history is
                // lost.
                val instance = Room
                    .databaseBuilder(
                        AndroidContext.getContext().applicationContext,
                        LoadHistoryStorage::class.java,
                        "load_history"
                    )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                return instance
            }
        }
    }

    /**
     * Room generates the implementations behind these abstract accessors.
     */
    abstract val messageLoadHistoryDao: MessageLoadHistoryDao
    abstract val fileDownloadHistoryDao: FileDownloadHistoryDao
    abstract val messageGapDao: MessageGapDao
    abstract val fileDownloadedPartDao: FileDownloadedPartDao

}
