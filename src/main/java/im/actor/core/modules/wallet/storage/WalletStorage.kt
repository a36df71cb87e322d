/*
 * Room database holding the wallet account table, built once per process from the application
 * context under the name "wallet". Its delete call clears the table through the DAO.
 */
package im.actor.core.modules.wallet.storage

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import im.actor.runtime.android.AndroidContext

@Database(entities = [WalletAccountModel::class], version = 1, exportSchema = false)
abstract class WalletStorage : RoomDatabase() {

    abstract fun walletAccountDao(): WalletAccountDao

    fun delete(){
        walletAccountDao().delete()
    }


    companion object {
        @Volatile private var INSTANCE: WalletStorage? = null

        fun getDatabase(): WalletStorage {
            // Double-checked locking: the volatile fast path skips the lock, and the recheck
            // inside stops two first callers from each building a database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    AndroidContext.getContext().applicationContext,
                    WalletStorage::class.java,
                    "wallet"
                ).fallbackToDestructiveMigration().build()
                INSTANCE = instance
                instance
            }
        }
    }

}
