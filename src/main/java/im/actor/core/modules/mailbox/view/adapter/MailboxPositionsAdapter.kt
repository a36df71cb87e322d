package im.actor.core.modules.mailbox.view.adapter

import android.content.Context
import im.actor.core.entity.Group

/**
 * The networks whose positions a letter can go to; a position is chosen with its network.
 */
class MailboxPositionsAdapter(context: Context, networks: List<Group>, multiple: Boolean) :
    MailboxNetworksAdapter(context, networks, multiple) {

    fun setSelection(usersSelection: ArrayList<Int>, groupsSelection: ArrayList<Int>) {
        setSelection(groupsSelection)
    }
}
