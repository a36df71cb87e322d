/*
 * Base activity for a file picker that hosts a fragment container, reads selection limits from the
 * launching intent and the brand config, and keeps the list of chosen paths. Subclasses supply the
 * first fragment and a save step. Item clicks go through selectItem, which checks the count and
 * size limits, and then updateCounter refreshes the badge and the select button. returnResult puts
 * the paths under "picked", calls save, and then finishes the activity.
 */
package im.actor.sdk.controllers.pickers.file

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseViewBindingActivity
import im.actor.sdk.controllers.pickers.file.items.ExplorerItem
import im.actor.sdk.controllers.pickers.file.util.OnFileItemClicked
import im.actor.sdk.databinding.PickerActivityPickerBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.ViewUtils
import java.io.File

abstract class BasePickerViewBindingActivity : BaseViewBindingActivity<PickerActivityPickerBinding>(),
    OnFileItemClicked {

    companion object {
        const val MAX_FILE_COUNT = "maxFileCount"
        const val SWITCHABLE_TO_MULTI_SELECT = "switchableToMultiSelect"
        const val FILE_SIZE_LIMIT = "fileSizeLimit"
    }

    /**
     * Null means no count was passed, and selectItem then skips the count check; a value of 0 is
     * also treated as no limit there.
     */
    protected var maxFileCount: Int? = null
    protected var fileSizeLimit: Long? = null
    protected var switchableToMultiSelect = false

    protected var selectedItems: ArrayList<String> = ArrayList()

    override fun onCreateViewBinding(inflater: LayoutInflater, savedInstanceState: Bundle?): PickerActivityPickerBinding {
        return PickerActivityPickerBinding.inflate(inflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // hasExtra keeps the field null when the extra is absent, so a missing count is not
        // confused with a passed value of 1.
        if (intent.hasExtra(MAX_FILE_COUNT))
            maxFileCount = intent.getIntExtra(MAX_FILE_COUNT, 1)

        switchableToMultiSelect = intent.getBooleanExtra(SWITCHABLE_TO_MULTI_SELECT, false)
        // Keeping switchableToMultiSelect only if maxFileCount is unset or 1
        if (switchableToMultiSelect && maxFileCount != null && maxFileCount != 1)
            switchableToMultiSelect = false

        fileSizeLimit = ActorSDKMessenger.messenger().brandConfigModule.getBrandConfig()?.maxFileSize

        // The stricter of the brand limit and the intent limit wins: a brand limit of 10 MB and an
        // intent limit of 5 MB give 5 MB.
        if (intent.hasExtra(FILE_SIZE_LIMIT)) {
            fileSizeLimit = if (fileSizeLimit != null)
                minOf(fileSizeLimit!!, intent.getLongExtra(FILE_SIZE_LIMIT, 0))
            else
                intent.getLongExtra(FILE_SIZE_LIMIT, 0)
        }

        // On recreation the fragment manager restores the existing fragments, so adding the
        // welcome fragment again would stack a second copy.
        if (savedInstanceState == null)
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.animator.picker_fragment_explorer_welcome_enter, R.animator.picker_fragment_explorer_welcome_exit)
                .add(R.id.pickerActivityContainerFL, getWelcomeFragment())
                .commit()

        // The select/cancel bar is shown only when more than one file may be chosen, meaning a
        // count above 1 or a count of 0.
        binding.pickerActivityControllerLL.visibility = when {
            maxFileCount == null -> View.GONE
            maxFileCount == 1 -> View.GONE
            else -> View.VISIBLE
        }

        binding.pickerActivitySelectCL.setOnClickListener {
            returnResult()
        }

        binding.pickerActivityCancelTV.setOnClickListener {
            finish()
        }

    }

    protected abstract fun getWelcomeFragment(): Fragment

    protected fun returnResult() {
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("picked", selectedItems)
        })
        // save runs after the result is set and before finish, so the subclass still sees the
        // final selectedItems.
        save()
        finish()
    }

    protected abstract fun save()

    /**
     * @return selected
     */
    fun selectItem(path: String): Boolean {
        // This toggles the path: a path that is already chosen is removed, and a new one is added
        // only if both limits pass. With maxFileCount 3 and three paths chosen, a fourth returns
        // false and shows a toast.
        val selected = !selectedItems.contains(path)
        if (selected) {
            maxFileCount?.let {
                if (it != 0 && selectedItems.size >= it) {
                    toast(getString(R.string.picker_file_error_max_count, LayoutUtil.formatNumber(it)))
                    return false
                }
            }
            fileSizeLimit?.let {
                val file = File(path)
                // File.length() returns 0 for a missing file, so such a path passes the size
                // check.
                if (file.length() > it) {
                    toast(LayoutUtil.getMaxFileSizeLimitError(this, it))
                    return false
                }
            }
            selectedItems.add(path)
        } else {
            selectedItems.remove(path)
        }
        updateCounter()
        return selected
    }

    /**
     * @return selected
     */
    fun selectItem(item: ExplorerItem): Boolean {
        val selected = selectItem(item.path)
        item.isSelected = selected
        // The item view is redrawn only when the count allows more than one file, or is 0.
        if (maxFileCount != null && maxFileCount != 1)
            item.rebind()
        return selected
    }

    fun updateCounter() {

        binding.pickerActivityCounter.let {
            it.text = LayoutUtil.formatNumber(selectedItems.size)
            if (selectedItems.isEmpty()) {
                ViewUtils.zoomOutView(it)
            } else {
                ViewUtils.zoomInView(it)
            }
        }

        binding.pickerActivitySelectCL.let {
            // With nothing chosen, the select button is disabled and dimmed to half opacity, and
            // the counter zooms out.
            it.isEnabled = selectedItems.isNotEmpty()
            it.alpha = if (selectedItems.isEmpty()) 0.5f else 1.0f
        }

    }

    fun isSelected(path: String): Boolean {
        return selectedItems.contains(path)
    }

    fun isSelected(file: File): Boolean {
        return isSelected(file.path)
    }

}
