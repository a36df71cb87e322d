/*
 * Holds the finance module's meta keys and the integer screen ids that FinanceIntents puts in the
 * FRAGMENT_ID extra to pick the router's screen.
 */
package im.actor.core.modules.finance.util

import im.actor.core.modules.common.util.EntityConstants

object FinanceConstants : EntityConstants() {
    const val META_CHART_PERCENTAGE_DECIMALS = "meta-chart-percentage-decimals"

    const val META_CURRENCY = "meta-currency"

    const val FRAG_REPORT = 101

    const val FRAG_TRANSACTION = 102

    const val FRAG_PICK_MEMBER = 103

    const val FRAG_PUBLIC_CHAT = 104

    /**
     * Settings screens take ids from 201 upward, main screens from 101 upward.
     */
    const val FRAG_SETTINGS = 201

    const val FRAG_SETTINGS_SOURCES = 202

    const val FRAG_SETTINGS_SOURCES_ADD = 203

    const val FRAG_SETTINGS_TAGS = 204

    const val FRAG_SETTINGS_TAGS_ADD = 205

    const val FRAG_SETTINGS_CATEGORIES = 206

    const val FRAG_SETTINGS_CATEGORIES_ADD = 207

    const val FRAG_SETTINGS_EXPORT = 208
}
