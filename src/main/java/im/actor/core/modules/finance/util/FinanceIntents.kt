/*
 * Builds Intents for the finance screens but never starts them. Most methods go through route,
 * which aims the Intent at the router activity by class name, copies the calling activity's extras
 * and adds a FRAGMENT_ID from FinanceConstants. Each method then adds its own PARAM_n values. The
 * edit-transaction methods target TransactionTabActivity directly instead, and the scroll variant
 * builds on the plain edit Intent.
 */
package im.actor.core.modules.finance.util

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import im.actor.core.entity.content.system.TransactionContent
import im.actor.core.modules.common.util.EntityIntents
import im.actor.core.modules.finance.controller.ReportFragment
import im.actor.core.modules.finance.controller.TransactionTabActivity

object FinanceIntents : EntityIntents() {

    /**
     * The type is stored under PARAM_1 as its value field, not as the enum itself.
     */
    fun openNewTransaction(activity: Activity, type: TransactionContent.Type): Intent {
        val intent = route(activity, FinanceConstants.FRAG_TRANSACTION)
        intent.putExtra("PARAM_1", type.value)
        return intent
    }

    /**
     * The same transaction id is written under both PARAM_2 and parent_id, and activity may be
     * null; it is handed to createIntent as it is.
     */
    fun openEditTransaction(activity: Activity?, transactionId: Long): Intent {
        val intent = createIntent(activity, TransactionTabActivity::class.java)
        intent.putExtra("PARAM_2", transactionId)
        intent.putExtra("parent_id", transactionId)
        return intent
    }

    fun openAndScrollEditTransaction(activity: Activity?, transactionId: Long, messageId: Long): Intent {
        val intent = openEditTransaction(activity, transactionId)
        intent.putExtra("message_id_to_scroll", messageId)
        return intent
    }

    /**
     * PARAM_1 is added only when a model is given, so a null model yields an Intent with just the
     * routed and inherited extras.
     */
    fun openReport(activity: Activity, reportModel: ReportFragment.FinanceReportModel?): Intent {
        val intent = route(activity, FinanceConstants.FRAG_REPORT)
        reportModel?.let {
            intent.putExtra("PARAM_1", it as Parcelable)
        }
        return intent
    }

    fun openSettings(activity: Activity): Intent {
        return route(activity, FinanceConstants.FRAG_SETTINGS)
    }

    fun openSettingsCategories(activity: Activity): Intent {
        return route(activity, FinanceConstants.FRAG_SETTINGS_CATEGORIES)
    }

    /**
     * The id goes in PARAM_1, as in the source and tag variants below.
     */
    fun openSettingsAddCategory(activity: Activity, categoryId: Long): Intent {
        val intent = route(activity, FinanceConstants.FRAG_SETTINGS_CATEGORIES_ADD)
        intent.putExtra("PARAM_1", categoryId)
        return intent
    }

    fun openSettingsSources(activity: Activity): Intent {
        return route(activity, FinanceConstants.FRAG_SETTINGS_SOURCES)
    }

    fun openSettingsAddSource(activity: Activity, sourceId: Long): Intent {
        val intent = route(activity, FinanceConstants.FRAG_SETTINGS_SOURCES_ADD)
        intent.putExtra("PARAM_1", sourceId)
        return intent
    }

    fun openSettingsTags(activity: Activity): Intent {
        return route(activity, FinanceConstants.FRAG_SETTINGS_TAGS)
    }

    fun openSettingsAddTag(activity: Activity, tagId: Long): Intent {
        val intent = route(activity, FinanceConstants.FRAG_SETTINGS_TAGS_ADD)
        intent.putExtra("PARAM_1", tagId)
        return intent
    }

    fun openSettingsExport(activity: Activity): Intent {
        return route(activity, FinanceConstants.FRAG_SETTINGS_EXPORT)
    }

    /**
     * selection may be null and is put in PARAM_3 as it is.
     */
    fun openMemberPicker(activity: Activity, groupId: Int, multiple: Boolean, selection: ArrayList<Int>?): Intent {
        val intent = route(activity, FinanceConstants.FRAG_PICK_MEMBER)
        intent.putExtra("PARAM_1", groupId)
        intent.putExtra("PARAM_2", multiple)
        intent.putIntegerArrayListExtra("PARAM_3", selection)
        return intent
    }

    fun openPublicChat(activity: Activity): Intent {
        return route(activity, FinanceConstants.FRAG_PUBLIC_CHAT)
    }

    /**
     * Extras inherited from the caller, such as an earlier PARAM_n, remain unless the public
     * method overwrites them with its own.
     */
    private fun route(activity: Activity, fragmentId: Int): Intent {
        // The router is named, as in Intents, so that these screens build apart from its pickers.
        val intent = Intent().setClassName(activity, "im.actor.core.modules.finance.controller.RouterActivity")
            .putExtras(activity.intent)
        // This is set after putExtras so the new id replaces any FRAGMENT_ID copied from the
        // calling activity.
        intent.putExtra("FRAGMENT_ID", fragmentId)
        return intent
    }
}
