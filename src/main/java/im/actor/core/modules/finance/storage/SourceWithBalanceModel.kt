/*
 * Extends `SourceModel` with a balance; equality, hashing and parceling stay inherited and cover
 * only the base fields.
 */
package im.actor.core.modules.finance.storage

import im.actor.core.entity.content.system.AdminSourceContent

class SourceWithBalanceModel(
    peerId: Int,
    randomId: Long,
    type: AdminSourceContent.Type,
    title: String,
    icon: Int?,
    cardNum: String,
    accountNum: String,
    sortKey: Long,
    pending: Boolean,
    val balance: Double
) : SourceModel(peerId, randomId, type, title, icon, cardNum, accountNum, sortKey, pending)
