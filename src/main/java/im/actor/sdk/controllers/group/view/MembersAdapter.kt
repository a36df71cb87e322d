/*
 * Feeds a list with one CheckedTextView row per group member. Each row shows the member's name,
 * followed by their position in brackets when the network module has one, and a star when the
 * member is ownerId. In multiple mode, selection holds the chosen user ids, and a tap toggles the
 * row's id and notifies the check box listener. Otherwise a tap passes the member to the click
 * listener. submitList and setSelection replace the data and redraw, and dispose drops both
 * listeners.
 */
package im.actor.sdk.controllers.group.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import im.actor.core.entity.GroupMember
import im.actor.core.entity.Peer
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Screen

/**
 * A group's members to pick from, by name with their position in the group, the owner starred:
 * with multiple, a tap checks or unchecks the member in the selection and goes to the check box
 * listener; else it goes to the click listener.
 */
class MembersAdapter(private val context: Context, private val groupId: Int, private val ownerId: Int?,
                     private val multiple: Boolean) : BaseAdapter() {

    private var members: List<GroupMember> = emptyList()
    var selection = ArrayList<Int>()
        private set
    private var clickListener: ((GroupMember) -> Unit)? = null
    private var checkBoxListener: (() -> Unit)? = null

    fun submitList(members: List<GroupMember>) {
        // Copied, so later changes to the caller's list do not change the rows until submitList is
        // called again.
        this.members = ArrayList(members)
        notifyDataSetChanged()
    }

    fun setSelection(selection: ArrayList<Int>) {
        // The given list is stored as it is, so toggles made in getView also change the caller's
        // list.
        this.selection = selection
        notifyDataSetChanged()
    }

    fun setClickListener(listener: (GroupMember) -> Unit) {
        clickListener = listener
    }

    fun setClickListenerCheckBox(listener: () -> Unit) {
        checkBoxListener = listener
    }

    fun dispose() {
        clickListener = null
        checkBoxListener = null
    }

    override fun getCount() = members.size

    override fun getItem(position: Int) = members[position]

    override fun getItemId(position: Int) = members[position].uid.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val member = members[position]
        // From here on, position holds the member's label from the network module instead of the
        // row index; null or empty means no suffix is shown.
        val position = ActorSDKMessenger.messenger().networkModule.getMemberPosition(Peer.group(groupId), member.uid)
        // A recycled row is reused only if it is a CheckedTextView; otherwise a new padded one is
        // created.
        return ((convertView as? CheckedTextView) ?: CheckedTextView(context).apply {
            setPadding(Screen.dp(16f), Screen.dp(12f), Screen.dp(16f), Screen.dp(12f))
        }).apply {
            val name = ActorSDKMessenger.users()[member.uid].name.get()
            text = if (position.isNullOrEmpty()) name else "$name ($position)"
            setCompoundDrawablesWithIntrinsicBounds(0, 0, if (member.uid == ownerId) R.drawable.ic_star_circle else 0, 0)
            isChecked = selection.contains(member.uid)
            if (multiple) setCheckMarkDrawable(if (isChecked) android.R.drawable.checkbox_on_background else android.R.drawable.checkbox_off_background)
            setOnClickListener {
                if (multiple) {
                    // remove returns false when the id was absent, so the first tap adds the id
                    // and a second tap removes it.
                    if (!selection.remove(member.uid)) selection.add(member.uid)
                    notifyDataSetChanged()
                    checkBoxListener?.invoke()
                } else {
                    clickListener?.invoke(member)
                }
            }
        }
    }
}
