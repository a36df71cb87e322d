/*
 * Builds the invite screen from the "group_id" and "selected" arguments that create puts in its
 * bundle; the base contact fragment shows and picks the contacts. onCreate reads the group id
 * before any view exists. onCreateView picks the given contacts once the list is built. The Next
 * item turns the picked uids into one invite promise each and combines them. On success the screen
 * either opens the group's chat or returns a result, and on failure it only shows an error toast.
 */
package im.actor.sdk.controllers.compose

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import im.actor.core.entity.Peer
import im.actor.runtime.promise.PromisesArray
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.contacts.BaseContactFragment
import im.actor.sdk.util.ActorSDKMessenger.messenger

/**
 * The contacts to invite into a group: the last step of creating it (then the group opens), or the
 * add-member screen (then it closes with ADD_MEMBER_KEY "success"). Next invites every picked
 * contact.
 */
class GroupUsersFragment : BaseContactFragment(true) {

    /**
     * Stays 0 until onCreate reads "group_id". Every invite sent by Next goes to this group.
     */
    private var groupId = 0

    init {
        setRootFragment(true)
        setHomeAsUp(true)
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setHasOptionsMenu(true)
        groupId = requireArguments().getInt("group_id")
        setTitle(R.string.group_add_members)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = onCreateContactsView(R.layout.fragment_contacts, inflater, container, savedInstanceState)
        // Must follow onCreateContactsView: select goes through the adapter that call builds, and
        // does nothing before it exists.
        requireArguments().getIntArray("selected")?.forEach { select(it) }
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.next) {
            return super.onOptionsItemSelected(item)
        }
        // Makes one invite per picked uid, in the adapter's order of selection.
        val invites = selected.map { messenger().inviteMember(groupId, it) }
        execute(PromisesArray.ofPromises(invites).zip()).then {
            // The host activity picks the outcome: while creating a group, the new group's chat
            // opens with "is_new_group" set; otherwise the caller gets RESULT_OK with the
            // "ADD_MEMBER_KEY" extra.
            if (activity is CreateGroupActivity) {
                startActivity(Intents.openDialog(Peer.group(groupId), false, requireContext()).putExtra("is_new_group", true))
            } else {
                requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("ADD_MEMBER_KEY", "success"))
            }
            // Runs after either branch, so both outcomes end this screen.
            finishActivity()
        }.failure { toast(R.string.error) }
        return true
    }

    companion object {
        /**
         * @param selected contacts picked from the start, or null
         */
        fun create(groupId: Int, selected: IntArray?): GroupUsersFragment {
            val fragment = GroupUsersFragment()
            fragment.arguments = Bundle().apply {
                putInt("group_id", groupId)
                // A null array is stored as null, so getIntArray in onCreateView returns null and
                // picks nothing.
                putIntArray("selected", selected)
            }
            return fragment
        }
    }
}
