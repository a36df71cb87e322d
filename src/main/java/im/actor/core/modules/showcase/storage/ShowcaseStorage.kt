/*
 * Room database that holds showcases, their rows, row items and cached tokens. It is reached
 * through one process-wide instance that is created lazily. Callers get DAOs through the database
 * property and can wipe a peer's data with delete.
 */
package im.actor.core.modules.showcase.storage

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import im.actor.runtime.android.AndroidContext

@Database(
    entities = [ShowcaseModel::class, RowModel::class, RowItemModel::class, SSOModel::class],
    version = 4,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class ShowcaseStorage : RoomDatabase() {

    abstract fun showcaseDao(): ShowcaseDao

    abstract fun rowDao(): RowDao

    abstract fun rowItemDao(): RowItemDao

    abstract fun ssoDao(): SSODao

    /**
     * Clears a peer's showcases, rows and row items through their DAOs. These calls are blocking,
     * so this must run off the main thread.
     */
    fun delete(peerId: Long) {
        showcaseDao().deleteByPeer(peerId)
        rowDao().deleteByPeer(peerId)
        rowItemDao().deleteAll(peerId)
        // deleteAll takes no peer, so every cached token is dropped no matter which peer is
        // cleared.
        ssoDao().deleteAll()
    }

    companion object {

        @Volatile
        private var INSTANCE: ShowcaseStorage? = null

        val database: ShowcaseStorage
            get() {
                // Double-checked locking. Once the instance exists, the volatile read skips the
                // lock. The second null check inside synchronized stops two threads from each
                // building a database.
                return INSTANCE ?: synchronized(this) {
                    // No migrations are supplied, so any change of schema version drops and
                    // recreates the tables, and cached data is lost.
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(
                        AndroidContext.getContext().applicationContext,
                        ShowcaseStorage::class.java, "showcase"
                    )
                        .fallbackToDestructiveMigration()
                        .build()
                    INSTANCE!!
                }

            }
    }

}
