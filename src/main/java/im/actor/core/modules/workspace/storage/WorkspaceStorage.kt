/*
 * Room database holding events, Islamic offsets and occasions, shared as one lazily built
 * instance.
 */
package im.actor.core.modules.workspace.storage

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import im.actor.runtime.android.AndroidContext

/**
 * Raising version without a migration makes the destructive fallback drop and recreate all three
 * tables, losing their rows.
 */
@Database(
    entities = [
        EventModel::class,
        IslamicOffsetModel::class,
        OccasionModel::class
    ], version = 2, exportSchema = false
)
@TypeConverters(Converters::class)
abstract class WorkspaceStorage: RoomDatabase() {

    abstract fun eventDao(): EventDao

    abstract fun islamicOffsetDao(): IslamicOffsetDao

    abstract fun occasionDao(): OccasionDao

    companion object {

        /**
         * Volatile so a thread reading it outside the lock sees a fully published instance.
         */
        @Volatile
        private var INSTANCE: WorkspaceStorage? = null

        fun getDatabase(): WorkspaceStorage = INSTANCE ?: synchronized(this) {
            // Re-checks under the lock so two threads that both saw null build only one database.
            INSTANCE?.let { return@synchronized it }
            val instance = Room
                .databaseBuilder(
                    AndroidContext.getContext().applicationContext,
                    WorkspaceStorage::class.java,
                    "workspace"
                )
                .fallbackToDestructiveMigration()
                .build()
            INSTANCE = instance
            instance
        }

    }
}
