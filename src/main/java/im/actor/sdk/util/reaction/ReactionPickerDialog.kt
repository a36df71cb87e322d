/*
 * Shows a dialog of reactions a user can pick for one message. For group peers, the group's
 * "meta-reaction" extension text is mapped to a ReactionUsageType, which picks the list: the full
 * SmilesData list, a subset parsed from that same text, or nothing. All other peers get the full
 * list. Picking a reaction passes its string to onReactionClickListener and then closes the
 * dialog.
 */
package im.actor.sdk.util.reaction

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import im.actor.core.api.ApiStringValue
import im.actor.core.entity.Group
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.chats.view.adapter.ReactionAdapter
import im.actor.sdk.R
import im.actor.sdk.controllers.group.ReactionUsageType
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.view.emoji.smiles.SmilesData

class ReactionPickerDialog(
    val message: ChatItemModel.MessageModel? = null,
    val peer: Peer? = null,
    val onReactionClickListener: (String) -> Unit = {}
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Recreated by the fragment manager, the dialog has lost its message and closes.
        if (message == null || peer == null) return super.onCreateDialog(savedInstanceState).also { dismiss() }

        val builder: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(requireContext())
        val inflater: LayoutInflater = getLayoutInflater()
        // Inflated with no parent, since the builder hosts the view.
        val dialogView: View = inflater.inflate(R.layout.dialog_reaction_picker, null)
        val reactionRV = dialogView.findViewById<RecyclerView>(R.id.reactionRV)

        val type =
            if (peer.peerType == PeerType.GROUP) {
                val groupsModule = ActorSDKMessenger.messenger().moduleContext.groupsModule
                // The group is looked up by the peer id widened to Long.
                val value: Group? = groupsModule.groups().getValue(peer.peerId.toLong())
                val reaction: ApiStringValue? = groupsModule.getExt(value, "meta-reaction") as ApiStringValue?
                val type = ReactionUsageType.getValue(reaction?.text)
                // Any type not matched below falls to else and shows the full list, the same as
                // ALL.
                when (type) {
                    ReactionUsageType.ALL -> {
                        ReactionAdapter(SmilesData.reactions.toList(), message, false, true)
                    }

                    // The extension text that chose SOME is also parsed as the allowed reactions.
                    // Unlike the other branches, this adapter is built without the fourth
                    // argument.
                    ReactionUsageType.SOME -> {
                        // The group's allowed reactions are stored as a JSON array of strings
                        val reactionList: List<String> = Gson().fromJson(
                            reaction?.text,
                            object : TypeToken<List<String>>() {}.type
                        )

                        ReactionAdapter(reactionList, message, false)
                    }

                    // An empty list gives a dialog with no reactions to pick.
                    ReactionUsageType.NONE -> {
                        ReactionAdapter(listOf(), message, false, true)
                    }

                    else -> {
                        ReactionAdapter(SmilesData.reactions.toList(), message, false, true)
                    }
                }
            } else {
                ReactionAdapter(SmilesData.reactions.toList(), message, false, true)
            }

        // The caller's listener runs before dismiss, so it fires while the fragment is still
        // shown.
        type.onItemClick = (object : Function1<String, Unit> {
            override fun invoke(t: String) {
                onReactionClickListener.invoke(t)
                dismiss()
            }
        })
        // The adapter is attached only once its click handler is set.
        reactionRV.adapter = type
        builder.setView(dialogView)
        return builder.create()
    }
}
