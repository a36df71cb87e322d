/*
 * Opens one shared Room database for exam submissions, stored under the name "exam". It is built
 * on the first call and reused after that.
 */
package im.actor.core.modules.exam.storage

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import im.actor.runtime.android.AndroidContext

@Database(entities = [SubmissionModel::class], version = 1, exportSchema = false)
abstract class ExamStorage : RoomDatabase() {
    abstract fun submissionDao(): SubmissionDao

    companion object {
        @Volatile
        private var INSTANCE: ExamStorage? = null

        /**
         * This is double-checked locking. The volatile read skips the lock once the database
         * exists. The second check inside synchronized stops two threads from each building one.
         * With fallbackToDestructiveMigration, a schema version change drops the stored
         * submissions instead of migrating them.
         */
        fun getDatabase(): ExamStorage = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(AndroidContext.getContext().applicationContext, ExamStorage::class.java, "exam")
                .fallbackToDestructiveMigration().build().also { INSTANCE = it }
        }
    }
}
