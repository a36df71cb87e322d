/*
 * Room database holding the four workgroup tables, with FinanceTypeConverters supplying column
 * type conversions. It is built once in the application context and shared through getDatabase.
 */
package im.actor.core.modules.workgroup.storage

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import im.actor.core.modules.finance.storage.FinanceTypeConverters
import im.actor.runtime.android.AndroidContext

/**
 * The records of the workgroups' chats: tasks, transactions, time records and the activity
 * stream.
 */
@Database(entities = [WgTaskModel::class, WgTransModel::class, WgTimeTrackModel::class, WgStreamActModel::class], version = 1, exportSchema = false)
@TypeConverters(FinanceTypeConverters::class)
abstract class WorkgroupStorage : RoomDatabase() {

    abstract fun workgroupDao(): WorkgroupDao

    companion object {

        @Volatile
        private var INSTANCE: WorkgroupStorage? = null

        fun getDatabase(): WorkgroupStorage {
            // The volatile read skips the lock once the instance exists. The second check inside
            // the lock keeps two threads from building two databases.
            return INSTANCE ?: synchronized(this) {
                // On a schema version change with no migration, Room drops and rebuilds the
                // tables, and the stored records are lost.
                INSTANCE ?: Room.databaseBuilder(AndroidContext.getContext().applicationContext,
                    WorkgroupStorage::class.java, "workgroup")
                    .fallbackToDestructiveMigration()
                    .build().also { INSTANCE = it }
            }
        }
    }
}
