/*
 * Builds intents that open RouterActivity, each tagged with a "FRAGMENT_ID" that picks the screen:
 * 101 stream, 102 and 103 filters, 201 tasks, 202 transactions, 301 tag settings. Opening an
 * existing task or transaction reuses the create ID and adds the record id under "PARAM_1" and its
 * JSON under "PARAM_2", so only those extras tell an edit from a new entry.
 */
package im.actor.sdk.controllers.activity.specials.util

import android.app.Activity
import android.content.Intent
import im.actor.core.modules.common.util.EntityIntents
import im.actor.sdk.controllers.activity.specials.RouterActivity

class SpecialIntents : EntityIntents() {

    /**
     * activity may be null here and is handed as is to EntityIntents.createIntent.
     */
    private fun route(activity: Activity?, fragmentId: Int): Intent {
        val intent =
            EntityIntents.createIntent(
                activity,
                RouterActivity::class.java
            )
        intent.putExtra("FRAGMENT_ID", fragmentId)

        return intent
    }

    private fun openService(activity: Activity, fragmentId: Int, uid: Long, model: String): Intent {
        val intent = route(activity, fragmentId)
        // uid goes in as a Long extra and model as a String extra, so the receiving side must read
        // them with those types.
        intent.putExtra("PARAM_1", uid)
        intent.putExtra("PARAM_2", model)
        return intent
    }

    fun newTask(activity: Activity): Intent {
        return route(activity, 201)
    }

    fun newTransaction(activity: Activity): Intent {
        return route(activity, 202)
    }

    fun openTask(activity: Activity, rid: Long, json: String): Intent {
        return openService(activity, 201, rid, json)
    }

    fun openTransaction(activity: Activity, rid: Long, json: String): Intent {
        return openService(activity, 202, rid, json)
    }

    fun openStream(activity: Activity): Intent {
        return route(activity, 101)
    }

    fun openTaskFilter(activity: Activity): Intent {
        return route(activity, 102)
    }

    fun openTransFilter(activity: Activity): Intent {
        return route(activity, 103)
    }

    fun openSettingsTags(activity: Activity): Intent {
        return route(activity, 301)
    }

}
