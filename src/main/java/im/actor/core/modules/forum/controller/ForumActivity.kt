package im.actor.core.modules.forum.controller

import android.os.Bundle
import im.actor.core.entity.GroupType
import im.actor.core.modules.common.controller.EntityActivity
import im.actor.core.modules.forum.ForumModule
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger.messenger

/**
 * A forum group, opened from the chat list: its sections and subjects.
 */
class ForumActivity : EntityActivity<ForumModule>(GroupType.FORUM) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize(messenger().forumModule, HomeFragment::class.java, true, R.menu.empty_menu)
    }
}
