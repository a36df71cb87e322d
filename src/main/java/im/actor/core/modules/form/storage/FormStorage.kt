/*
 * A Room database of entries, their full-text index, drafts, categories and cascade tables, built
 * once on first use and shared afterwards. delete runs the three per-peer deletes and leaves the
 * cascade tables as they are. When the version changes without a migration,
 * fallbackToDestructiveMigration drops all stored data.
 */
package im.actor.core.modules.form.storage

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import im.actor.runtime.android.AndroidContext

@Database(
    entities = [EntryModel::class, EntryFts::class, DraftModel::class, CategoryModel::class, CascadeModel::class, CascadeUrl::class],
    version = 1,
    exportSchema = false
)
abstract class FormStorage : RoomDatabase() {

    abstract fun entryDao(): EntryDao
    abstract fun draftDao(): DraftDao
    abstract fun categoryDao(): CategoryDao
    abstract fun cascadeDao(): CascadeDao
    
    fun delete(peerId:Int) {
        entryDao().deleteByPeer(peerId)
        draftDao().deleteByPeer(peerId)
        categoryDao().deleteByPeer(peerId)
    }

    companion object {

        @Volatile
        private var INSTANCE: FormStorage? = null

        fun getDatabase(): FormStorage {
            // INSTANCE is checked again inside the lock, so two threads that both pass the first
            // null check build only one database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    AndroidContext.getContext().applicationContext,
                    FormStorage::class.java,
                    "form"
                )
                    .fallbackToDestructiveMigration()
                    .build().also { INSTANCE = it }
            }
        }
    }
}
