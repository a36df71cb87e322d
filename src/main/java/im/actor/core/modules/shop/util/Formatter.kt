/*
 * Turns a Currency value into its display title by looking up a string resource through the SDK's
 * shared application, so the text follows the app's resource localization.
 */
package im.actor.core.modules.shop.util

import im.actor.core.modules.finance.entity.Currency
import im.actor.sdk.ActorSDK
import im.actor.sdk.R

class Formatter {
    companion object {
        /**
         * Needs ActorSDK.sharedActor() to have its application set, since every branch reads
         * resources from it; each branch maps one currency to one fixed resource id.
         */
        fun getCurrencyTitle(currency: Currency): String {
            return when (currency) {
                Currency.IRR -> ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_irr)
                Currency.IRT1000 -> ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_irt1000)
                Currency.GBP -> ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_gbp)
                Currency.USD -> ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_usd)
                Currency.EUR -> ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_eur)
                Currency.FRF -> ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_franc)
                Currency.NOK -> ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_krone)
                Currency.JPY -> ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_yen)
                Currency.INR -> ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_rupee)
                Currency.RUB -> ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_ruble)
                Currency.TRY -> ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_lira)
                Currency.AED -> ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_dirham)
                // Any Currency value not matched above falls through to the else branch and gets
                // the finance_currency_irt title, so a currency added without its own branch shows
                // that title instead of causing a compile error.
                Currency.CNY -> ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_yuan)
                else -> ActorSDK.sharedActor().application.resources.getString(R.string.finance_currency_irt)
            }
        }
    }
}
