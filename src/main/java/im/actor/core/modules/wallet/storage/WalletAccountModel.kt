/*
 * One Room row for a wallet account, keyed jointly by account number and tenant code, so an
 * account number may repeat across tenants.
 */
package im.actor.core.modules.wallet.storage

import androidx.room.Entity

@Entity(tableName = "wallet_accounts", primaryKeys = ["accountNumber", "tenantCode"])
data class WalletAccountModel(
    val tenantName: String,
    val tenantCode: String,
    val username: String,
    val accountNumber: String,
    val currencyCode: String,
    val status: String,
    val balance: Long,
    val description: String,
    val type: String
)
