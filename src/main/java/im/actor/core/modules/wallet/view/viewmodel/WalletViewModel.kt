/*
 * Gives screens access to the locally stored wallet accounts through a DAO obtained from
 * WalletStorage, both as suspend reads and as LiveData. The only write, insertOrUpdate, replaces
 * the stored accounts with a list of ApiWalletAccount objects mapped into WalletAccountModel rows.
 */
package im.actor.core.modules.wallet.view.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import im.actor.core.api.ApiWalletAccount
import im.actor.core.modules.wallet.storage.WalletAccountDao
import im.actor.core.modules.wallet.storage.WalletAccountModel
import im.actor.core.modules.wallet.storage.WalletStorage

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WalletViewModel(application: Application): AndroidViewModel(application) {

    private val walletAccountDao: WalletAccountDao = WalletStorage.getDatabase().walletAccountDao()

    suspend fun getWalletAccounts(): List<WalletAccountModel>{
        return walletAccountDao.getAll()
    }

    val walletAccountsLive: LiveData<List<WalletAccountModel>>
        get() = walletAccountDao.getAllLive()

    fun getWalletAccountLive(accountNumber: String, tenantCode: String): LiveData<WalletAccountModel> {
        return walletAccountDao.getLive(accountNumber, tenantCode)
    }

    /**
     * Unlike getWalletAccountLive, both keys may be null here; the DAO receives them unchanged.
     */
    suspend fun getWalletAccount(accountNumber: String?, tenantCode: String?): WalletAccountModel {
        return walletAccountDao.get(accountNumber, tenantCode)
    }

    /**
     * The delete and the insert run in order in one coroutine, so the insert always follows the
     * delete.
     */
    fun insertOrUpdate(wallets: List<ApiWalletAccount>) {
        // GlobalScope does not belong to this view model, so the write keeps running after the
        // view model is cleared.
        GlobalScope.launch {
            walletAccountDao.delete()
            // Each API account is copied field by field into a WalletAccountModel with the same
            // values.
            walletAccountDao.insertOrUpdate(walletAccountModels = wallets.map { apiWalletAccount ->
                WalletAccountModel(
                    tenantName = apiWalletAccount.tenantName,
                    tenantCode = apiWalletAccount.tenantCode,
                    username = apiWalletAccount.username,
                    accountNumber = apiWalletAccount.accountNumber,
                    currencyCode = apiWalletAccount.currencyCode,
                    status = apiWalletAccount.status,
                    balance = apiWalletAccount.balance,
                    description = apiWalletAccount.description,
                    type = apiWalletAccount.type
                )
            })
        }
    }
}
