/*
 * Holds wallet-module constants and text lookups in the companion of a subclass of
 * EntityConstants: integer fragment identifiers, three enums for authentication progress, voucher
 * lists and QR kinds, and three functions that turn server-sent codes into localized strings
 * through a Context. Each lookup is a `when` on exact string values that calls `context.getString`
 * on a resource. No state is kept, so the functions can be called in any order. Unknown error tags
 * fall back to a generic error string, while unknown transaction type or state codes yield an
 * empty string.
 */
package im.actor.core.modules.wallet.util

import android.content.Context
import im.actor.core.modules.common.util.EntityConstants
import im.actor.sdk.R

class WalletConstants : EntityConstants() {

    /**
     * Members live in the companion, so Kotlin callers reach them as `WalletConstants.X` without
     * creating an instance, and the enums are nested types of the companion.
     */
    companion object {
        /**
         * Fragment ids are distinct from one another but not contiguous: 102, 107 and 113 to 119
         * are unused, and 120 sits between 112 and 121. A new id must not reuse any listed value,
         * or two screens would share one identifier.
         */
        const val FRAG_WALLET_ACCOUNTS_LIST = 101
        const val FRAG_SCAN_QR = 103
        const val FRAG_PAY_WITH_QR = 104
        const val FRAG_Authentication = 105
        const val FRAG_CHARGE = 106
        const val FRAG_OPR_WITHDRAW = 108
        const val FRAG_OPR_TRANSFER = 109
        const val FRAG_SHOW_QR = 110
        const val FRAG_PAY_VOUCHER = 111
        const val FRAG_VOUCHER_DETAIL = 112
        const val FRAG_CREATE_VOUCHER = 121
        const val FRAG_OPR_TRS_RCPT = 120
        const val FRAG_SHARE_VOUCHER = 122
        const val FRAG_TRANSACTION_DETAIL = 123

        /**
         * Reordering these constants changes their `ordinal` values, which matters to any code
         * that stores or compares them by position.
         */
        enum class AuthDoneStatus {
            ACQUIRER_STATUS_REGISTER,
            ACQUIRER_STATUS_PERSONAL_INFO,
            ACQUIRER_STATUS_REGISTER_SERIAL_CARD,
            ACQUIRER_STATUS_UPLOAD_SELF_VIDEO,
            ACQUIRER_STATUS_ACCEPT,
            ACQUIRER_STATUS_REJECT
        }

        /**
         * Three voucher states, in the order ACTIVE, PENDING, DONE.
         */
        enum class VoucherTypes {
            ACTIVE, PENDING, DONE
        }

        /**
         * Three QR payload kinds, in the order VOUCHER, FIX_USER, FIX_ACCOUNT.
         */
        enum class QRTypes {
            VOUCHER, FIX_USER, FIX_ACCOUNT
        }

        /**
         * A null tag matches no branch and falls to `else`, and so does any tag that differs in
         * case or spelling. For example, both `null` and "server_failed" return the text of
         * `R.string.error`, while "SERVER_FAILED" returns the specific message.
         */
        fun getWalletErrorText(tag: String?, context: Context): String {
            return when (tag) {
                "SERVER_FAILED" -> context.getString(R.string.wallet_error_server_failed)
                "NO_IDENTITY_VERIFICATION" -> context.getString(R.string.wallet_error_no_identity_verification)
                "PHONE_NOT_FOUND" -> context.getString(R.string.wallet_error_phone_not_found)
                "NATIONAL_CODE_NOT_PHONE_OWNER" -> context.getString(R.string.wallet_error_phone_not_match_national)
                "NOT_ENOUGH_AMOUNT" -> context.getString(R.string.wallet_error_not_enough_amount)
                "TOKEN_EXPIRED" -> context.getString(R.string.wallet_authentication_expired)
                "BANK_DATA_NOT_FOUND" -> context.getString(R.string.wallet_error_bank_data_not_found)
                "NO_IDENTITY_VERIFICATION_DESTINATION" -> context.getString(R.string.wallet_error_no_identity_verification_destination)
                "WALLET_BALANCE_NOT_EMPTY" -> context.getString(R.string.wallet_error_balance_not_empty)
                "PHONE_NOT_SUPPORT" -> context.getString(R.string.wallet_error_phone_not_support)
                "WALLET_NOT_FOUND" -> context.getString(R.string.wallet_error_wallet_not_found)
                "NOT_FOUND" -> context.getString(R.string.wallet_error_transaction_not_found)
                "INCORRECT_DESTINATION" -> context.getString(R.string.wallet_error_incorrect_destination)
                else -> context.getString(R.string.error)
            }
        }

        /**
         * The type must be non-null. Codes are matched exactly and include both three-letter and
         * four-letter forms. An unmatched code returns "" rather than a generic error text, so
         * callers showing the result get blank text for an unknown type.
         */
        fun getTransactionTypeDescription(type: String, context: Context): String {
            return when (type) {
                "ACB" -> context.getString(R.string.wallet_type_ACB)
                "AIW" -> context.getString(R.string.wallet_type_AIW)
                "CDP" -> context.getString(R.string.wallet_type_CDP)
                "CUF" -> context.getString(R.string.wallet_type_CUF)
                "CWT" -> context.getString(R.string.wallet_type_CWT)
                "DCC" -> context.getString(R.string.wallet_type_DCC)
                "DPS" -> context.getString(R.string.wallet_type_DPS)
                "FEE" -> context.getString(R.string.wallet_type_FEE)
                "ICC" -> context.getString(R.string.wallet_type_ICC)
                "INR" -> context.getString(R.string.wallet_type_INR)
                "IWD" -> context.getString(R.string.wallet_type_IWD)
                "JID" -> context.getString(R.string.wallet_type_JID)
                "PAC" -> context.getString(R.string.wallet_type_PAC)
                "RCC" -> context.getString(R.string.wallet_type_RCC)
                "RDP" -> context.getString(R.string.wallet_type_RDP)
                "RWD" -> context.getString(R.string.wallet_type_RWD)
                "SUS" -> context.getString(R.string.wallet_type_SUS)
                "TOS" -> context.getString(R.string.wallet_type_TOS)
                "WTD" -> context.getString(R.string.wallet_type_WTD)
                "SBLC" -> context.getString(R.string.wallet_type_SBLC)
                "SUBL" -> context.getString(R.string.wallet_type_SUBL)
                "UBLC" -> context.getString(R.string.wallet_type_UBLC)
                "UUBL" -> context.getString(R.string.wallet_type_UUBL)
                else -> ""
            }
        }

        /**
         * Works like the type lookup: an exact match resolves a resource through the given
         * Context, so the text follows that Context's configuration. Any other state, including a
         * lower-case variant, returns "".
         */
        fun getTransactionStateDescription(state: String, context: Context): String {
            return when (state) {
                "CNL" -> context.getString(R.string.wallet_state_CNL)
                "DFA" -> context.getString(R.string.wallet_state_DFA)
                "DON" -> context.getString(R.string.wallet_state_DON)
                "EDP" -> context.getString(R.string.wallet_state_EDP)
                "INA" -> context.getString(R.string.wallet_state_INA)
                "MTR" -> context.getString(R.string.wallet_state_MTR)
                "PMU" -> context.getString(R.string.wallet_state_PMU)
                "PND" -> context.getString(R.string.wallet_state_PND)
                "PRP" -> context.getString(R.string.wallet_state_PRP)
                "PSP" -> context.getString(R.string.wallet_state_PSP)
                "TMD" -> context.getString(R.string.wallet_state_TMD)
                "UPD" -> context.getString(R.string.wallet_state_UPD)
                else -> ""
            }
        }

    }
}
