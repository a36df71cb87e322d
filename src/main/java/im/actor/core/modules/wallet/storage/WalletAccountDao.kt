package im.actor.core.modules.wallet.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * The wallet accounts of the user, as the server last listed them; an account is known by its
 * number and tenant.
 */
@Dao
interface WalletAccountDao {

    @Query("SELECT * FROM wallet_accounts")
    suspend fun getAll(): List<WalletAccountModel>

    @Query("SELECT * FROM wallet_accounts")
    fun getAllLive(): LiveData<List<WalletAccountModel>>

    @Query("SELECT * FROM wallet_accounts WHERE accountNumber = :accountNumber AND tenantCode = :tenantCode")
    fun getLive(accountNumber: String, tenantCode: String): LiveData<WalletAccountModel>

    @Query("SELECT * FROM wallet_accounts WHERE accountNumber = :accountNumber AND tenantCode = :tenantCode")
    suspend fun get(accountNumber: String?, tenantCode: String?): WalletAccountModel

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(walletAccountModels: List<WalletAccountModel>)

    @Query("DELETE FROM wallet_accounts")
    fun delete()
}
