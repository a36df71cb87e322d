/*
 * Lists chats through two display lists. allDialogs is the messenger's list of every chat of home
 * or the group, and any change to it makes reloadCurrentList copy all its items into the
 * fragment's own list. That list was built over the shared listFilter, which reloadCurrentList
 * sets for the current filter, minus the pinned chats. The recycler chains header, pinned row,
 * chats and footer in a ConcatAdapter. Pins of every filter are kept in pinnedDialogs and stored
 * as JSON under networkId. Each save rebinds the pinned row and reloads the list. onCreateView
 * adds the listeners and the bus subscription, and onDestroyView removes them.
 */
package im.actor.sdk.controllers.dialogs

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson

import im.actor.core.entity.Dialog
import im.actor.core.entity.GroupType
import im.actor.core.modules.storage.ListFilter
import im.actor.core.util.JavaUtil
import im.actor.runtime.Runtime
import im.actor.runtime.android.view.BindedListAdapter
import im.actor.runtime.eventbus.BusSubscriber
import im.actor.runtime.eventbus.Event
import im.actor.runtime.generic.mvvm.BindedDisplayList
import im.actor.runtime.generic.mvvm.DisplayList
import im.actor.runtime.storage.ListFilter.FilterType as ListFilterType
import im.actor.sdk.R
import im.actor.sdk.controllers.DisplayListFragment
import im.actor.sdk.controllers.dialogs.filter.DialogFilterIntent
import im.actor.sdk.controllers.dialogs.filter.FilterType
import im.actor.sdk.controllers.dialogs.filter.FilterVM
import im.actor.sdk.controllers.dialogs.filter.FiltersAdapter
import im.actor.sdk.controllers.dialogs.filter.FiltersCallBack
import im.actor.sdk.controllers.dialogs.filter.FiltersEditModeCallBack
import im.actor.sdk.controllers.dialogs.view.DialogView
import im.actor.sdk.controllers.dialogs.view.PinnedDialogsView
import im.actor.sdk.databinding.DialogWithEditTextBinding
import im.actor.sdk.databinding.FragmentDialogsBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.showSafe

/**
 * A chat list: the chats of home or of a group (a network, an organ, signal), under the filters
 * bar and the subclass's header rows, with the chats pinned for the current filter on top and the
 * subclass's footer rows below.
 * A tap and a long press go to the subclass.
 */
abstract class BaseDialogFragment(private val source: DialogsSource) :
    DisplayListFragment<Dialog, BaseDialogFragment.DialogHolder>(), FiltersCallBack {

    /**
     * The group whose chats are listed (extra group_id); 0 for home.
     */
    protected var networkId = 0
        /**
         * Set only in onCreate, from the activity's group_id extra. Home always stays 0.
         */
        private set

    /**
     * Changed only by changeDisplayList, when the filters bar picks a filter.
     */
    var currentFilterType = FilterType.ALL
        private set
    /**
     * This starts as the ALL filter's id. Pins are matched against it, so the pinned row follows
     * the chosen filter.
     */
    private var currentFilterId = FilterVM.getDefaultFiltersId(FilterType.ALL)
    /**
     * Holds the chosen custom filter's peer unique ids, and is passed on as they came for other
     * filters.
     */
    private var currentPeerIds: Array<Long>? = null
    /**
     * Holds the pins of all filters of home or the group. Each carries its filter's id, and only
     * those of currentFilterId are shown or excluded.
     */
    private var pinnedDialogs: List<PinnedDialogModel> = emptyList()
    /**
     * One instance is shared with the display list and changed in place by reloadCurrentList.
     */
    private val listFilter = ListFilter()

    /**
     * The organs' and the signals' lists show only their groups, which the other lists leave out.
     */
    private val sourceGroupType = when (source) {
        DialogsSource.Organs -> GroupType.ORGAN
        DialogsSource.Signal -> GroupType.SIGNAL
        else -> null
    }
    private var allDialogs: BindedDisplayList<Dialog>? = null
    private var _binding: FragmentDialogsBinding? = null
    private var filtersAdapter: FiltersAdapter? = null
    private var pinnedView: PinnedDialogsView? = null
    private var header: LinearLayout? = null
    private var footer: LinearLayout? = null
    /**
     * Any change to the full list reruns the whole filtered copy.
     */
    private val allDialogsListener = DisplayList.Listener { reloadCurrentList() }
    private val listListener = DisplayList.Listener { checkEmpty() }
    /**
     * Bus events are handled on the main thread, since reloadFilters touches views.
     */
    private val filtersSubscriber = BusSubscriber { Runtime.postToMainThread { reloadFilters() } }

    abstract fun onItemClick(item: Dialog)

    /**
     * By default a long press is not consumed.
     */
    open fun onItemLongClick(dialog: Dialog): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (source != DialogsSource.Home) {
            networkId = requireActivity().intent.getIntExtra("group_id", 0)
        }
        // Set before the view exists, so the first list already keeps to the source's group type.
        listFilter.groupType = sourceGroupType
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The new BindedDisplayList gets the same listFilter instance that reloadCurrentList later
        // changes.
        val view = inflate(inflater, container, R.layout.fragment_dialogs, BindedDisplayList(listFilter))
        val binding = FragmentDialogsBinding.bind(view)
        _binding = binding
        pinnedView = PinnedDialogsView(requireContext()).apply {
            setCallBack(object : PinnedDialogsView.CallBack {
                override fun onDialogClick(dialog: Dialog) = onItemClick(dialog)
                override fun onMoreClick(dialog: Dialog) {
                    // The pinned row's more button reuses the long-press handler, and its result
                    // is ignored.
                    onItemLongClick(dialog)
                }

                // Saves pinnedDialogs as it stands, which also rebinds the pinned row and reloads
                // the list.
                override fun onItemPositionChanged(pinnedDialogModel: PinnedDialogModel) = savePinnedDialogs(pinnedDialogs)
            })
        }
        header = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        footer = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        // Rows run header, pinned chats, chats, then footer. The non-null assertions hold because
        // the three views were just created.
        collection.adapter = ConcatAdapter(ViewAdapter(header!!), ViewAdapter(pinnedView!!), adapter, ViewAdapter(footer!!))
        // Only home and network lists get a filters bar; the others hide the whole container.
        if (source == DialogsSource.Home || source == DialogsSource.Network) {
            filtersAdapter = FiltersAdapter(requireContext(), this, networkId, false, list = null)
            binding.filters.setAdapter(filtersAdapter, false)
            binding.filters.isDragEnabled = false
            binding.filtersSetting.visibility = View.VISIBLE
            binding.filtersSetting.setText(R.string.menu_filter)
            binding.filtersSetting.setOnClickListener {
                // While the add button is visible the bar is in edit mode, so this button acts as
                // Done. Otherwise it opens the filter editor.
                if (binding.addFilter.visibility == View.VISIBLE) setFiltersEditMode(false)
                else startActivity(DialogFilterIntent.openEditFilter(requireActivity(), networkId))
            }
            binding.addFilter.setText(R.string.menu_add)
            binding.addFilter.setOnClickListener { addFilter() }
        } else {
            binding.filtersContainer.visibility = View.GONE
        }
        // Pins are loaded before the first reload because reloadCurrentList excludes
        // currentPinned(). The explicit reload is needed because the listener fires only on later
        // changes.
        allDialogs = messenger().getAllDialogDisplayList(false, networkId, sourceGroupType).also { it.addListener(allDialogsListener) }
        displayList.addListener(listListener)
        messenger().events.subscribe(filtersSubscriber, FiltersChanged.TYPE)
        generatePinnedDialogsList()
        reloadCurrentList()
        return view
    }

    override fun onResume() {
        super.onResume()
        updateHeader()
        updateFooter()
    }

    override fun onDestroyView() {
        // Everything is detached before super.onDestroyView, and the fields are nulled after it.
        // Callbacks that come later then find null and do nothing.
        messenger().events.unsubscribe(filtersSubscriber)
        allDialogs?.removeListener(allDialogsListener)
        displayList?.removeListener(listListener)
        filtersAdapter?.unbind()
        pinnedView?.unbind()
        super.onDestroyView()
        filtersAdapter = null
        pinnedView = null
        header = null
        footer = null
        _binding = null
    }

    override fun onCreateAdapter(displayList: BindedDisplayList<Dialog>, activity: Activity): BindedListAdapter<Dialog, DialogHolder> =
        object : BindedListAdapter<Dialog, DialogHolder>(displayList) {
            // Each row gets its own new DialogView.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DialogHolder(DialogView(parent.context))

            override fun onBindViewHolder(holder: DialogHolder, index: Int, item: Dialog) = holder.bind(item)

            // A recycled row is unbound from its chat before reuse.
            override fun onViewRecycled(holder: DialogHolder) = holder.view.unbind()
        }

    /**
     * Shows again the chats that the current filter lets through, the pinned ones left out.
     */
    fun reloadCurrentList() {
        // This does nothing before onCreateView has set allDialogs.
        val all = allDialogs?.list ?: return
        // UNREAD and CHAT override the source, and only home falls back to HOME. For example, home
        // with the NETWORK filter gives type HOME with group type NETWORK.
        listFilter.type = when {
            currentFilterType == FilterType.UNREAD -> ListFilterType.UNREAD
            currentFilterType == FilterType.CHAT -> ListFilterType.PRIVATE
            source == DialogsSource.Home -> ListFilterType.HOME
            else -> ListFilterType.NONE
        }
        // General filters keep the source's group type. The NETWORK filter and the group filters
        // narrow to their type.
        listFilter.groupType = when (currentFilterType) {
            FilterType.ALL, FilterType.UNREAD, FilterType.CHAT, FilterType.CUSTOM ->
                sourceGroupType
            FilterType.NETWORK -> GroupType.NETWORK
            else -> FilterVM.getGroupTypeFromFilterType(currentFilterType)
        }
        // A custom filter without peer ids gets an empty array, not null. Every other filter
        // clears the restriction.
        listFilter.peerUniqueIds = if (currentFilterType == FilterType.CUSTOM) currentPeerIds ?: emptyArray() else null
        // Chats pinned under the current filter are left out, since the pinned row above already
        // shows them.
        listFilter.excludePeerUniqueIds = currentPinned().map { it.peerUniqueId }.toTypedArray()
        // The whole content is replaced with a copy of every chat each time, so the work grows
        // with the number of chats.
        displayList.editList { items ->
            items.clear()
            items.addAll(all)
        }
    }

    /**
     * Reads again the pinned chats of home or of the group, and shows those of the current filter.
     */
    fun generatePinnedDialogsList() {
        // With networkId 0, home's pins are read.
        pinnedDialogs = messenger().getPinnedDialogs(networkId)
        pinnedView?.bind(networkId, pinnedDialogs, currentFilterId, currentFilterType, currentPeerIds, source,
            source == DialogsSource.Home || source == DialogsSource.Network, true)
    }

    fun reloadFilters() {
        filtersAdapter?.initList(true, false)
    }

    /**
     * Recomputed on each call from the in-memory list.
     */
    private fun currentPinned() = pinnedDialogs.filter { it.parentFilterId == currentFilterId }

    /**
     * Only pins of the current filter count, so a chat pinned under another filter reads as
     * unpinned.
     */
    fun isDialogPinned(dialog: Dialog): Boolean = currentPinned().any { it.peerUniqueId == dialog.peer.uniqueId }

    fun pinDialog(dialog: Dialog) {
        // The new pin goes under currentFilterId, so the same chat can be pinned separately in
        // each filter.
        savePinnedDialogs(pinnedDialogs + PinnedDialogModel(dialog.peer.uniqueId, JavaUtil.getSortKey(0L), currentFilterId))
    }

    fun unpinDialog(dialog: Dialog) {
        // Only the pin under the current filter is removed; the chat's pins in other filters stay.
        savePinnedDialogs(pinnedDialogs.filterNot { it.peerUniqueId == dialog.peer.uniqueId && it.parentFilterId == currentFilterId })
    }

    private fun savePinnedDialogs(models: List<PinnedDialogModel>) {
        // An empty list is stored as an empty string, not as a JSON array.
        val json = if (models.isEmpty()) "" else Gson().toJson(models)
        // Home's pins live in one messenger property, and a group's pins are stored by its
        // networkId.
        if (networkId == 0) {
            messenger().pinnedDialogsRawJson = json
        } else {
            messenger().setNetworkPinnedDialogsRawJson(networkId, json)
        }
        // The memory copy follows the stored one. Rebinding and reloading then moves chats between
        // the pinned row and the list.
        pinnedDialogs = models
        pinnedView?.bind(networkId, pinnedDialogs, currentFilterId, currentFilterType, currentPeerIds, source,
            source == DialogsSource.Home || source == DialogsSource.Network, true)
        reloadCurrentList()
    }

    open fun updateHeader() {
    }

    open fun updateFooter() {
    }

    /**
     * A subclass may override this. It is what checkEmpty uses for footers.
     */
    open fun hasFooter(): Boolean = (footer?.childCount ?: 0) > 0

    /**
     * A row above the chats, shown even while there are none.
     */
    fun addHeaderView(view: View?) {
        // Before the view exists, or after it is destroyed, the row is dropped.
        header?.addView(view)
        checkEmpty()
    }

    fun addFooterView(view: View?) {
        footer?.addView(view)
        checkEmpty()
    }

    fun clearFooters() {
        footer?.removeAllViews()
    }

    /**
     * Shows the empty state when no chat, pinned chat or footer row is shown.
     */
    fun checkEmpty() {
        val binding = _binding ?: return
        // All four must be empty. For example, no chats, no pins and no footer but one header row
        // keeps the list shown. A null header also counts as not empty, because null == 0 is
        // false.
        val isEmpty = displayList.list.isEmpty() && currentPinned().isEmpty() && !hasFooter() && header?.childCount == 0
        binding.empty.visibility = if (isEmpty) View.VISIBLE else View.GONE
        binding.collection.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    override fun changeFiltersVisibility(isVisible: Boolean) {
        _binding?.filtersContainer?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun onFiltersChanged() {
        // Persists the filters bar's current order and contents.
        filtersAdapter?.saveChanges()
    }

    override fun scrollFilterToPosition(position: Int) {
        _binding?.filters?.recyclerView?.smoothScrollToPosition(position)
    }

    override fun scrollListToPosition(position: Int) {
        collection?.smoothScrollToPosition(position)
    }

    /**
     * Pins are regenerated before the reload, so the exclusions use the new filter. The list then
     * jumps to the top.
     */
    override fun changeDisplayList(filterId: Long, type: FilterType, peerIds: Array<Long>?, needRecreateDisplayList: Boolean) {
        currentFilterId = filterId
        currentFilterType = type
        currentPeerIds = peerIds
        generatePinnedDialogsList()
        reloadCurrentList()
        collection?.scrollToPosition(0)
    }

    /**
     * The filters bar's edit mode, asked for by a long press on a filter (the bar's settings button
     * opens the filter editor, and is Done here): its filters are dragged into order, and a custom
     * one is added, renamed, given its chats or deleted; leaving it saves them.
     */
    private fun setFiltersEditMode(isEdit: Boolean) {
        val binding = _binding ?: return
        // Changes are saved before the adapter leaves edit mode.
        if (!isEdit) filtersAdapter?.saveChanges()
        filtersAdapter?.setFiltersInEditMode(isEdit)
        binding.filters.isDragEnabled = isEdit
        binding.addFilter.visibility = if (isEdit) View.VISIBLE else View.GONE
        binding.filtersSetting.setText(if (isEdit) R.string.done else R.string.menu_filter)
        (parentFragment as? FiltersEditModeCallBack)?.let { if (isEdit) it.onGoToEditMode() else it.onExitFromEditMode() }
    }

    /**
     * A long press on a filter enters edit mode.
     */
    override fun onFiltersLongClick() = setFiltersEditMode(true)

    /**
     * Asks the new custom filter's title, then its chats.
     */
    private fun addFilter() {
        val dialog = DialogWithEditTextBinding.inflate(layoutInflater)
        MaterialAlertDialogBuilder(requireContext()).setTitle(R.string.dialogFilter).setView(dialog.root)
            .setPositiveButton(R.string.dialog_accept) { _, _ ->
                val title = dialog.dialogTitle.text.toString().trim()
                // A blank title adds nothing. If the adapter returns no filter, the chat picker is
                // not opened.
                if (title.isNotEmpty()) filtersAdapter?.addCustomFilter(title)?.let { openEditFilterSubset(it) }
            }
            .setNegativeButton(R.string.dialog_cancel, null)
            .showSafe()
    }

    override fun openEditFilterSubset(filterVM: FilterVM) {
        // Nothing is launched when no intent is built for the filter.
        DialogFilterIntent.editCustomFilterSubset(requireActivity(), filterVM, networkId)?.let { subsetLauncher.launch(it) }
    }

    /**
     * Registered as a property initializer, so the registration happens while the fragment is
     * constructed, before it is created, as the Activity Result API requires.
     */
    private val subsetLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.getStringExtra(DialogFilterIntent.CUSTOM_FILTER_VM)?.let {
            // The picker returns the edited filter as JSON, which replaces the adapter's item. A
            // result without data changes nothing.
            filtersAdapter?.changeItem(Gson().fromJson(it, FilterVM::class.java), true)
        }
    }

    /**
     * Drops the pins of a custom filter that was deleted.
     */
    override fun onRemoveCustomFilter(filterId: Long) {
        // Pins of every other filter are kept.
        savePinnedDialogs(pinnedDialogs.filterNot { it.parentFilterId == filterId })
    }

    /**
     * Inner, so its listeners call this fragment's onItemClick and onItemLongClick.
     */
    inner class DialogHolder(val view: DialogView) : RecyclerView.ViewHolder(view) {
        fun bind(dialog: Dialog) {
            view.bind(dialog, source)
            // The listeners are rebound on every bind, so a recycled row acts on its current chat.
            view.setOnClickListener { onItemClick(dialog) }
            view.setOnLongClickListener { onItemLongClick(dialog) }
        }
    }

    /**
     * One view as one row of the list.
     */
    private class ViewAdapter(private val view: View) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = 1
        /**
         * The type comes from the wrapped view's identity, so each ViewAdapter has a type of its
         * own.
         */
        override fun getItemViewType(position: Int) = System.identityHashCode(view)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The row's layout params are replaced so it spans the list's width.
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(view) {}
        }
        /**
         * There is nothing to bind, because the fragment fills the wrapped view directly.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    }

    /**
     * Posted when the custom filters were edited elsewhere.
     */
    class FiltersChanged : Event() {
        override fun getType() = TYPE

        companion object {
            /**
             * Subscribers and posters must use this same key, as onCreateView does.
             */
            const val TYPE = "dialogs_filters_changed"
        }
    }
}
