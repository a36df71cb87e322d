/*
 * Lists files for the file picker in a RecyclerView that is built fresh on every onCreateView.
 * Without a path argument the rows are a storage header and the external storage root. If any
 * history files still exist, a recent header and those files follow. With a path, the rows are a
 * back row followed by the folder's entries, folders first and then by lower-cased name. String
 * rows become headers and all other rows become file rows. Taps and long presses go to the hosting
 * picker activity, which also reports which files are already selected.
 */
package im.actor.sdk.controllers.pickers.file

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import im.actor.sdk.R
import im.actor.sdk.controllers.pickers.file.items.BackItem
import im.actor.sdk.controllers.pickers.file.items.ExplorerItem
import im.actor.sdk.controllers.pickers.file.util.HistoryDatabase
import im.actor.sdk.controllers.pickers.file.util.OnFileItemClicked
import im.actor.sdk.databinding.PickerItemFileBinding
import im.actor.sdk.databinding.PickerItemHeaderBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger

import java.io.File

/**
 * One folder of the device (the argument "path"), folders first; without a path, the storage to
 * start from and the files picked lately. Taps go to the picker activity.
 */
class ExplorerFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The host must be this picker activity, or the cast throws.
        val picker = requireActivity() as BasePickerViewBindingActivity
        val rows = ArrayList<Any>()
        val path = arguments?.getString("path")
        if (path == null) {
            rows.add(getString(R.string.picker_file_storage))
            rows.add(ExplorerItem(Environment.getExternalStorageDirectory(), false))
            // History entries whose files no longer exist are dropped, so a deleted file is never
            // listed.
            val history = HistoryDatabase.load(requireContext()).map { File(it) }.filter { it.exists() }
            if (history.isNotEmpty()) {
                rows.add(getString(R.string.picker_file_recent))
                history.forEach { rows.add(ExplorerItem(it, picker.isSelected(it))) }
            }
        } else {
            val folder = File(path)
            // listFiles returns null for a folder it can't read, which leaves only this back row.
            // The sort puts false (folders) before true: b.txt, Alpha and a.png become Alpha,
            // a.png, b.txt.
            rows.add(BackItem(folder))
            (folder.listFiles() ?: emptyArray())
                .sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase() }))
                .forEach { rows.add(ExplorerItem(it, picker.isSelected(it))) }
        }
        return RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = Adapter(rows, picker)
        }
    }

    private class Adapter(private val rows: List<Any>, private val picker: OnFileItemClicked) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = rows.size

        /**
         * String rows are headers (type 0). Every other row is taken to be an ExplorerItem (type
         * 1), which onBindViewHolder casts to.
         */
        override fun getItemViewType(position: Int) = if (rows[position] is String) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == 0) {
                ExploredHeaderViewHolder(PickerItemHeaderBinding.inflate(inflater, parent, false))
            } else {
                FileHolder(PickerItemFileBinding.inflate(inflater, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            if (holder is ExploredHeaderViewHolder) {
                holder.setName(row as String)
            } else {
                (holder as FileHolder).bind(row as ExplorerItem)
            }
        }

        inner class FileHolder(private val binding: PickerItemFileBinding) : RecyclerView.ViewHolder(binding.root) {

            fun bind(item: ExplorerItem) {
                // Each bind stores this callback on the item, so item.rebind(), for example after
                // its selection changes, redraws this holder from the item's current state.
                item.onRebind = { bind(item) }
                binding.pickerFileIconIV.setImageResource(if (item.isDirectory) R.drawable.ic_folder else R.drawable.ic_file)
                binding.pickerFileTitleTV.text = item.title
                // Folders and the back row show no size. Files show their length as formatted by
                // the messenger.
                binding.pickerFileSubtitleTV.text = if (item.isDirectory || item is BackItem) "" else messenger().formatter.formatFileSize(item.file.length())
                // The check box appears only for selected items, and it is then always checked.
                binding.pickerFileSelectedCB.visibility = if (item.isSelected) View.VISIBLE else View.GONE
                binding.pickerFileSelectedCB.isChecked = item.isSelected
                binding.root.setOnClickListener { picker.onFileItemClicked(item) }
                // The picker's return value decides whether the long press is consumed.
                binding.root.setOnLongClickListener { picker.onFileItemLongClicked(item) }
            }
        }
    }
}
