/*
 * A Room database named "network" holding the presence table, built once per process on first use
 * and shared.
 */
package im.actor.core.modules.network.storage

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import im.actor.runtime.android.AndroidContext

/**
 * The networks' presences. The screens read them as they bind, so reads run on any thread.
 */
@Database(entities = [PresentModel::class], version = 1, exportSchema = false)
abstract class NetworkStorage : RoomDatabase() {

    abstract fun presentDao(): PresentDao

    companion object {

        /**
         * Volatile so that a database built on one thread is seen by the others.
         */
        @Volatile
        private var INSTANCE: NetworkStorage? = null

        fun getDatabase(): NetworkStorage {
            // Checked again inside the lock, so two threads arriving together build only one
            // database.
            return INSTANCE ?: synchronized(this) {
                // Uses the application context so no activity is held. A schema version change
                // drops all stored presences instead of migrating them.
                INSTANCE ?: Room.databaseBuilder(AndroidContext.getContext().applicationContext,
                    NetworkStorage::class.java, "network")
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build().also { INSTANCE = it }
            }
        }
    }
}
