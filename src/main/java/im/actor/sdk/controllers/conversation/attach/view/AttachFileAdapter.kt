/*
 * Lists the files that the gallery view model publishes, for as long as the adapter is attached to
 * a RecyclerView. The set of checked files lives in selectedVM, which row taps and clearSelection
 * replace as a whole. Rows read their check state from it on each bind.
 */
package im.actor.sdk.controllers.conversation.attach.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.viewmodel.SimpleFile
import im.actor.runtime.mvvm.ValueChangedListener
import im.actor.runtime.mvvm.ValueModel
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.attach.AttachFragment
import im.actor.sdk.databinding.AttachFileItemBinding
import im.actor.sdk.util.ActorSDKMessenger

/**
 * The device's files (as the file scanner lists them) for the attach sheet's file tab; a tap
 * checks or unchecks a file, and selectedVM holds the checked ones.
 */
class AttachFileAdapter(private val attachFragment: AttachFragment) : RecyclerView.Adapter<AttachFileAdapter.Holder>() {

    /**
     * Holds read-only sets that are replaced on each change, so a value already handed out is
     * never changed in place.
     */
    val selectedVM = ValueModel<Set<SimpleFile>>(emptySet())
    private var files: List<SimpleFile> = emptyList()
    /**
     * Each new file list replaces the old one and redraws all rows. Checked files stay in
     * selectedVM even when they drop out of the list.
     */
    private val filesListener = ValueChangedListener<List<SimpleFile>> { value, _ ->
        files = value
        notifyDataSetChanged()
    }

    /**
     * Subscribes only while attached to a list, paired with the unsubscribe on detach.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        ActorSDKMessenger.messenger().galleryVM.simpleFilesPath.subscribe(filesListener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        ActorSDKMessenger.messenger().galleryVM.simpleFilesPath.unsubscribe(filesListener)
    }

    fun clearSelection() {
        selectedVM.change(emptySet())
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = files.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(AttachFileItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val file = files[position]
        holder.binding.fileIV.setImageResource(R.drawable.ic_file_primary)
        holder.binding.fileNameTV.text = file.fileName
        holder.binding.fileSizeTV.text = ActorSDKMessenger.messenger().formatter.formatFileSize(file.fileSize)
        holder.binding.fileCB.isChecked = file in selectedVM.get()
        // With the check box not clickable, the tap falls through to the row's listener, which is
        // the only place the selection changes.
        holder.binding.fileCB.isClickable = false
        holder.binding.root.setOnClickListener {
            val selected = selectedVM.get()
            // Toggles the file: for example, with {a} checked, a tap on b gives {a, b}, and a tap
            // on a gives {}.
            selectedVM.change(if (file in selected) selected - file else selected + file)
            // Rebinds only the tapped row. Its position is read at tap time, so the bound position
            // is not stale.
            notifyItemChanged(holder.bindingAdapterPosition)
        }
    }

    class Holder(val binding: AttachFileItemBinding) : RecyclerView.ViewHolder(binding.root)
}
