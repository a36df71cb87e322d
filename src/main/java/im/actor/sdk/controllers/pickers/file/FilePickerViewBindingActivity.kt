/*
 * File-browsing picker built on the base activity, starting with an ExplorerFragment. Each
 * directory click replaces that fragment with a new ExplorerFragment for the directory's path and
 * pushes it on the back stack under that path. A file click toggles its selection, and in
 * single-select mode a successful selection returns the result at once. Chosen paths are stored in
 * HistoryDatabase when the result is returned.
 */
package im.actor.sdk.controllers.pickers.file

import android.os.Bundle
import androidx.fragment.app.Fragment
import im.actor.sdk.R
import im.actor.sdk.controllers.pickers.file.items.BackItem
import im.actor.sdk.controllers.pickers.file.items.ExplorerItem
import im.actor.sdk.controllers.pickers.file.util.HistoryDatabase
import im.actor.sdk.util.ViewUtils

class FilePickerViewBindingActivity : BasePickerViewBindingActivity() {
    private val welcomeFragment: Fragment = ExplorerFragment()

    override fun getWelcomeFragment(): Fragment = welcomeFragment

    override fun save() {
        HistoryDatabase.save(this, selectedItems)
    }

    override fun onFileItemClicked(item: ExplorerItem) {
        if (item is BackItem) {
            // A back entry acts like the system back key, popping the last directory fragment off
            // the back stack.
            onBackPressed()
            return
        }

        if (item.isDirectory) {
            val path = item.path
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.animator.picker_fragment_explorer_enter, R.animator.picker_fragment_explorer_exit, R.animator.picker_fragment_explorer_return, R.animator.picker_fragment_explorer_out)
                .replace(R.id.pickerActivityContainerFL, ExplorerFragment().apply {
                    arguments = Bundle().apply {
                        putString("path", path)
                    }
                })
                .addToBackStack(path)
                .commit()
        } else {
            // selectItem always runs first, so the item is toggled in every mode; only an added
            // selection in single-select mode ends the picker.
            if (selectItem(item) && (maxFileCount == null || maxFileCount == 1))
                returnResult()
        }
    }

    override fun onFileItemLongClicked(item: ExplorerItem): Boolean {
        if (!item.isDirectory && switchableToMultiSelect) {
            // A long press on a file lifts the count limit to Integer.MAX_VALUE and shows the bar,
            // so later clicks no longer return at once.
            maxFileCount = Integer.MAX_VALUE
            ViewUtils.zoomInView(binding.pickerActivityControllerLL)
        }
        return false
    }

}
