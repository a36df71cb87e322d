/*
 * Room database holding the education tables: course items, exam submissions, exam questions and
 * profile info, all partitioned by peerId. Callers obtain the single process-wide instance through
 * getDatabase and reach each table through its DAO; list and avatar columns go through
 * EducationTypeConverters.
 */
package im.actor.core.modules.education.storage

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import im.actor.core.modules.education.storage.exam.EduExamQuestionDao
import im.actor.core.modules.education.storage.exam.EduExamQuestionModel
import im.actor.core.modules.education.storage.exam.EduExamSubmissionDao
import im.actor.core.modules.education.storage.exam.EduExamSubmissionModel
import im.actor.runtime.android.AndroidContext

/**
 * With version 1 and fallbackToDestructiveMigration, any schema version change without a migration
 * wipes all four tables instead of failing.
 */
@Database(entities = [ItemModel::class, EduExamSubmissionModel::class, EduExamQuestionModel::class, ProfileInfoModel::class], version = 1, exportSchema = false)
@TypeConverters(EducationTypeConverters::class)
abstract class EducationStorage : RoomDatabase() {
    abstract fun itemDao(): ItemDao
    abstract fun eduExamSubmissionDao(): EduExamSubmissionDao
    abstract fun eduExamQuestionDao(): EduExamQuestionDao
    abstract fun profileInfoDao(): ProfileInfoDao

    /**
     * Clears every table for one peer by calling each DAO in turn; each call is its own statement,
     * so there is no shared transaction.
     */
    fun delete(peerId: Int){
        itemDao().deleteByPeer(peerId)
        eduExamSubmissionDao().deleteByPeer(peerId)
        eduExamQuestionDao().deleteByPeer(peerId)
        profileInfoDao().deleteByPeer(peerId)
    }

    companion object {
        @Volatile
        private var INSTANCE: EducationStorage? = null
        fun getDatabase(): EducationStorage {
            // Double-checked locking: the volatile read skips the lock once built, and the
            // re-check inside stops two threads from each building a database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                // Uses the application context so the instance does not hold an Activity.
                val applicationContext: Context = AndroidContext.getContext().applicationContext
                val instance = Room.databaseBuilder(
                    applicationContext,
                    EducationStorage::class.java,
                    "education"
                ).fallbackToDestructiveMigration().build()

                INSTANCE = instance
                instance
            }
        }
    }
}
