/*
 * Room database holding one table built from ItemModel, which has its avatar converted by
 * ForumTypeConverters. getDatabase builds it once per process and hands out that shared instance.
 * Callers reach rows through itemDao.
 */
package im.actor.core.modules.forum.storage

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import im.actor.runtime.android.AndroidContext

@Database(entities = [ItemModel::class], version = 5)
@TypeConverters(ForumTypeConverters::class)
abstract class ForumStorage : RoomDatabase() {

    abstract fun itemDao(): ItemDao

    companion object {

        @Volatile
        private var INSTANCE: ForumStorage? = null

        fun getDatabase(): ForumStorage {
            return INSTANCE
                    ?: synchronized(this) {
                        // Checks again inside the lock so that two threads that both saw null
                        // build only one database.
                        INSTANCE?.let { return it }
                        val instance = Room.databaseBuilder(AndroidContext.getContext().applicationContext,
                                ForumStorage::class.java, "forum")
                                .fallbackToDestructiveMigration()
                                .build()

                        INSTANCE = instance
                        instance
                    }
        }
    }

    /**
     * Removes every item of the peer, across all types.
     */
    fun delete(peerId: Int) {
        itemDao().deleteByPeer(peerId)
    }
}
