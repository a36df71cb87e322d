/*
 * Shows a dialog with a checklist of the tags stored for one peer, or a short toast when that peer
 * has none. show first builds the adapter in a background coroutine, then builds the dialog on the
 * main thread. The adapter gets both the fetched tags and the model list passed to the
 * constructor. The OK button closes the dialog and then runs the caller's callback, and
 * getCheckedItems reads the selection from the same adapter.
 */
package im.actor.core.modules.finance.controller.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import android.widget.Toast

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.entity.Peer
import im.actor.core.modules.finance.FinanceModule
import im.actor.core.modules.finance.storage.TagModel
import im.actor.core.modules.finance.view.adapter.TagCheckListAdapter
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TagPicker(val context: Context, private val peer: Peer, private val model: List<TagModel>) {
    var adapter: TagCheckListAdapter? = null
    private val module: FinanceModule = ActorSDKMessenger.messenger().financeModule


    /**
     * Throws NullPointerException if show has not yet set an adapter, or if the peer had no tags,
     * so it is meant to be called from the callback given to show.
     */
    fun getCheckedItems(): List<TagModel> {
        return adapter!!.checkedItems
    }

    fun show(callback: Runnable) {

        // getTagByPeer is a suspend call, so the adapter is built off the UI thread. Building the
        // views and the toast then moves to Dispatchers.Main.
        GlobalScope.launch {
            adapter = getAdapter()
            GlobalScope.launch(Dispatchers.Main) {
                if (adapter != null) {
                    val builder = MaterialAlertDialogBuilder(context)
                    val v = LayoutInflater.from(context).inflate(R.layout.entity_picker_tag, null)
                    builder.setView(v)
                    builder.setTitle(R.string.finance_settings_tags)
                    val dialog = builder.create()
                    val list = v.findViewById<ListView>(R.id.collection)
                    list.adapter = adapter
                    // Only OK runs the callback, after dismissing the dialog. Cancel just
                    // dismisses, so the callback never runs.
                    v.findViewById<View>(R.id.ok).setOnClickListener {
                        dialog.dismiss()
                        callback.run()
                    }
                    v.findViewById<View>(R.id.cancel).setOnClickListener { dialog.dismiss() }
                    dialog.show()
                } else {
                    Toast.makeText(context, R.string.finance_alert_no_tag, Toast.LENGTH_SHORT)
                            .show()
                }
            }
        }

    }

    /**
     * Returning null for an empty tag list makes show display the no-tag toast instead of an empty
     * dialog.
     */
    private suspend fun getAdapter(): TagCheckListAdapter? {
        val data = module.getTagByPeer(peer)
        return if (data.isEmpty()) {
            null
        } else TagCheckListAdapter(context, data, model)
    }

}
