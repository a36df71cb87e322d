/*
 * Static helpers that turn stored JSON payloads and finance or task codes into typed content,
 * labels and colours. getContent reads the "dataType" field through getContentType and dispatches
 * to the matching fromJson parser. The other helpers map enums or integer codes to strings and
 * colours from the application's resources, reached through ActorSDK.sharedActor(), so the SDK's
 * application must already be set up.
 */
package im.actor.sdk.controllers.activity.specials.util

import im.actor.core.entity.content.system.AdminSourceContent
import im.actor.core.entity.content.system.EntityContent
import im.actor.core.entity.content.system.TaskContent
import im.actor.core.entity.content.system.TimeTrackContent
import im.actor.core.entity.content.system.TransactionContent
import im.actor.core.modules.finance.entity.Currency
import im.actor.core.modules.finance.entity.Tag
import im.actor.runtime.json.JSONException
import im.actor.runtime.json.JSONObject
import im.actor.sdk.ActorSDK
import im.actor.sdk.R
import im.actor.sdk.util.getColorCompat
import java.text.NumberFormat

class Formatter {

    companion object {
        /**
         * A JSON parse error is printed and turned into an empty string, so callers get a type
         * string rather than an exception.
         */
        fun getContentType(json: String): String {
            return try {
                JSONObject(json).getString("dataType")!!
            } catch (e: JSONException) {
                e.printStackTrace()
                ""
            }
        }

        /**
         * Only "transaction", "time_track" and "task" yield content; any other type, including the
         * empty string from a failed parse, yields null.
         */
        @Throws(JSONException::class)
        fun getContent(json: String): EntityContent<out Any>? {
            return when(getContentType(json)) {
                "transaction" -> {
                    TransactionContent.fromJson(json)
                }
                "time_track" -> {
                    TimeTrackContent.fromJson(json)
                }
                "task" -> {
                    TaskContent.fromJson(json)
                }
                else -> {
                    null
                }
            }
        }

        /**
         * Uses the default locale's grouping, e.g. 1234567.0 becomes "1,234,567" in an English
         * locale; with isIRR the IRT currency title is appended after one space, as in "1,234,567
         * " plus that title.
         */
        fun amount(amount: Double, isIRR: Boolean): String {
            var currencyFormatter = NumberFormat.getInstance().format(amount)
            if (isIRR) {
                currencyFormatter = String.format(
                    "%s %s",
                    currencyFormatter,
                    getCurrencyTitle(Currency.IRT)
                )
            }
            return currencyFormatter
        }

        /**
         * Delegates to the finance module's formatter of the same name.
         */
        fun getCurrencyTitle(currency: Currency): String {
            return im.actor.core.modules.finance.util.Formatter.getCurrencyTitle(currency)
        }

        /**
         * CAT_IN and CAT_OUT get the in and out labels; every other Tag.Type falls through to the
         * generic tag label.
         */
        fun getTagTypeTitle(type: Tag.Type): String {
            return if (type == Tag.Type.CAT_IN)
                ActorSDK.sharedActor().application.resources.getString(R.string.finance_in)
            else if (type == Tag.Type.CAT_OUT) ActorSDK.sharedActor().application.resources.getString(R.string.finance_out) else ActorSDK.sharedActor().application.resources.getString(R.string.finance_tag)
        }

        /**
         * Only code 0 counts as incoming; every other value, negatives included, is labelled
         * outgoing.
         */
        fun getTransactionTypeTitle(type: Int): String {
            return if (type == 0)
                ActorSDK.sharedActor().application.resources.getString(R.string.finance_in)
            else ActorSDK.sharedActor().application.resources.getString(R.string.finance_out)
        }

        /**
         * Uses the same rule as the title: 0 gives green, anything else red.
         */
        fun getTransactionColor(type: Int): Int {
            return if (type == 0)
                ActorSDK.sharedActor().application.getColorCompat(R.color.material_green_primary)
            else ActorSDK.sharedActor().application.getColorCompat(R.color.material_red_primary)
        }

        fun getSourceTypeTitle(type: AdminSourceContent.Type): String {
            return if (type == AdminSourceContent.Type.BANK)
                ActorSDK.sharedActor().application.resources.getString(R.string.finance_source_bank)
            else ActorSDK.sharedActor().application.resources.getString(R.string.finance_source_cash)
        }

        /**
         * status indexes the string array directly, so it must lie between 0 and the array size
         * minus one, or an ArrayIndexOutOfBoundsException is thrown.
         */
        fun getTaskStatusTitle(status: Int): String {
            return ActorSDK.sharedActor().application.resources.getStringArray(R.array.project_task_status_options)[status]
        }
    }
}
