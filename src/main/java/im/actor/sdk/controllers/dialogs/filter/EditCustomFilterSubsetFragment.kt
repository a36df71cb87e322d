/*
 * Lets the user choose the chats of one custom filter, read from CUSTOM_FILTER_VM. The set of
 * checked peer ids starts from the filter's peerIds. The list of every chat of the network (0 for
 * home) asks about and updates that set through the CheckedCallBacks methods. Next writes the set
 * into the filter and returns it as JSON under the same extra.
 */
package im.actor.sdk.controllers.dialogs.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import im.actor.core.entity.Dialog
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.dialogs.DialogsSource
import im.actor.sdk.controllers.dialogs.view.SelectableDialogsAdapter
import im.actor.sdk.databinding.FiltersEditSubsetFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

/**
 * The chats of a custom filter (extra custom_filter_vm): every chat of home or of the network
 * (extra network_id) with a check box; Next hands the filter back with the checked chats.
 */
class EditCustomFilterSubsetFragment : BaseViewBindingFragment<FiltersEditSubsetFragmentBinding>(),
    SelectableDialogsAdapter.CheckedCallBacks {

    private lateinit var filter: FilterVM
    /**
     * A set, so a chat is never stored twice. Its insertion order keeps the stored chats first,
     * then newly checked ones in the order they were ticked.
     */
    private val checked = LinkedHashSet<Long>()

    init {
        setTitle(R.string.menu_edit_subset)
        setHomeAsUp(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the Next item would never be shown.
        setHasOptionsMenu(true)
        filter = Gson().fromJson(requireActivity().intent.getStringExtra(DialogFilterIntent.CUSTOM_FILTER_VM), FilterVM::class.java)
        filter.peerIds?.let { checked.addAll(it) }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FiltersEditSubsetFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val networkId = requireActivity().intent.getIntExtra(DialogFilterIntent.NETWORK_ID, 0)
        binding.collection.layoutManager = LinearLayoutManager(requireContext())
        binding.collection.adapter = SelectableDialogsAdapter(
            ActorSDKMessenger.messenger().getAllDialogDisplayList(false, networkId), DialogsSource.Home, this)
    }

    /**
     * Keyed by peer.uniqueId, the same values that peerIds holds, so stored chats come up checked.
     */
    override fun isChecked(dialog: Dialog) = checked.contains(dialog.peer.uniqueId)

    override fun setChecked(dialog: Dialog) {
        checked.add(dialog.peer.uniqueId)
    }

    override fun removeChecked(dialog: Dialog) {
        checked.remove(dialog.peer.uniqueId)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.next) return super.onOptionsItemSelected(item)
        // No checked chats is stored as null rather than an empty array. The item editor reads
        // null as no chats.
        filter.peerIds = if (checked.isEmpty()) null else checked.toTypedArray()
        // Only the filter is returned. The item editor's launcher takes just its peerIds.
        requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra(DialogFilterIntent.CUSTOM_FILTER_VM, Gson().toJson(filter)))
        finishActivity()
        return true
    }
}
