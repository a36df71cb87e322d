package im.actor.sdk.controllers.activity.help.controllers

import android.app.Activity
import android.content.Intent
import im.actor.core.entity.GroupType

/**
 * Opens HelpActivity on a sub-system's help (the kind is the group type's value, as HelpActivity
 * reads it).
 */
object HelpIntents {
    @JvmStatic
    fun openSubSystemHelp(activity: Activity?, groupType: GroupType) {
        activity ?: return
        activity.startActivity(
            Intent(activity, HelpActivity::class.java)
                .putExtra("im.actor.sdk.controllers.activity.help.HELP_KIND_KEY", groupType.value)
        )
    }
}
