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
            // The cached instance is reused only while a database file named "brand_config"
            // exists. Otherwise a new instance is built, for example after the file was removed.
            if (instance != null && AndroidContext.getContext().databaseList()
                    .contains("brand_config")
            ) {
                return instance!!
            }
            synchronized(this) {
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
