/*
 * Lists files in a linear RecyclerView and copies the adapter's current selection into items,
 * reporting its size to the parent attach fragment each time it changes. processSelection turns
 * the selected files into paths and hands them to the attach fragment. Showing the tab sends Show
 * to the file scanner actor; hiding sends Hide and clears the selection.
 */
package im.actor.sdk.controllers.conversation.attach

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.utils.FileScannerActor
import im.actor.core.viewmodel.SimpleFile
import im.actor.sdk.controllers.conversation.attach.view.AttachFileAdapter
import im.actor.sdk.databinding.FragmentAttachFileBinding
import im.actor.sdk.util.ActorSDKMessenger

class FileFragment : SelectItemFragment<FragmentAttachFileBinding>() {

    /**
     * Replaced, never mutated, by the adapter's selection callback; stays empty until the view is
     * created and a selection is published.
     */
    var items: Set<SimpleFile> = emptySet()
    lateinit var recyclerView: RecyclerView
    private lateinit var attachFileAdapter: AttachFileAdapter

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): FragmentAttachFileBinding {
        return FragmentAttachFileBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = binding.attachFileRV
        attachFileAdapter = AttachFileAdapter(attachFragment)

        val layoutManager = LinearLayoutManager(requireContext())
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = attachFileAdapter

        // This subscription is the only writer of items, so selectedSize and processSelection read
        // whatever set the adapter last published.
        attachFileAdapter.selectedVM.subscribe { selected, _ ->
            items = selected
            attachFragment.notifySelectSize(selected.size)
        }
    }

    override fun processSelection() {
        attachFragment.onFilesPicked(items.map { item -> item.path })
    }

    override val selectedSize: Int
        get() {
            return items.size
        }

    override fun clearSelection() {
        // onHide can call this before onViewCreated has run, and the check skips it then;
        // recyclerView is assigned just before the adapter, so both are set once this passes.
        if (::attachFileAdapter.isInitialized) {
            attachFileAdapter.clearSelection()
            recyclerView.scrollToPosition(0)
        }
    }

    override fun onShow() {
        ActorSDKMessenger.messenger().fileScannerActor.send(FileScannerActor.Show())
    }

    override fun onHide() {
        ActorSDKMessenger.messenger().fileScannerActor.send(FileScannerActor.Hide())
        clearSelection()
    }
}
