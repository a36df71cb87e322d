/*
 * Form that adds a project tag or edits an existing one, with a title and a colour. PARAM_1 in the
 * activity intent picks the mode: 0 adds a tag, any other id edits that tag. onViewCreated first
 * selects a default grey, then in edit mode loads the tag asynchronously into model and fills the
 * fields. next() validates the title and either updates the loaded model or adds a new Tag, and
 * delete removes the loaded tag by its randomId. Until the load finishes model is null, so in edit
 * mode saving and deleting do nothing before then.
 */
package im.actor.core.modules.project.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.project.ProjectModule
import im.actor.core.modules.project.entity.Tag
import im.actor.core.modules.project.storage.TagModel
import im.actor.sdk.R
import im.actor.sdk.databinding.MeetingSettingsTagAddFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Adds a tag to the project, or edits the tag under PARAM_1 (0 adds).
 */
class TagsAddFragment : EntityFragment<ProjectModule, MeetingSettingsTagAddFragmentBinding>(ActorSDKMessenger.messenger().projectModule, true) {
    /**
     * 0 means add mode; any other value is the id of the tag being edited.
     */
    private var itemId = 0L
    /**
     * The loaded tag; saving changes its fields in place and sends it back to the module.
     */
    private var model: TagModel? = null
    private var colorHex = ""

    init {
        setHasOptionsMenu(true)
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        itemId = requireActivity().intent.getLongExtra("PARAM_1", 0)
        setTitle(R.string.project_settings_tags)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): MeetingSettingsTagAddFragmentBinding {
        return MeetingSettingsTagAddFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.color.setColors(resources.getIntArray(R.array.tag_colors))
        // The colour is kept as "#" plus the hex form of the ARGB int; an opaque 0xFF9E9E9E
        // becomes "#ff9e9e9e".
        binding.color.setOnColorSelectedListener { color -> colorHex = "#" + Integer.toHexString(color) }
        // Grey is set before any load, so a new tag, or a stored tag without a colour, still gets
        // a colour.
        colorHex = "#" + Integer.toHexString(ContextCompat.getColor(requireContext(), R.color.tag_color_grey))
        binding.color.setSelectedColor(LayoutUtil.parseColor(colorHex))
        if (itemId != 0L)
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                // If no tag is found, model stays null and the form keeps its defaults.
                val tag = module.getTag(peer, itemId) ?: return@launch
                model = tag
                binding.title.setText(tag.title)
                if (!tag.color.isNullOrEmpty()) {
                    colorHex = tag.color!!
                    binding.color.setSelectedColor(LayoutUtil.parseColor(colorHex))
                }
            }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        // Delete is only offered in edit mode.
        menu.findItem(R.id.delete).isVisible = itemId != 0L
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {
            next()
            return true
        }
        if (item.itemId == R.id.delete) {
            MaterialAlertDialogBuilder(requireActivity())
                .setMessage(getString(R.string.meeting_alert_delete_tag))
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_delete) { _, _ ->
                    val m = model ?: return@setPositiveButton
                    // The tag is removed through deleteMessages, using the randomId of the loaded
                    // model.
                    module.deleteMessages(peer, longArrayOf(m.randomId))
                    finishActivity()
                }.show()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun next() {
        // Saving is refused while the connection is being set up.
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }
        if (!validate(binding.title, R.string.entity_req_title)) return
        val title = binding.title.text.toString().trim()
        val old = model
        // Edit mode whose tag has not loaded yet, or was not found: do nothing instead of adding a
        // duplicate tag.
        if (old == null && itemId != 0L) return
        if (old != null) {
            old.title = title
            old.color = colorHex
            // An update closes the screen once the call completes, while an add below closes it at
            // once without waiting.
            execute(module.updateTag(peer, old)).then { finishActivity() }
        } else {
            module.addTag(peer, Tag(title, colorHex))
            finishActivity()
        }
    }
}
