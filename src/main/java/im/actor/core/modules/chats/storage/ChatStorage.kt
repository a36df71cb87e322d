/*
 * Opens one Room database file named "chat" that holds the messages table, and hands out a single
 * shared instance through getDatabase, whose MessageDao serves the message queries.
 */
package im.actor.core.modules.chats.storage

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import im.actor.runtime.android.AndroidContext

@Database(
    entities = [ChatItemModel.MessageModel::class],
    version = 25,
    exportSchema = false
)
@TypeConverters(ReactionConverter::class)
abstract class ChatStorage : RoomDatabase() {
    abstract fun messageDao(): MessageDao

    companion object {

        @Volatile
        private var INSTANCE: ChatStorage? = null

        @JvmStatic
        fun getDatabase(): ChatStorage {
            if (INSTANCE != null) return INSTANCE!!
            // Double-checked locking: the volatile field lets later calls skip the lock, and the
            // second check inside synchronized stops two racing threads from each building a
            // database.
            return synchronized(this) {
                INSTANCE?.let { return@synchronized it }
                val instance = Room.databaseBuilder(
                    AndroidContext.getContext().applicationContext,
                    ChatStorage::class.java, "chat"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
