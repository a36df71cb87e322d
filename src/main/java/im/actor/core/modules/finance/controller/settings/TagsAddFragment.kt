/*
 * Lets the user create a finance tag or edit an existing one, chosen by a long id passed in the
 * activity intent. onViewCreated loads the tag through FinanceViewModel when that id is non-zero,
 * then fills in the title and color. It then rebuilds the options menu so that delete appears only
 * for an existing tag. The color palette writes into selectedColor as a hex string, which next()
 * copies onto the tag before it updates that tag or adds a new one, and delete() asks for
 * confirmation before removing the loaded tag.
 */
package im.actor.core.modules.finance.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.finance.FinanceModule
import im.actor.core.modules.finance.entity.Tag
import im.actor.core.modules.finance.storage.TagModel
import im.actor.core.modules.finance.view.viewmodel.FinanceViewModel
import im.actor.core.util.JavaUtil
import im.actor.sdk.R
import im.actor.sdk.databinding.FinanceSettingsTagAddFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.getColorCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TagsAddFragment : EntityFragment<FinanceModule, FinanceSettingsTagAddFragmentBinding>(
    ActorSDKMessenger.messenger().financeModule, true) {

    /**
     * Holds the loaded tag in edit mode and stays null when adding; it decides the screen title,
     * whether delete is visible and which branch next() takes.
     */
    private var model: TagModel? = null
    /**
     * Hex color string such as "#ff808080", set from the palette, from the loaded tag or from the
     * grey default.
     */
    private var selectedColor: String? = null

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FinanceSettingsTagAddFragmentBinding {
        return FinanceSettingsTagAddFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup colors picker
        val colorPalette = binding.color
        colorPalette.setColors(resources.getIntArray(R.array.tag_colors))
        colorPalette.setOnColorSelectedListener {
            updateColor(it)
        }

        // An id of 0, which is also the default when the extra is absent, means a new tag;
        // TagsFragment passes 0 from its add action and a tag's randomId when an item is clicked.
        val unitId = requireActivity().intent.getLongExtra("PARAM_1", 0)
        lifecycleScope.launch {
            if (unitId != 0L) {
                val financeViewModel = ViewModelProvider(this@TagsAddFragment)[FinanceViewModel::class.java]
                model = financeViewModel.getTag(peer, unitId)
            }

            // These UI updates run on the main thread after getTag has returned, so the model
            // checks below see the loaded tag.
            lifecycleScope.launch(Dispatchers.Main) {
                setTitle(
                    when {
                        model != null -> R.string.finance_settings_tag_edit
                        else -> R.string.finance_settings_tag_add
                    }
                )
                model?.let {
                    binding.title.setText(it.title)
                    selectedColor = it.color
                }

                // A new tag, or a loaded tag with no color, falls back to the grey resource so the
                // palette always has a selection.
                if (selectedColor == null) {
                    updateColor(requireContext().getColorCompat(R.color.tag_color_grey))
                }
                colorPalette.setSelectedColor(LayoutUtil.parseColor(selectedColor))

                // The menu may have been built while model was still null, and rebuilding it
                // re-evaluates whether delete is visible.
                requireActivity().invalidateOptionsMenu()
            }
        }
    }

    private fun updateColor(color: Int) {
        // toHexString gives unpadded lowercase hex of the raw int; the opaque color 0xFF808080 is
        // negative as an int and yields "#ff808080", with alpha first.
        selectedColor = "#" + Integer.toHexString(color)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        menu.findItem(R.id.delete).isVisible = model != null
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
        // Saving is refused while the connection is still being established.
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }

        if (!validate(binding.title, R.string.entity_req_title)) {
            return
        }
        val title = binding.title.text.toString()

        // The edit path changes the loaded model and closes only after updateTag completes; the
        // elvis branch builds a new Tag with sort key getSortKey(0L) and closes right away.
        model?.let {
            it.title = title
            it.color = selectedColor
            execute(module.updateTag(peer, it)).then {
                finishActivity()
            }
        } ?: {
            module.addTag(peer, Tag(title, selectedColor, Tag.Type.TAG, JavaUtil.getSortKey(0L)))
            finishActivity()
        }()
    }

    private fun delete() {
        // Reached only from the delete item, which is shown only when model is loaded; the tag is
        // removed by passing its randomId to deleteMessages.
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(getString(R.string.finance_alert_delete_tag))
            .setNegativeButton(
                R.string.dialog_cancel,
                null
            )
            .setPositiveButton(
                R.string.dialog_delete
            ) { _, _ ->

                module.deleteMessages(peer, longArrayOf(model!!.randomId))
                finishActivity()
            }.show()
    }
}
