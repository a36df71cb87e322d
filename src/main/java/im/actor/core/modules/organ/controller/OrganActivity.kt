package im.actor.core.modules.organ.controller

import android.os.Bundle
import im.actor.core.entity.GroupType
import im.actor.core.modules.common.controller.EntityActivity
import im.actor.core.modules.organ.OrganModule
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger.messenger

/**
 * An organ group, opened from the chat list: its networks under its header.
 */
class OrganActivity : EntityActivity<OrganModule>(GroupType.ORGAN) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize(messenger().organModule, HomeFragment::class.java, true, R.menu.empty_menu)
    }
}
