/*
 * Starts group creation for the group type read from the "type" extra, which falls back to 0 when
 * the extra is absent, and shows the naming fragment. If the request with code 1002 comes back
 * without RESULT_OK, the activity closes.
 */
package im.actor.sdk.controllers.compose

import android.content.Intent
import android.os.Bundle
import im.actor.core.entity.GroupType
import im.actor.sdk.controllers.activity.BaseFragmentActivity
import im.actor.sdk.controllers.activity.help.controllers.HelpIntents
import im.actor.sdk.util.brand.Brand

class CreateGroupActivity: BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        // Help is opened before super.onCreate runs, and only when the brand enables it.
        if (Brand.hasHelp()) {
            val groupType = GroupType.fromValue(intent.getIntExtra("type", 0))
            HelpIntents.openHelpFromFab(this, groupType)
        }

        super.onCreate(savedInstanceState)

        val groupType = GroupType.fromValue(intent.getIntExtra("type", 0))
        showFragment(GroupNameFragment.create(groupType), false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes go straight to the superclass.
        if (requestCode == 1002){
            if (resultCode != RESULT_OK){
                finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
