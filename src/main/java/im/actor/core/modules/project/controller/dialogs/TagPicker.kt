/*
 * Loads a peer's tags and shows them as a checklist, pre-checked from the given tag models, and
 * runs the callback on OK. show() starts a coroutine on the main dispatcher, so the dialog is
 * built only after getTags returns. When there are no tags, a toast is shown instead and no dialog
 * appears.
 */
package im.actor.core.modules.project.controller.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.entity.Peer
import im.actor.core.modules.project.ProjectModule
import im.actor.core.modules.project.storage.TagModel
import im.actor.core.modules.project.view.adapter.TagCheckListAdapter
import im.actor.sdk.R
import im.actor.sdk.databinding.EntityPickerTagBinding
import im.actor.sdk.util.ActorSDKMessenger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TagPicker(private val context: Context, private val peer: Peer, private val model: List<TagModel>) {
    private val module: ProjectModule = ActorSDKMessenger.messenger().projectModule
    private var adapter: TagCheckListAdapter? = null

    /**
     * Throws unless show() found tags and built the adapter. Read it from the OK callback, which
     * runs only in that case.
     */
    val checkedItems: List<TagModel>
        get() = adapter!!.getCheckedItems()

    fun show(callback: Runnable) {
        GlobalScope.launch(Dispatchers.Main) {
            val items = module.getTags(peer)
            // An empty tag list leaves adapter null, which selects the toast branch below.
            adapter = if (items.isEmpty()) null else TagCheckListAdapter(context, items, model)
            if (adapter != null) {
                val builder = MaterialAlertDialogBuilder(context)
                val binding = EntityPickerTagBinding.inflate(LayoutInflater.from(context))

                builder.setView(binding.root)
                builder.setTitle(R.string.project_settings_tags)

                val alert = builder.create()

                binding.collection.adapter = adapter

                binding.ok.setOnClickListener {
                    alert.dismiss()
                    callback.run()
                }

                // Cancel just closes the dialog without running the callback.
                binding.cancel.setOnClickListener {
                    alert.dismiss()
                }

                alert.show()
            } else {
                Toast.makeText(context, R.string.project_alert_no_tag, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
