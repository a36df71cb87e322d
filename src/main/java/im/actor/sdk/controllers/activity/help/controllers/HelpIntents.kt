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

    /**
     * Opens the sub-system's help before it is created, with a start button; the caller hears
     * under request code 1002 whether the user chose to start (RESULT_OK).
     */
    @JvmStatic
    fun openHelpFromFab(activity: Activity, groupType: GroupType) {
        activity.startActivityForResult(
            Intent(activity, HelpActivity::class.java)
                .putExtra("im.actor.sdk.controllers.activity.help.HELP_KIND_KEY", groupType.value)
                .putExtra("im.actor.sdk.controllers.activity.help.HELP_FROM_KEY", 1001), 1002
        )
    }
}
