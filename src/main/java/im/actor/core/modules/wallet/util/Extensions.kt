/*
 * Works out how to display wallet transactions from their type code. getType maps each code to
 * INCOME, OUTCOME or NONE, and that direction decides whether personId or userId is the source and
 * which is the destination. The text functions look that id up in the messenger's user store. If
 * no name is found there, they use the person or username field. For cash-out transactions they
 * wrap the name in a localized from-wallet or to-bank-account label.
 */
package im.actor.core.modules.wallet.util

import android.content.Context
import im.actor.core.api.ApiWalletTransaction
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger

fun ApiWalletTransaction.isCashOut(): Boolean {
    return typeCode == "CWT"
}

/**
 * INCOME takes personId as the source and OUTCOME takes userId. NONE yields 0, which the text
 * functions treat as having no user to look up.
 */
fun ApiWalletTransaction.getSourceUserId(): Int {
    return when (getType()) {
        TransactionType.INCOME -> {
            personId
        }
        TransactionType.OUTCOME -> {
            userId
        }
        TransactionType.NONE -> 0
    }
}

/**
 * Mirrors getSourceUserId: userId for INCOME, personId for OUTCOME, 0 for NONE.
 */
fun ApiWalletTransaction.getDestinationUserId(): Int {
    return when (getType()) {
        TransactionType.INCOME -> {
            userId
        }
        TransactionType.OUTCOME -> {
            personId
        }
        TransactionType.NONE -> 0
    }
}

fun ApiWalletTransaction.getSourceText(context: Context): String? {
    val userId = getSourceUserId()
    var name = if (userId != 0) {
        // A missing user or name leaves name empty, so the field fallback below runs.
        val userVm = ActorSDKMessenger.users().getOrNull(userId.toLong())
        userVm?.completeName?.get() ?: ""
    } else {
        ""
    }
    // The fallback uses person for INCOME and username for OUTCOME, matching the ids chosen in
    // getSourceUserId.
    if (name.isBlank()) {
        name = when (getType()) {
            TransactionType.INCOME -> {
                person
            }
            TransactionType.OUTCOME -> {
                username
            }
            TransactionType.NONE -> ""
        }
    }
    // Cash-outs always get non-null text: the label alone, or the label followed by the name in
    // parentheses.
    return if (isCashOut()) {
        if (name.isBlank()) {
            "${context.getText(R.string.wallet_from_wallet)}"
        } else {
            "${context.getText(R.string.wallet_from_wallet)} ($name)"
        }
    } else {
        // Other transactions return null when no name was found, so callers must handle missing
        // text.
        if (name.isNotBlank()) {
            name
        } else {
            null
        }
    }
}

fun ApiWalletTransaction.getDestinationText(context: Context): String? {
    val userId = getDestinationUserId()
    var name = if (userId != 0) {
        val userVm = ActorSDKMessenger.users().getOrNull(userId.toLong())
        userVm?.completeName?.get() ?: ""
    } else {
        ""
    }
    // The fallback is reversed from the source side: username for INCOME, person for OUTCOME.
    if (name.isBlank()) {
        name = when (getType()) {
            TransactionType.INCOME -> {
                username
            }
            TransactionType.OUTCOME -> {
                person
            }
            TransactionType.NONE -> ""
        }
    }
    // Cash-outs always get the to-bank-account label, with the name in parentheses when one
    // exists.
    return if (isCashOut()) {
        if (name.isBlank()) {
            "${context.getText(R.string.wallet_to_bank_account)}"
        } else {
            "${context.getText(R.string.wallet_to_bank_account)} ($name)"
        }
    } else {
        if (name.isNotBlank()) {
            name
        } else {
            null
        }
    }
}

fun ApiWalletTransaction.getType(): TransactionType {
    // Matching is exact and case-sensitive, and several listed codes map to NONE just like any
    // code not listed.
    return when (typeCode) {
        "ACB" -> {
            TransactionType.NONE
        }
        "AIW" -> {
            TransactionType.OUTCOME
        }
        "CDP" -> {
            TransactionType.INCOME
        }
        "CUF" -> {
            TransactionType.NONE
        }
        "CWT" -> {
            TransactionType.OUTCOME
        }
        "DCC" -> {
            TransactionType.OUTCOME
        }
        "DPS" -> {
            TransactionType.INCOME
        }
        "FEE" -> {
            TransactionType.OUTCOME
        }
        "ICC" -> {
            TransactionType.INCOME
        }
        "INR" -> {
            TransactionType.INCOME
        }
        "IWD" -> {
            TransactionType.OUTCOME
        }
        "JID" -> {
            TransactionType.INCOME
        }
        "PAC" -> {
            TransactionType.NONE
        }
        "RCC" -> {
            TransactionType.NONE
        }
        "RDP" -> {
            TransactionType.INCOME
        }
        "RWD" -> {
            TransactionType.OUTCOME
        }
        "SUS" -> {
            TransactionType.NONE
        }
        "TOS" -> {
            TransactionType.NONE
        }
        "WTD" -> {
            TransactionType.OUTCOME
        }
        "SBLC" -> {
            TransactionType.NONE
        }
        "SUBL" -> {
            TransactionType.NONE
        }
        "UBLC" -> {
            TransactionType.NONE
        }
        "UUBL" -> {
            TransactionType.NONE
        }
        else -> {
            TransactionType.NONE
        }
    }
}
