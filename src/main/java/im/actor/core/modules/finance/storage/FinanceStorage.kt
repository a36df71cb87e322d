/*
 * Room database that keeps transactions, sources, tags and categories in one file named finance,
 * reached through the getDatabase singleton. delete clears one peer's rows from all four tables.
 * Because destructive migration is enabled, a change of schema version drops existing data instead
 * of migrating it.
 */
package im.actor.core.modules.finance.storage

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import im.actor.runtime.android.AndroidContext

@Database(entities = arrayOf(TransactionModel::class, SourceModel::class, TagModel::class, CategoryModel::class), version = 10, exportSchema = false)
@TypeConverters(FinanceTypeConverters::class)
abstract class FinanceStorage : RoomDatabase() {

    abstract fun transactionDao(): TransactionDao

    abstract fun sourceDao(): SourceDao

    abstract fun tagDao(): TagDao

    abstract fun categoryDao(): CategoryDao

    /**
     * Clears one peer from each table in turn: transactions, sources, tags, then categories.
     */
    fun delete(peerId: Int) {
        transactionDao().deleteByPeer(peerId)
        sourceDao().deleteByPeer(peerId)
        tagDao().deleteByPeer(peerId)
        categoryDao().deleteByPeer(peerId)
    }

    companion object {

        @Volatile
        private var INSTANCE: FinanceStorage? = null

        fun getDatabase(): FinanceStorage {
            // Double-checked locking: the volatile read skips the lock once the database exists,
            // and the second check inside synchronized stops two threads from each building one.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                // The application context is used so the database does not keep a shorter-lived
                // context alive.
                val context = AndroidContext.getContext().applicationContext
                val instance = Room.databaseBuilder(
                        context,
                        FinanceStorage::class.java, "finance")
                        .fallbackToDestructiveMigration()
                        .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
