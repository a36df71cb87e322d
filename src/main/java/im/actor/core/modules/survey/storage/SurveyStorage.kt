/*
 * Provides the Room database named survey, which holds the submission table and is built lazily as
 * one process-wide instance through database. The schema is at version 14.
 * fallbackToDestructiveMigration makes Room drop and recreate the tables when no migration covers
 * a version change, which loses stored submissions.
 */
package im.actor.core.modules.survey.storage

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import im.actor.runtime.android.AndroidContext

@Database(
    entities = [
        SubmissionModel::class
    ], version = 14
)
abstract class SurveyStorage : RoomDatabase() {
    abstract fun submissionDao(): SubmissionDao

    companion object {
        @Volatile
        private var INSTANCE: SurveyStorage? = null
        val database: SurveyStorage
            get() {
                // This is double-checked locking: the volatile read skips the lock once the
                // database is built, and the second check inside synchronized stops two threads
                // from each building one.
                if (INSTANCE != null) return INSTANCE!!
                synchronized(this) {
                    INSTANCE?.let { return it }
                    // The application context is used so that the long-lived instance keeps no
                    // shorter-lived context alive.
                    val context = AndroidContext.getContext().applicationContext
                    INSTANCE = Room.databaseBuilder(context, SurveyStorage::class.java, "survey")
                        .fallbackToDestructiveMigration()
                        .build()
                    return INSTANCE!!
                }
            }
    }

    /**
     * Deletes every submission for the peer. The builder does not allow main-thread queries, so
     * this must run off the main thread.
     */
    fun delete(peerId: Int) {
        submissionDao().deleteByPeer(peerId)
    }
}
