/*
 * Edits one custom filter within the list of filters the editor passed in, and hands the whole
 * list back as JSON under FILTER_LIST. onCreate reads that list, then either the given filter or a
 * new CUSTOM filter with an id no listed filter has. The view shows the filter's title and its
 * chats. The subset launcher opens the chat picker, and the picked filter's peerIds replace this
 * filter's. Both menu actions work on the list by id before handBack sends it.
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
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import im.actor.core.util.JavaUtil
import im.actor.core.util.RandomUtils
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.FragmentEditCustomFilterItemBinding
import im.actor.sdk.util.showSafe

/**
 * A custom filter of the filter editor (extra filter_list, the editor's filters; for one of them,
 * custom_filter_vm and network_id): its title and its chats, a chat's row tapped to take it out
 * and Edit chats to pick them. Next, or Delete for one of them, hands the filters back.
 */
class EditCustomFilterItemFragment : BaseViewBindingFragment<FragmentEditCustomFilterItemBinding>() {

    /**
     * The editor's filters. The edited filter replaces its own entry here, matched by id.
     */
    private lateinit var filters: ArrayList<FilterVM>
    private lateinit var filter: FilterVM
    /**
     * True when no filter extra came in. The Delete item is hidden in that case.
     */
    private var isNew = false
    /**
     * Null until the view is made. The picker's result refreshes it only if it exists.
     */
    private var subsetAdapter: CustomFilterSubsetAdapter? = null

    init {
        setTitle(R.string.dialogFilter)
        setHomeAsUp(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = requireActivity().intent
        // Gson returns null for a missing (null) JSON string, so the elvis starts an empty list.
        filters = Gson().fromJson(intent.getStringExtra(DialogFilterIntent.FILTER_LIST), object : TypeToken<ArrayList<FilterVM>>() {}.type)
            ?: ArrayList()
        isNew = intent.getStringExtra(DialogFilterIntent.CUSTOM_FILTER_VM) == null
        filter = if (isNew) {
            // Draws random ids until it finds one no listed filter uses. For example, if the first
            // id drawn belongs to an existing filter, another is drawn, so replacing by id on Next
            // never overwrites a different filter.
            val id = generateSequence { RandomUtils.nextRid() }.first { id -> filters.none { it.id == id } }
            // Starts with an empty title, which Next refuses until one is typed.
            FilterVM(id, JavaUtil.getSortKey(0L), "", FilterType.CUSTOM)
        } else {
            Gson().fromJson(intent.getStringExtra(DialogFilterIntent.CUSTOM_FILTER_VM), FilterVM::class.java)
        }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FragmentEditCustomFilterItemBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.customFilterTitle.setText(filter.title)
        binding.customFilterSubset.layoutManager = LinearLayoutManager(requireContext())
        // The adapter gets its own copy of the chats. The callback stores whatever list it passes
        // back into filter.peerIds.
        subsetAdapter = CustomFilterSubsetAdapter(requireContext(), ArrayList(filter.peerIds?.toList() ?: emptyList())) { filter.peerIds = it }
        binding.customFilterSubset.adapter = subsetAdapter
        binding.customFilterEditSubset.setOnClickListener {
            // Without the extra the id is 0, the home filters.
            val networkId = requireActivity().intent.getIntExtra(DialogFilterIntent.NETWORK_ID, 0)
            DialogFilterIntent.editCustomFilterSubset(requireActivity(), filter, networkId)?.let { subsetLauncher.launch(it) }
        }
    }

    /**
     * Registered as a property initializer so it exists before the fragment starts, as the
     * Activity Result API requires.
     */
    private val subsetLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.getStringExtra(DialogFilterIntent.CUSTOM_FILTER_VM)?.let {
            // Only the chats are taken from the returned filter. The title still being typed stays
            // in the text field until Next reads it.
            filter.peerIds = Gson().fromJson(it, FilterVM::class.java).peerIds
            subsetAdapter?.apply {
                // A fresh copy goes to the adapter, and the whole list is redrawn.
                peerIds = ArrayList(filter.peerIds?.toList() ?: emptyList())
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next_delete, menu)
        // A new filter is not yet in the list, so there is nothing to delete.
        menu.findItem(R.id.delete)?.isVisible = !isNew
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.next -> {
                // Trimmed, so a title of only spaces counts as empty.
                val title = binding.customFilterTitle.text.toString().trim()
                if (title.isEmpty()) {
                    toast(R.string.title_is_empty)
                } else {
                    filter.title = title
                    // Removing then adding moves an existing filter to the end of the list. The
                    // list adapter sorts by sortKey, so the list position does not change the
                    // shown order.
                    filters.removeAll { it.id == filter.id }
                    filters.add(filter)
                    handBack()
                }
                return true
            }
            R.id.delete -> {
                MaterialAlertDialogBuilder(requireActivity())
                    .setMessage(R.string.dialog_are_you_sure)
                    .setNegativeButton(R.string.dialog_no, null)
                    .setPositiveButton(R.string.dialog_yes) { _, _ ->
                        filters.removeAll { it.id == filter.id }
                        handBack()
                    }.showSafe()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun handBack() {
        // The result carries the whole list, not just this filter, so one extra conveys both a
        // change and a deletion.
        requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra(DialogFilterIntent.FILTER_LIST, Gson().toJson(filters)))
        finishActivity()
    }
}
