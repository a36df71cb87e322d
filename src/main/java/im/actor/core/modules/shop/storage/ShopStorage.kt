/*
 * Holds the single Room database named "shop", which keeps products, tags, categories and shop
 * info, and gives one DAO per table. getDatabase builds it on first use from the application
 * context. delete(peerId) clears that peer's rows from all four tables.
 */
package im.actor.core.modules.shop.storage

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import im.actor.runtime.android.AndroidContext

/**
 * Raising version without a migration makes Room drop and rebuild every table, because the builder
 * below uses fallbackToDestructiveMigration.
 */
@Database(
    entities = [ProductModel::class, TagModel::class, CategoryModel::class, ShopInfoModel::class],
    version = 8
)
@TypeConverters(ShopTypeConverters::class)
abstract class ShopStorage : RoomDatabase() {
    abstract fun tagDao(): TagDao
    abstract fun productDao(): ProductDao
    abstract fun categoryDao(): CategoryDao
    abstract fun shopInfoDao(): ShopInfoDao

    companion object {
        @Volatile
        private var INSTANCE: ShopStorage? = null

        /**
         * The lock-free read makes later calls fast. The second check inside the lock stops two
         * threads that race the first call from building two databases.
         */
        fun getDatabase(): ShopStorage =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    AndroidContext.getContext().applicationContext,
                    ShopStorage::class.java,
                    "shop"
                ).fallbackToDestructiveMigration().build().also { INSTANCE = it }
            }
    }

    /**
     * These DAO deletes are blocking calls, and the builder doesn't allow main-thread queries, so
     * Room throws if this runs on the main thread.
     */
    fun delete(peerId: Int) {
        categoryDao().deleteByPeer(peerId)
        shopInfoDao().deleteByPeer(peerId)
        productDao().deleteByPeer(peerId)
        tagDao().deleteByPeer(peerId)
    }

}
