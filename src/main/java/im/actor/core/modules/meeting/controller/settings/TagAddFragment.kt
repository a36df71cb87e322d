/*
 * Shows a form that creates or edits one meeting tag, made of a title and a color picked from a
 * palette. The long read from the activity intent sets the mode. Zero means add. Any other value
 * loads that tag through MeetingViewModel, fills in the form and shows the delete menu item.
 * colorHex holds the color that gets saved, and both the palette listener and the loaded tag
 * overwrite it. Saving builds a Tag stamped with the current time, then calls updateTag for a
 * loaded tag or addTag otherwise, and closes the activity.
 */
package im.actor.core.modules.meeting.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.meeting.MeetingModule
import im.actor.core.modules.meeting.entity.Tag
import im.actor.core.modules.meeting.storage.TagModel
import im.actor.core.modules.meeting.view.viewmodel.MeetingViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.MeetingSettingsTagAddFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TagAddFragment : EntityFragment<MeetingModule, MeetingSettingsTagAddFragmentBinding>(ActorSDKMessenger.messenger().meetingModule, true) {
    private lateinit var title: TextView
    // Non-zero when an existing tag is being edited
    var itemId : Long = 0L
    /**
     * Set only after the tag has loaded; next() uses it to choose between update and add.
     */
    private var model : TagModel? = null
    private var colorHex = ""

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        // A missing "PARAM_1" extra gives 0, which opens the screen in add mode.
        itemId = requireActivity().intent.getLongExtra("PARAM_1", 0)
        setTitle(if (itemId != 0L) R.string.meeting_settings_tag_edit else R.string.meeting_settings_tag_add)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): MeetingSettingsTagAddFragmentBinding {
        return MeetingSettingsTagAddFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = binding.title
        val colorPalette = binding.color
        colorPalette.setColors(resources.getIntArray(R.array.tag_colors))
        colorPalette.setOnColorSelectedListener { color -> updateColor(color) }
        // A new tag starts grey; in edit mode the loaded color replaces it later.
        updateColor(ContextCompat.getColor(requireContext(), R.color.tag_color_grey))
        colorPalette.setSelectedColor(LayoutUtil.parseColor(colorHex))
        if (itemId != 0L)
            // Runs on the main thread so it can write views directly, and is cancelled together
            // with the view.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                val model = ViewModelProvider(this@TagAddFragment).get(MeetingViewModel::class.java)
                // If no tag comes back, the form keeps its defaults and model stays null, so
                // saving adds a new tag.
                val tag = model.getTag(peer, itemId) ?: return@launch
                this@TagAddFragment.model = tag
                title.text = tag.title
                colorHex = tag.color
                updateColor(LayoutUtil.parseColor(colorHex))
                colorPalette.setSelectedColor(LayoutUtil.parseColor(colorHex))
            }
    }

    private fun updateColor(color: Int) {
        // Integer.toHexString drops leading zeros, so opaque red 0xFFFF0000 gives "#ffff0000".
        colorHex = "#" + Integer.toHexString(color)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        // Delete is offered only while editing.
        menu.findItem(R.id.delete).isVisible = itemId != 0L
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {
            next()
            return true
        }
        if (item.itemId == R.id.delete) {
            delete()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun next() {
        // While the client is connecting, it shows a toast and saves nothing.
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }
        if (!validate(title, R.string.entity_req_title)) {
            return
        }
        val t = title.text.toString().trim()
        val tagModel = model
        // The third argument is the current time in epoch milliseconds.
        val tag = Tag(t, colorHex, Date().time).apply {
            if (tagModel != null) {
                // Keeping the stored sort key and randomId makes the update replace the existing
                // tag in place.
                sort_key = tagModel.sortKey
                execute(module.updateTag(peer, this, tagModel.randomId)).then { finishActivity() }
            } else{
                // Adding closes the screen at once, but an update closes only after its execute
                // call succeeds.
                module.addTag(peer, this)
                finishActivity()
            }
        }
    }

    private fun delete() {
        // Asks for confirmation, then removes the tag by its randomId through deleteMessages; the
        // itemId that the screen was opened with is that randomId, also before the tag has loaded.
        MaterialAlertDialogBuilder(requireActivity())
                .setMessage(getString(R.string.meeting_alert_delete_tag))
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_delete) { _, _ -> module.deleteMessages(peer, longArrayOf(model?.randomId ?: itemId))
                    // The activity closes right after deleteMessages is called, without waiting
                    // for a result.
                    finishActivity()
                }.show()
    }
}
