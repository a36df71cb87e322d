/*
 * Lists peer unique ids from a custom filter as rows showing an avatar and a name, and lets the
 * user remove one after confirming. The peerIds list is changed in place. After each removal,
 * onPeerIdsChanged gets the remaining ids, or null once none are left, and the whole list redraws.
 * Rows are built in code in onCreateViewHolder, and ViewHolder looks their parts up by the ids set
 * there, so the two must agree.
 */
package im.actor.sdk.controllers.dialogs.filter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.viewmodel.GroupVM
import im.actor.core.viewmodel.UserVM
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible
import im.actor.sdk.view.DividerView
import im.actor.sdk.view.avatar.AvatarView
import java.util.ArrayList

class CustomFilterSubsetAdapter(
    context: Context,
    var peerIds: ArrayList<Long>,
    val onPeerIdsChanged: (ids: Array<Long>?) -> Unit
) : RecyclerView.Adapter<CustomFilterSubsetAdapter.ViewHolder>() {

    /**
     * The theme's selectableItemBackground drawable for the row. It stays 0 when the theme does
     * not define it, and 0 leaves the row without a background.
     */
    private var backgroundResource: Int = 0

    init {
        // The typed array is recycled right after reading, as TypedArray requires.
        context.obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackground))
            .apply {
                backgroundResource = getResourceId(0, 0)
                recycle()
            }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val mainContainer = LinearLayout(parent.context).apply {
            layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            orientation = LinearLayout.VERTICAL
            // ViewHolder's findViewById calls rely on these ids. Changing one here without the
            // other makes the lookup return null, and the non-null property then fails.
            id = im.actor.sdk.R.id.mainContainer
            setBackgroundResource(backgroundResource)
        }

        val topContainer = LinearLayout(parent.context).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(Screen.dp(16f), 0, Screen.dp(16f), 0)
        }

        val avatarView = AvatarView(parent.context).apply {
            id = im.actor.sdk.R.id.avatar
        }
        topContainer.addView(
            avatarView,
            LinearLayout.LayoutParams(Screen.dp(48f), Screen.dp(48f)).apply {
                setMargins(0, Screen.dp(8f), 0, Screen.dp(8f))
                gravity = Gravity.CENTER_VERTICAL
            }
        )
        val titleView = AppCompatTextView(parent.context).apply {
            id = im.actor.sdk.R.id.name
            typeface = Fonts.regular()
        }
        topContainer.addView(
            titleView,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_VERTICAL or Gravity.START
                marginStart = Screen.dp(16f)
            }
        )

        mainContainer.addView(topContainer, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT))


        val divider = DividerView(parent.context)
        mainContainer.addView(
            divider,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )

        return ViewHolder(mainContainer)
    }

    /**
     * Hidden rows are counted too: an id whose peer cannot be resolved still takes a position, and
     * only its view is gone.
     */
    override fun getItemCount(): Int = peerIds.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Removal uses removeAll, so every copy of the tapped id goes. With peerIds [5, 7, 5],
        // tapping 5 leaves [7] and reports [7]; tapping 7 then empties the list and reports null.
        holder.bind(peerIds[position]) { l ->
            MaterialAlertDialogBuilder(holder.itemView.context)
                .setMessage(im.actor.sdk.R.string.removeDialogSubset)
                .setPositiveButton(im.actor.sdk.R.string.dialog_yes) {_, _ ->
                    peerIds.removeAll { it == l }
                    if (peerIds.isEmpty()) {
                        onPeerIdsChanged(null)
                    } else {
                        onPeerIdsChanged(peerIds.toTypedArray())
                    }
                    // A full refresh, since removeAll may drop more than one position.
                    notifyDataSetChanged()
                }
                .setNegativeButton(im.actor.sdk.R.string.dialog_no, null)
                .showSafe()
        }
    }

    /**
     * Holds one row. bind resets the avatar, name, visibility and click handler every time, since
     * holders are reused across positions.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView: AvatarView = itemView.findViewById(im.actor.sdk.R.id.avatar)
        val text: AppCompatTextView = itemView.findViewById(im.actor.sdk.R.id.name)

        init {
            //init avatar view
            avatarView.init(Screen.dp(48f), 22f)
        }

        fun bind(peerId: Long, onItemClicked: (l: Long) -> Unit) {
            // The unique id is decoded with Peer.fromUniqueId. A null peer, or a group or user not
            // found in the messenger, collapses the row with gone().
            val peer = Peer.fromUniqueId(peerId)
            when {
                peer == null -> itemView.gone()
                peer.peerType == PeerType.GROUP -> {
                    val group: GroupVM? = ActorSDKMessenger.groups()
                        .getOrNull(peer.peerId.toLong())
                    if (group != null) {
                        itemView.visible()
                        // Clears the avatar left from the holder's previous position before
                        // binding the new peer.
                        avatarView.unbind()
                        avatarView.bind(group)
                        text.text = group.name.get()
                    } else {
                        itemView.gone()
                    }
                }
                peer.peerType == PeerType.PRIVATE -> {
                    val user: UserVM? = ActorSDKMessenger.users()
                        .getOrNull(peer.peerId.toLong())
                    if (user != null) {
                        itemView.visible()
                        avatarView.unbind()
                        avatarView.bind(user)
                        text.text = user.name.get()
                    } else {
                        itemView.gone()
                    }
                }
            }
            // Set in every case, even for hidden rows. It passes the id rather than the position,
            // so removal still finds the right entry after the list has shifted.
            itemView.setOnClickListener { onItemClicked(peerId) }
        }
    }

}
