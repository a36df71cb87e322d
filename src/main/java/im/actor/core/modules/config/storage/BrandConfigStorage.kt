package im.actor.core.modules.config.storage

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import im.actor.runtime.android.AndroidContext

@Database(
    entities = [
        BrandConfigModel::class,
    ], version = 1, exportSchema = false
)
abstract class BrandConfigStorage : RoomDatabase() {
    /**
     * @return The DAO for the brand config table.
     */
    abstract fun brandConfigDao(): BrandConfigDao

    companion object {
        // Singleton prevents multiple instances of database opening at the same time.
        @Volatile
        private var instance: BrandConfigStorage? = null

        @JvmStatic
        fun getDatabase(): BrandConfigStorage {
            // The cached instance is reused while a database file named "brand_config" exists,
            // or while it has not been opened yet. Otherwise the old instance is closed and a new
            // one is built, for example after the file was removed.
            if (instance != null && AndroidContext.getContext().databaseList()
                    .contains("brand_config")
            ) {
                return instance!!
            }
            synchronized(this) {
                val current = instance
                if (current != null && (!current.isOpen || AndroidContext.getContext().databaseList()
                        .contains("brand_config"))
                ) {
                    return current
                }
                current?.close()
                instance = Room.databaseBuilder(
                    AndroidContext.getContext().applicationContext,
                    BrandConfigStorage::class.java,
                    "brand_config"
                ).fallbackToDestructiveMigration().build()
                return instance!!
            }
        }
    }
}
