/*
 * Shows a dialog listing the members of the group behind a peer so the user can choose assignees,
 * starting from a given selection. show() looks up the group, builds the member adapter, starts
 * its load and then shows the dialog. Load callbacks are posted to the main thread; they either
 * reveal the list or, when nothing was loaded, close the dialog and show a toast. The OK button
 * runs the caller's callback, which then reads checkedItems.
 */
package im.actor.core.modules.project.controller.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.entity.Peer
import im.actor.core.viewmodel.GroupVM
import im.actor.runtime.Runtime
import im.actor.sdk.R
import im.actor.sdk.databinding.EntityPickerAssigneeBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible
import im.actor.sdk.util.picker.GroupMemberPickerAdapter

class AssigneePicker(
    private val context: Context,
    private val peer: Peer,
    private val selectedAssignees: ArrayList<Int>
) {
    val binding: EntityPickerAssigneeBinding = EntityPickerAssigneeBinding.inflate(
        LayoutInflater.from(
            context
        )
    )
    private var alert: AlertDialog? = null
    private var memberAdapter: GroupMemberPickerAdapter? = null
    /**
     * Reads the adapter's selection, so it works only after show() has created the adapter; before
     * that the !! throws.
     */
    val checkedItems: ArrayList<Int>
        get() = memberAdapter!!.selection

    fun show(callback: () -> Unit) {
        // The cast assumes the peer id resolves to a group; its id and owner id are handed to the
        // adapter.
        val g = ActorSDKMessenger.groups().get(peer.peerId) as GroupVM
        val builder = MaterialAlertDialogBuilder(context)
        initRecyclerView(g.id, selectedAssignees, g.ownerId.get())

        builder.setView(binding.root)
        builder.setTitle(im.actor.sdk.R.string.project_assignee)
        alert = builder.create()

        binding.filterAssigneePickerRV.adapter = memberAdapter

        binding.ok.setOnClickListener {
            if (alert != null) alert!!.dismiss()
            callback()
        }

        // Cancel only dismisses; the caller's callback runs only from OK.
        binding.cancel.setOnClickListener {
            if (alert != null) alert!!.dismiss()
        }

        if (alert != null) {
            alert!!.showSafe()
        }
    }

    private fun initRecyclerView(gid: Int, selectedUser: ArrayList<Int>, ownerId: Int) {
        memberAdapter =
            GroupMemberPickerAdapter(gid, ownerId) { }
        // The adapter starts with the caller's list of selected user ids as its selection.
        memberAdapter?.selection = selectedUser

        binding.filterAssigneePickerRV.adapter = memberAdapter

        // Hidden until the members are loaded
        binding.filterAssigneePickerRV.gone()

        // Each handler posts its view changes to the main thread rather than touching views
        // directly.
        memberAdapter?.initLoad(object : GroupMemberPickerAdapter.LoadingCallback {
            override fun onLoading() {
                Runtime.postToMainThread {
                    binding.filterAssigneePickerPB.visible()
                }
            }

            // A partial load and a full load run the same check, so the list appears as soon as
            // any members have loaded.
            override fun onLoaded() {
                Runtime.postToMainThread {
                    validateMembers()
                }
            }

            override fun onLoadedToEnd() {
                Runtime.postToMainThread {
                    validateMembers()
                }
            }
        })
    }

    private fun validateMembers() {
        // An empty adapter after loading closes the dialog and shows a toast; otherwise the
        // spinner hides and the list shows.
        if (memberAdapter?.itemCount == 0) {
            if (alert != null) alert!!.dismiss()
            Toast.makeText(context, R.string.project_alert_no_assignees, Toast.LENGTH_SHORT)
                .showSafe()
        } else {
            binding.filterAssigneePickerPB.gone()
            binding.filterAssigneePickerRV.visible()
        }
    }
}
