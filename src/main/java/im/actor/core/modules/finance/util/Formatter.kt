/*
 * Turns finance values into display text and colours. amount formats numbers in the default
 * locale, optionally followed by a currency name. The other methods map an enum to a string
 * resource or a colour, and each falls back to one fixed result for every value it does not list.
 * Strings come from the ActorSDK application resources and colours from AndroidContext.
 */
package im.actor.core.modules.finance.util

import im.actor.core.entity.content.system.AdminSourceContent
import im.actor.core.entity.content.system.TransactionContent
import im.actor.core.modules.finance.entity.Currency
import im.actor.core.modules.finance.entity.Tag
import im.actor.runtime.android.AndroidContext
import im.actor.sdk.ActorSDK
import im.actor.sdk.R
import im.actor.sdk.util.getColorCompat
import java.text.NumberFormat

object Formatter {

    /**
     * NumberFormat.getInstance uses the default locale and by default at most three fraction
     * digits, so in an English locale 1234.5678 becomes "1,234.568". With includeUnit it becomes
     * that text, a space and the currency title.
     */
    fun amount(value: Double, currency: Currency?, includeUnit: Boolean = false): String {
        var result = NumberFormat.getInstance().format(value)
        if (includeUnit) {
            result = String.format("%s %s", result, getCurrencyTitle(currency))
        }

        return result
    }

    /**
     * Null and any currency not listed here fall back to the finance_currency_irt string.
     */
    fun getCurrencyTitle(currency: Currency?): String {
        return when (currency) {
            Currency.IRR -> {
                ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_irr)
            }
            Currency.IRT1000 -> {
                ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_irt1000)
            }
            Currency.GBP -> {
                ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_gbp)
            }
            Currency.USD -> {
                ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_usd)
            }
            Currency.EUR -> {
                ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_eur)
            }
            Currency.FRF -> {
                ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_franc)
            }
            Currency.NOK -> {
                ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_krone)
            }
            Currency.JPY -> {
                ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_yen)
            }
            Currency.INR -> {
                ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_rupee)
            }
            Currency.RUB -> {
                ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_ruble)
            }
            Currency.TRY -> {
                ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_lira)
            }
            Currency.AED -> {
                ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_dirham)
            }
            Currency.CNY -> {
                ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_yuan)
            }
            else -> {
                // IRR and IRT1000 each have their own strings, separate from this default.
                ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_irt)
            }
        }
    }

    /**
     * CAT_IN and CAT_OUT reuse the in and out strings used for transactions, and every other type
     * is titled as a tag.
     */
    fun getTagTypeTitle(type: Tag.Type): String {
        return when (type) {
            Tag.Type.CAT_IN -> {
                ActorSDK.sharedActor().application.resources.getString(R.string.finance_in)
            }
            Tag.Type.CAT_OUT -> {
                ActorSDK.sharedActor().application.resources.getString(R.string.finance_out)
            }
            else -> {
                ActorSDK.sharedActor().application.resources.getString(R.string.finance_tag)
            }

        }
    }

    /**
     * Returns 0 for null and for any type other than CAT_IN or CAT_OUT, and 0 as an Android colour
     * int is fully transparent.
     */
    fun getTagColor(type: Tag.Type?): Int {
        return when (type) {
            Tag.Type.CAT_IN -> {
                AndroidContext.getContext().getColorCompat(R.color.material_green_primary)
            }
            Tag.Type.CAT_OUT -> {
                AndroidContext.getContext().getColorCompat(R.color.material_red_primary)
            }
            else -> {
                0
            }

        }
    }

    /**
     * The check is by identity with IN, so every other type is shown as out.
     */
    fun getTransactionTypeTitle(type: TransactionContent.Type): String {
        return if (type === TransactionContent.Type.IN) {
            ActorSDK.sharedActor().application.resources.getString(R.string.finance_in)
        } else {
            ActorSDK.sharedActor().application.resources.getString(R.string.finance_out)
        }
    }

    /**
     * This uses the same split as the title: IN gets dark green and anything else dark red, while
     * tag categories use the primary shades.
     */
    fun getTransactionColor(type: TransactionContent.Type): Int {
        return if (type === TransactionContent.Type.IN) {
            AndroidContext.getContext().getColorCompat(R.color.material_green_dark)
        } else {
            AndroidContext.getContext().getColorCompat(R.color.material_red_dark)
        }
    }

    /**
     * Only BANK is named as such; any other source type is titled as cash.
     */
    fun getSourceTypeTitle(type: AdminSourceContent.Type): String {
        return if (type === AdminSourceContent.Type.BANK) {
            ActorSDK.sharedActor().application.resources.getString(R.string.finance_source_bank)
        } else {
            ActorSDK.sharedActor().application.resources.getString(R.string.finance_source_cash)
        }
    }
}
