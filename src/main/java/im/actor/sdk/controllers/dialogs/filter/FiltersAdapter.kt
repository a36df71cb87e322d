/*
 * Shows a horizontal, draggable row of dialog filters and keeps it in step with the dialog list it
 * filters. Filters come either from stored JSON (a global setting when networkId is 0, otherwise
 * one setting per network) or from a built-in default set. Outside edit mode, a built-in filter is
 * hidden when the bound dialog display list has no matching dialog. Selecting a filter updates
 * currentFilterType and currentFilterId and hands the choice to FiltersCallBack, which owns the
 * dialog list itself. In edit mode, custom filters can be renamed, re-scoped or deleted, filters
 * can be dragged to new sort keys, and saveChanges writes the edited set back as JSON.
 */
package im.actor.sdk.controllers.dialogs.filter

import android.content.Context
import android.text.InputFilter
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import im.actor.core.entity.Dialog
import im.actor.core.entity.GroupType
import im.actor.core.entity.PeerType
import im.actor.core.events.SettingsChanged
import im.actor.core.util.JavaUtil
import im.actor.core.util.RandomUtils
import im.actor.runtime.Runtime
import im.actor.runtime.actors.messages.Void
import im.actor.runtime.eventbus.BusSubscriber
import im.actor.runtime.eventbus.Event
import im.actor.runtime.generic.mvvm.BindedDisplayList
import im.actor.runtime.generic.mvvm.DisplayList
import im.actor.runtime.promise.Promise
import im.actor.runtime.promise.PromiseFunc
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.AdapterDialogFilterBinding
import im.actor.sdk.databinding.DialogWithEditTextBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.invisible
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible
import im.actor.sdk.view.dragablerecyclerview.HorizontalDragItemAdapter
import im.actor.sdk.view.dragablerecyclerview.HorizontalDragListView
import im.actor.sdk.view.emoji.smiles.Smiles
import java.util.Date

/**
 * Acts as the adapter, the display-list listener and the drag listener and callback in one object.
 * Items live in the base adapter's list, reached through getItemList and setItemList. When list is
 * given, a copy of it is used as is; otherwise the constructor builds the items with initList. The
 * adapter registers itself on a dialog display list in init, so unbind must be called to detach
 * it.
 */
class FiltersAdapter(
    val context: Context,
    private val filtersCallBack: FiltersCallBack,
    private var networkId: Int?,
    private var isShare: Boolean,
    isInFilterEditMode: Boolean = false,
    private val shouldUseCustomFilter: Boolean = true,
    private val shouldCheckNetworkChildCount : Boolean = true,
    list: List<FilterVM>?,
    ) : HorizontalDragItemAdapter<FilterVM, FiltersAdapter.ViewHolder>(),
    DisplayList.Listener,
    HorizontalDragListView.DragListListener,
    HorizontalDragListView.DragListCallback {

    /**
     * Together with currentFilterId this identifies the selected filter. Both are needed because
     * all custom filters share one type and differ only by id. Starts at ALL.
     */
    private var currentFilterType: FilterType = FilterType.ALL

    /**
     * Derived from the initial type, so ALL with its default id is selected until something else
     * is chosen.
     */
    private var currentFilterId: Long = FilterVM.getDefaultFiltersId(currentFilterType)

    /**
     * Edit mode shows every supported filter, even empty ones, and lets custom filters open a
     * popup menu. It also stops onCollectionChanged from rebuilding the list under the user's
     * edits.
     */
    private var isFiltersInEditMode: Boolean = isInFilterEditMode

    /**
     * Dialogs used only to decide which filters have content. It is null after unbind, and then
     * isDisplayListEmpty reports every filter as non-empty.
     */
    private var displayList: BindedDisplayList<Dialog>? = null

    /**
     * Theme drawable that gives editable custom filter titles a clickable look. It is 0 when the
     * theme lacks the attribute, and setBackgroundResource treats 0 as no background.
     */
    private val backgroundResource: Int

    init {
        // A null networkId is normalised to 0 here, so the later networkId!! calls cannot fail and
        // isNetwork() is true for a null argument.
        networkId = networkId ?: 0
        // The display list must be set before initList runs, because every emptiness check in the
        // list builders reads it.
        displayList = ActorSDKMessenger.messenger().getAllDialogDisplayList(isShare, networkId!!)
        displayList?.addListener(this)
        if (list != null) {
            // A given list is copied, so adding, moving and removing items leaves the caller's
            // list alone. No support or emptiness filtering is applied to it.
            setItemList(ArrayList(list))
        } else {
            // needUpdate is false because the constructor has nothing bound to refresh.
            // needUpdateSource is true, so newly supported filter types can be written back into
            // storage.
            initList(false, true)
        }
        //resId for item click background
        val attrs = intArrayOf(androidx.appcompat.R.attr.selectableItemBackgroundBorderless)
        // The attribute is resolved against the context theme, and the TypedArray must be recycled
        // after reading.
        val typedArray = context.obtainStyledAttributes(attrs)
        backgroundResource = typedArray.getResourceId(0, 0)
        typedArray.recycle()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding =
            AdapterDialogFilterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    /**
     * The base drag adapter receives the filter id as each item's unique id.
     */
    override fun getUniqueItemId(position: Int): Long {
        return getItem(position).id
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The base holder setup runs before the filter content is bound.
        super.onBindViewHolder(holder, position)
        holder.bind(position)
    }

    override fun getItemCount() = getItemList().size

    /**
     * Decides whether a filter type is offered at all, regardless of whether it has dialogs. ALL
     * and UNREAD are always allowed, and NETWORK and CHAT only when isNetwork() is true. CUSTOM
     * returns filterIdsContains, so callers pass false to leave custom filters out when listing
     * built-in types. Every other type maps to a feature name that Brand.isSupportFeature must
     * accept.
     */
    private fun shouldAddFilter(filterType: FilterType, filterIdsContains: Boolean = true): Boolean {
        val filterName = when (filterType) {
            FilterType.ALL -> {
                return true
            }

            FilterType.UNREAD -> {
                return true
            }

            FilterType.NETWORK -> {
                if (isNetwork()) "network" else return false
            }

            FilterType.CHAT -> {
                // CHAT yields an empty name, which skips the Brand check below and returns true.
                if (isNetwork()) "" else return false
            }

            FilterType.GROUP -> {
                "group"
            }

            FilterType.CHANNEL -> {
                "channel"
            }

            FilterType.PROJECT -> {
                "project"
            }

            FilterType.MEETING_BOX -> {
                "meeting"
            }

            FilterType.WORKGROUP -> {
                "workgroup"
            }

            FilterType.LEDGER -> {
                "ledger"
            }

            FilterType.EDUCATION_CHANNEL -> {
                "education"
            }

            FilterType.TEST_CHANNEL -> {
                "exam"
            }

            FilterType.SURVEY_CHANNEL -> {
                "survey"
            }

            FilterType.FORM -> {
                "form"
            }

            FilterType.SHOP -> {
                "shop"
            }

            FilterType.FORUM -> {
                "forum"
            }

            FilterType.WEB_CHANNEL -> {
                "web"
            }

            FilterType.CUSTOM -> {
                return filterIdsContains
            }
        }
        return if (filterName.isNotEmpty()) {
            Brand.isSupportFeature(filterName)
        } else {
            true
        }
    }

    /**
     * True only when networkId is 0. networkId is assigned only in init, where null becomes 0.
     */
    private fun isNetwork(): Boolean = networkId != null && networkId == 0

    /**
     * Rebuilds the items from an already parsed and sorted list. In edit mode every supported type
     * is kept, so the user can see and reorder it. Otherwise custom filters are always kept, and
     * other types only when the display list has a matching dialog. If the selected non-custom
     * filter has no dialogs left, the selection falls back to ALL without recreating the display
     * list.
     */
    private fun loadCustomFilters(filterList: List<FilterVM>) {
        setItemList(ArrayList())

        if (isFiltersInEditMode) {
            getItemList().addAll(filterList.filter { shouldAddFilter(it.type) })
        } else {
            filterList.filter { shouldAddFilter(it.type) }.forEach { filterVM ->
                if (filterVM.type == FilterType.CUSTOM) {
                    getItemList().add(filterVM)
                } else {
                    if (!isDisplayListEmpty(filterVM.type)) {
                        getItemList().add(filterVM)
                    }
                }
            }
        }
        if (currentFilterType != FilterType.CUSTOM && isDisplayListEmpty(currentFilterType)) {
            // custom filter peerIds not checked, just show all
            setCurrentFilter(
                FilterType.ALL,
                FilterVM.getDefaultFiltersId(FilterType.ALL),
                null,
                false
            )
        }
    }

    /**
     * Replaces the stored titles of non-custom filters with the current-language labels, indexed
     * by id minus 1. For example, a filter with id 3 takes label index 2. A non-custom filter
     * whose index falls outside the label array is removed, while custom filters keep the titles
     * the user gave them. The list is changed in place and returned.
     */
    private fun fixDefaultFilterLanguage(filters: ArrayList<FilterVM>): List<FilterVM> {
        val defaultTypes = context.resources.getStringArray(R.array.filter_labels)
        val iterator = filters.listIterator()
        while (iterator.hasNext()) {
            val filter = iterator.next()
            if (filter.type != FilterType.CUSTOM) {
                val type = defaultTypes.getOrNull(filter.id.toInt() - 1)
                if (type != null) {
                    filter.title = type
                    iterator.set(filter)
                } else {
                    iterator.remove()
                }
            }
        }
        return filters
    }

    /**
     * Builds the fixed default set in label order. Each entry must pass shouldAddFilter and,
     * outside edit mode, must have matching dialogs. filter_labels is read by hard-coded index 0
     * to 16, so the array must keep that order and length. In share mode, UNREAD, NETWORK,
     * PROJECT, MEETING_BOX and every type from LEDGER onward are left out.
     */
    private fun loadDefaultFilters() {
        val defaultTypes = context.resources.getStringArray(R.array.filter_labels)
        setItemList(ArrayList())
        //0
        if (shouldAddFilter(FilterType.ALL, false) && (isFiltersInEditMode || !isDisplayListEmpty(FilterType.ALL))) {
            getItemList().add(FilterVM(defaultTypes[0], FilterType.ALL))
        }
        //1
        if (shouldAddFilter(FilterType.UNREAD, false) && !isShare && (isFiltersInEditMode || !isDisplayListEmpty(FilterType.UNREAD))) {
            getItemList().add(FilterVM(defaultTypes[1], FilterType.UNREAD))
        }
        //2
        if (shouldAddFilter(FilterType.NETWORK, false) && !isShare && (isFiltersInEditMode || !isDisplayListEmpty(FilterType.NETWORK))) {
            getItemList().add(FilterVM(defaultTypes[2], FilterType.NETWORK))
        }
        //3
        if (shouldAddFilter(FilterType.CHAT, false) && (isFiltersInEditMode || !isDisplayListEmpty(FilterType.CHAT))) {
            getItemList().add(FilterVM(defaultTypes[3], FilterType.CHAT))
        }
        //4
        if (shouldAddFilter(FilterType.GROUP, false) && (isFiltersInEditMode || !isDisplayListEmpty(FilterType.GROUP))) {
            getItemList().add(FilterVM(defaultTypes[4], FilterType.GROUP))
        }
        //5
        if (shouldAddFilter(FilterType.CHANNEL, false) && (isFiltersInEditMode || !isDisplayListEmpty(FilterType.CHANNEL))) {
            getItemList().add(FilterVM(defaultTypes[5], FilterType.CHANNEL))
        }
        if (!isShare) {
            //6
            if (shouldAddFilter(FilterType.PROJECT, false) && (isFiltersInEditMode || !isDisplayListEmpty(FilterType.PROJECT))) {
                getItemList().add(FilterVM(defaultTypes[6], FilterType.PROJECT))
            }
            //7
            if (shouldAddFilter(FilterType.MEETING_BOX, false) && (isFiltersInEditMode || !isDisplayListEmpty(FilterType.MEETING_BOX))) {
                getItemList().add(FilterVM(defaultTypes[7], FilterType.MEETING_BOX))
            }
        }
        //8
        if (shouldAddFilter(FilterType.WORKGROUP, false) && (isFiltersInEditMode || !isDisplayListEmpty(FilterType.WORKGROUP))) {
            getItemList().add(FilterVM(defaultTypes[8], FilterType.WORKGROUP))
        }
        if (!isShare) {
            //9
            if (shouldAddFilter(FilterType.LEDGER, false) && (isFiltersInEditMode || !isDisplayListEmpty(FilterType.LEDGER))) {
                getItemList().add(FilterVM(defaultTypes[9], FilterType.LEDGER))
            }
            //10
            if (shouldAddFilter(FilterType.EDUCATION_CHANNEL, false) && (isFiltersInEditMode || !isDisplayListEmpty(FilterType.EDUCATION_CHANNEL))) {
                getItemList().add(FilterVM(defaultTypes[10], FilterType.EDUCATION_CHANNEL))
            }
            //11
            if (shouldAddFilter(FilterType.TEST_CHANNEL, false) && (isFiltersInEditMode || !isDisplayListEmpty(FilterType.TEST_CHANNEL))) {
                getItemList().add(FilterVM(defaultTypes[11], FilterType.TEST_CHANNEL))
            }
            //12
            if (shouldAddFilter(FilterType.SURVEY_CHANNEL, false) && (isFiltersInEditMode || !isDisplayListEmpty(FilterType.SURVEY_CHANNEL))) {
                getItemList().add(FilterVM(defaultTypes[12], FilterType.SURVEY_CHANNEL))
            }
            //13
            if (shouldAddFilter(FilterType.FORM, false) && (isFiltersInEditMode || !isDisplayListEmpty(FilterType.FORM))) {
                getItemList().add(FilterVM(defaultTypes[13], FilterType.FORM))
            }
            //14
            if (shouldAddFilter(FilterType.SHOP, false) && (isFiltersInEditMode || !isDisplayListEmpty(FilterType.SHOP))) {
                getItemList().add(FilterVM(defaultTypes[14], FilterType.SHOP))
            }

            //15
            if (shouldAddFilter(FilterType.FORUM, false) && (isFiltersInEditMode || !isDisplayListEmpty(FilterType.FORUM))) {
                getItemList().add(FilterVM(defaultTypes[15], FilterType.FORUM))
            }
            //16
            if (shouldAddFilter(FilterType.WEB_CHANNEL, false) && (isFiltersInEditMode || !isDisplayListEmpty(FilterType.WEB_CHANNEL))) {
                getItemList().add(FilterVM(defaultTypes[16], FilterType.WEB_CHANNEL))
            }
        }
        // Falls back to ALL when the current filter has no dialogs. A CUSTOM selection never
        // triggers this, because isDisplayListEmpty returns false for it.
        if (isDisplayListEmpty(currentFilterType)) {
            setCurrentFilter(
                FilterType.ALL,
                FilterVM.getDefaultFiltersId(FilterType.ALL),
                null,
                false
            )
        }
    }

    /**
     * Recurses with a fresh random id whenever the drawn id equals the id of an existing item.
     */
    private fun generateNewId(): Long {
        val id = RandomUtils.nextRid()
        return if (getItemList().map { it.id }.contains(id)) {
            generateNewId()
        } else {
            id
        }
    }

    /**
     * Asks JavaUtil.getSortKey(0) for a key and retries while it equals an existing item's
     * sortKey, so a new custom filter never ties with another item in sort order.
     */
    private fun generateNewSortKey(): Long {
        val newSortKey = JavaUtil.getSortKey(0)
        return if (getItemList().map { it.sortKey }.contains(newSortKey)) {
            generateNewSortKey()
        } else {
            newSortKey
        }
    }

    /**
     * Reports whether no dialog in the bound display list matches the filter. ALL counts dialogs
     * that pass filterHomeDialogs, UNREAD counts dialogs with unread messages, CHAT counts private
     * peers, and the rest compare groupType. CUSTOM is never empty. A missing display list, or a
     * list that is null, yields false, so such filters are shown rather than hidden.
     */
    private fun isDisplayListEmpty(filter: FilterType): Boolean {
        var isEmpty = false
        displayList?.list?.let {
            isEmpty = when (filter) {
                FilterType.ALL -> {
                    !it.any {item ->
                        filterHomeDialogs(item, it)
                    }
                }
                FilterType.UNREAD -> {
                    !it.any { item ->
                        item.unreadCount > 0
                    }
                }
                FilterType.GROUP -> {
                    !it.any { item ->
                        item.groupType == GroupType.GROUP
                    }
                }
                FilterType.PROJECT -> {
                    !it.any { item ->
                        item.groupType == GroupType.PROJECT
                    }
                }
                FilterType.NETWORK -> {
                    !it.any { item ->
                        item.groupType == GroupType.NETWORK
                    }
                }
                FilterType.CHANNEL -> {
                    !it.any { item ->
                        item.groupType == GroupType.CHANNEL
                    }
                }
                FilterType.CHAT -> {
                    !it.any { item ->
                        item.peer.peerType == PeerType.PRIVATE
                    }
                }
                FilterType.MEETING_BOX -> {
                    !it.any { item ->
                        item.groupType == GroupType.MEETING
                    }
                }
                FilterType.WORKGROUP -> {
                    !it.any { item ->
                        item.groupType == GroupType.WORKGROUP
                    }
                }
                FilterType.LEDGER -> {
                    !it.any { item ->
                        item.groupType == GroupType.FINANCE
                    }
                }
                FilterType.EDUCATION_CHANNEL -> {
                    !it.any { item ->
                        item.groupType == GroupType.EDUCATION
                    }
                }
                FilterType.TEST_CHANNEL -> {
                    !it.any { item ->
                        item.groupType == GroupType.EXAM
                    }
                }
                FilterType.SURVEY_CHANNEL -> {
                    !it.any { item ->
                        item.groupType == GroupType.SURVEY
                    }
                }
                FilterType.FORM -> {
                    !it.any { item ->
                        item.groupType == GroupType.FORM
                    }
                }
                FilterType.SHOP -> {
                    !it.any { item ->
                        item.groupType == GroupType.SHOP
                    }
                }
                FilterType.FORUM -> {
                    !it.any { item ->
                        item.groupType == GroupType.FORUM
                    }
                }
                FilterType.WEB_CHANNEL -> {
                    !it.any { item ->
                        item.groupType == GroupType.WEBCHANNEL
                    }
                }
                FilterType.CUSTOM -> false
            }
            if (!isNetwork() && isEmpty && shouldCheckNetworkChildCount) {
                // inside a network, child groups the user is not a member of still count
                val filterType = FilterVM.getGroupTypeFromFilterType(filter)
                // The filter stays empty only if every child group of networkId is deleted,
                // already joined, of type OTHER or MAILBOX, or of another group type. For example,
                // one non-deleted GROUP child the user has not joined makes GROUP non-empty. For
                // ALL the type test is skipped, so any such child counts. With no child groups,
                // all() is true and the filter stays empty.
                isEmpty = ActorSDKMessenger.groups().engine.getValuesWithParentId(networkId!!).all { group ->
                    (group.isDeleted || group.isMember || group.groupType == GroupType.OTHER || group.groupType == GroupType.MAILBOX || (filter != FilterType.ALL && filterType != group.groupType) )
                }
            }
        }
        return isEmpty
    }

    /**
     * Decides whether a dialog counts toward ALL. When isNetwork() is true, a non-network dialog
     * with a parentId counts only if no dialog in the list has that parent's peer id. So a child
     * whose parent is listed is not counted on its own, and every other dialog counts. For
     * example, a group with parentId 42 is skipped while a dialog with peerId 42 is present.
     */
    private fun filterHomeDialogs(it: Dialog, allItems: List<Dialog>): Boolean {
        return if (isNetwork() && it.parentId != null && it.groupType != GroupType.NETWORK) {
            //move children in parents
            allItems.none { parent ->
                val parentGroupId = parent.peer.peerId
                parentGroupId.toLong() == it.parentId
            }
        } else {
            true
        }
    }

    /**
     * No bounds check is made, so positions must come from the current list.
     */
    private fun getItem(position: Int): FilterVM {
        return getItemList()[position]
    }

    /**
     * Switching mode rebuilds the list, because edit mode shows empty filters that normal mode
     * hides. Storage is not rewritten here.
     */
    fun setFiltersInEditMode(isEdit: Boolean) {
        isFiltersInEditMode = isEdit
        initList(true, false)
    }

    /**
     * Builds the items from stored JSON or from the defaults. The JSON comes from the messenger's
     * global setting when isNetwork() is true, otherwise from the per-network setting. Parsed
     * filters are sorted by sortKey and topped up with any supported built-in type they lack. Any
     * exception during this step leaves isParsed false. needUpdate controls notifyDataSetChanged,
     * and needUpdateSource controls whether a topped-up list is written back.
     */
    fun initList(needUpdate: Boolean, needUpdateSource : Boolean) {
        val networkFilterRawJson = if (isNetwork()) {
            ActorSDKMessenger.messenger().customFilterRawJson
        } else {
            ActorSDKMessenger.messenger().getNetworkCustomFilterRawJson(networkId!!)
        }
        var customFilterValues: ArrayList<FilterVM>? = null
        var isParsed = false
        try {
            if (networkFilterRawJson.isNullOrEmpty().not()) {
                val filterVmType = object : TypeToken<ArrayList<FilterVM>>() {}.type
                customFilterValues =
                    Gson().fromJson(networkFilterRawJson, filterVmType)
                customFilterValues?.let {
                    if (it.size > 1) {
                        it.sortBy { filterVM -> filterVM.sortKey }
                    }
                }

                //Fix newly added filter
                if (customFilterValues != null) {
                    var shouldUpdate = false
                    // shouldAddFilter(it, false) excludes CUSTOM, so only built-in types can be
                    // appended. A missing type is appended with its label at index default id
                    // minus 1. shouldUpdate is set even when no label exists and nothing is
                    // appended.
                    FilterType.values().filter { shouldAddFilter(it, false) }.forEach { type ->
                        if (customFilterValues.map { it.type }.contains(type).not()) {
                            val filterTitle =
                                context.resources.getStringArray(R.array.filter_labels)
                                    .getOrNull(FilterVM.getDefaultFiltersId(type).toInt() - 1)
                            if (filterTitle != null) {
                                customFilterValues.add(FilterVM(type, filterTitle))
                            }
                            shouldUpdate = true
                        }
                        // This runs once per listed type, but after the first removal the contains
                        // checks are false, so the removal happens at most once.
                        if (!isNetwork() && (customFilterValues.map { it.type }.contains(FilterType.NETWORK) || customFilterValues.map { it.type }.contains(FilterType.CHAT))) {
                            // network and chat filters are not used inside a network
                            customFilterValues.removeAll { it.type == FilterType.NETWORK || it.type == FilterType.CHAT }
                            shouldUpdate = true
                        }
                    }
                    if (shouldUpdate) {
                        // Writes the topped-up list back only when asked. At the global level it
                        // is always written. Inside a network it is written only if the group
                        // exists and isCanEditAdmins holds true; otherwise the top-up stays in
                        // memory only.
                        if (needUpdateSource) {
                            if (isNetwork()) {
                                ActorSDKMessenger.messenger().customFilterRawJson =
                                    Gson().toJson(customFilterValues)
                            } else {
                                val group = ActorSDKMessenger.groups().getOrNull(networkId!!.toLong())
                                val isCanEditAdmin = group?.isCanEditAdmins?.get()
                                if (isCanEditAdmin != null && isCanEditAdmin) {
                                    ActorSDKMessenger.messenger().setNetworkCustomFilterRawJson(
                                        networkId!!,
                                        Gson().toJson(customFilterValues)
                                    )
                                }
                            }
                        }
                    }
                }
                // Reached only when the JSON was non-empty and nothing threw. A missing or empty
                // setting leaves isParsed false, which selects the defaults.
                isParsed = true
            }
        } catch (e: Exception) {
            //ignored
        }
        // Defaults are used in share mode, when custom filters are disabled, or when parsing
        // failed or gave no filters. Otherwise the stored list is relabelled and filtered for
        // display.
        if (isShare || !shouldUseCustomFilter || !isParsed || customFilterValues.isNullOrEmpty()) {
            loadDefaultFilters()
        } else {
            loadCustomFilters(fixDefaultFilterLanguage(customFilterValues!!))
        }
        // The filter row is hidden only when isNetwork() is false and no filter survived. With
        // networkId 0 it stays visible even when empty.
        filtersCallBack.changeFiltersVisibility((!isNetwork() && getItemList().size == 0).not())
        // The constructor passes false here; the other callers in this adapter pass true so bound
        // views refresh.
        if (needUpdate) {
            notifyDataSetChanged()
        }
    }

    /**
     * Replaces the item whose id equals filterVM.id (the last one if ids repeat), refreshes the
     * row and tells the callback the filters changed. With needReloadList it also selects the
     * changed filter and asks for a recreated display list. Returns false, with no refresh or
     * callback, when no item has that id.
     */
    fun changeItem(filterVM: FilterVM, needReloadList: Boolean): Boolean {
        var oldItemIndex = -1
        getItemList().forEachIndexed { index, filter ->
            if (filter.id == filterVM.id) {
                oldItemIndex = index
            }
        }
        return if (oldItemIndex != -1) {
            getItemList()[oldItemIndex] = filterVM
            notifyDataSetChanged()
            filtersCallBack.onFiltersChanged()
            if (needReloadList)
                setCurrentFilter(filterVM.type,
                    filterVM.id,
                    filterVM.peerIds,
                    true)
            true
        } else {
            false
        }
    }

    /**
     * Stores the selection and redraws so the highlight moves. It then scrolls the row to the last
     * item with that id when one is present, and finally lets the callback swap the dialog list.
     * peerIds matters for custom filters; the callers here pass null for ALL.
     */
    fun setCurrentFilter(type: FilterType, currentFilterId: Long, peerIds: Array<Long>?, needRecreateDisplayList: Boolean) {
        currentFilterType = type
        this.currentFilterId = currentFilterId
        notifyDataSetChanged()
        val currentItem = getItemList().lastOrNull{it.id == currentFilterId}
        val position = getPositionForItem(currentItem)
        if (position != -1) {
            filtersCallBack.scrollFilterToPosition(position)
        }
        filtersCallBack.changeDisplayList(currentFilterId, type, peerIds, needRecreateDisplayList)
    }

    /**
     * Returns the peer ids of the selected filter when it is custom and still in the list. Returns
     * null for built-in selections or when the selected id is gone.
     */
    fun getCurrentCustomFilterPeerIds(): Array<Long>? {

        if (currentFilterType == FilterType.CUSTOM) {
            return getItemList().firstOrNull {it.id == currentFilterId}?.peerIds
        }
        return null
    }

    /**
     * Creates a custom filter with a fresh unique id and sort key, appends it at the end of the
     * row and scrolls to it. A -1 id or sort key is treated as failure: a retry toast is shown,
     * null is returned and nothing is added. itemCount is read after addItem for the scroll, so it
     * targets the new last position.
     */
    fun addCustomFilter(title: String): FilterVM? {
        val id = generateNewId()
        val sortKey = generateNewSortKey()
        return if (id == -1L || sortKey == -1L) {
            Toast.makeText(context, R.string.dialog_try_again, Toast.LENGTH_SHORT).show()
            null
        } else {
            val filter = FilterVM(id, sortKey, title, FilterType.CUSTOM, null)
            addItem(itemCount, filter)
            filtersCallBack.scrollFilterToPosition(itemCount - 1)
            filter
        }
    }

    /**
     * Persists the current items as JSON and returns a promise that completes once the change is
     * stored. Built-in types missing from the row, such as ones hidden for lack of dialogs, are
     * restored from the previously stored JSON so their title and sort key survive. If they were
     * never stored, they are recreated from the labels. NETWORK and CHAT are kept only when
     * isNetwork() is true. A serialization failure yields a promise rejected with a
     * RuntimeException.
     */
    fun saveChanges(): Promise<Void> {
        val networkFilterRawJson = if (isNetwork()) {
            ActorSDKMessenger.messenger().customFilterRawJson
        } else {
            ActorSDKMessenger.messenger().getNetworkCustomFilterRawJson(networkId!!)
        }
        var oldFilters = mutableListOf<FilterVM>()
        if (networkFilterRawJson.isNullOrEmpty().not()) {
            val filterVmType = object : TypeToken<ArrayList<FilterVM>>() {}.type
            oldFilters = Gson().fromJson(networkFilterRawJson, filterVmType)
            if (oldFilters.size > 1) {
                // Sorted by id, so when the stored list holds several filters of one type, the one
                // with the smallest id is reused below.
                oldFilters.sortBy { it.id }
            }
        }
        val newFilters = mutableListOf<FilterVM>()
        newFilters.addAll(getItemList())
        FilterType.values().filter {
            it != FilterType.CUSTOM && (isNetwork() || (it != FilterType.CHAT && it != FilterType.NETWORK))
        }.forEach { type ->
            if (newFilters.map { it.type }.contains(type).not()) {
                val lastFilter = oldFilters.firstOrNull {
                    it.type == type
                }
                if (lastFilter != null) {
                    newFilters.add(lastFilter)
                } else {
                    val filterTitle =
                        context.resources.getStringArray(R.array.filter_labels)
                            .getOrNull(FilterVM.getDefaultFiltersId(type).toInt() - 1)
                    if (filterTitle != null) {
                        newFilters.add(FilterVM(type, filterTitle))
                    }
                }
            }
        }
        if (!isNetwork() && (newFilters.map { it.type }.contains(FilterType.NETWORK) || newFilters.map { it.type }.contains(FilterType.CHAT))) {
            newFilters.removeAll { it.type == FilterType.NETWORK || it.type == FilterType.CHAT }
        }
        val jsonResult = try {
            Gson().toJson(newFilters)
        } catch (e: Exception) {
            ""
        }
        return if (jsonResult.isNotEmpty()) {
            if (!isNetwork()) {
                // Inside a network, the messenger's per-network setter supplies the promise, and
                // its result is asserted non-null.
                ActorSDKMessenger.messenger().setNetworkCustomFilterRawJson(networkId!!, jsonResult)!!
            } else {
                val oldJson = jsonResult
                // At the global level the promise resolves only after the messenger reports
                // SettingsChanged. The subscription is made before the setting is written, so the
                // event cannot be missed. If the stored JSON already equals the new JSON, no
                // change event would follow, so the promise resolves at once.
                Promise(PromiseFunc {
                    if (ActorSDKMessenger.messenger().customFilterRawJson != oldJson) {
                        ActorSDKMessenger.messenger().events.subscribe(object: BusSubscriber {
                            override fun onBusEvent(event: Event?) {
                                if (event is SettingsChanged) {
                                    // The unsubscribe is posted to the main thread with a 1000 ms
                                    // delay rather than run inside onBusEvent, and any exception
                                    // it throws is ignored.
                                    Runtime.postDelayedToMainThread({
                                        try {
                                            ActorSDKMessenger.messenger().events.unsubscribe(this)
                                        } catch (  _ : Exception) {
                                        }
                                    }, 1000L)

                                    // result is called for every SettingsChanged event received
                                    // until the delayed unsubscribe runs. Exceptions from it are
                                    // ignored.
                                    try {
                                        it.result(null)
                                    } catch (e: Exception) {
                                    }
                                }
                            }
                        }, "settings_changed")
                        ActorSDKMessenger.messenger().customFilterRawJson = oldJson
                    } else {
                        it.result(null)
                    }
                })
            }
        } else {
            Promise(PromiseFunc {
                it.error(RuntimeException())
            })
        }
    }

    /**
     * Detaches from the display list that init registered on. Afterwards emptiness checks report
     * false and that list no longer calls onCollectionChanged.
     */
    fun unbind() {
        displayList?.removeListener(this)
        displayList = null
    }

    /**
     * Called on every change of the bound dialog list. It rebuilds the items so filters appear or
     * disappear with their dialogs, but never in edit mode, where the user's unsaved order and
     * edits would be overwritten. It never writes to storage.
     */
    override fun onCollectionChanged() {
        if (!isFiltersInEditMode
            && (!isNetwork() || ActorSDKMessenger.messenger().appStateVM.isDialogsLoaded)
        ) {
            // the home list is rebuilt only once dialogs are loaded
            initList(true, false)
        }
    }

    override fun onItemDragStarted(position: Int) {
    }

    override fun onItemDragging(itemPosition: Int, x: Float, y: Float) {
    }

    /**
     * Gives the dropped filter a sort key halfway between its new neighbours. For example,
     * neighbours with keys 100 and 300 give 200. With no next neighbour, the current time in ms is
     * the upper bound; with no previous neighbour, 0 is the lower bound. The key is stored through
     * changeItem without reloading the dialog list.
     */
    override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
        if (fromPosition != toPosition) {
            val filter = getItem(toPosition)

            val prevSortKey: Long? =
                if (toPosition > 0) getItem(toPosition - 1).sortKey else null

            val nextSortKey: Long? =
                if (toPosition < itemCount - 1) getItem(toPosition + 1).sortKey else null

            val sortKey = ((prevSortKey ?: 0) + (nextSortKey ?: Date().time)) / 2
            if (filter.sortKey != sortKey) {
                filter.sortKey = sortKey
                changeItem(filter, false)
            }
        }
    }

    /**
     * Together with canDropItemAtPosition this pins whichever filter is first: it cannot be
     * dragged, and nothing can be dropped in its place.
     */
    override fun canDragItemAtPosition(dragPosition: Int): Boolean {
        // Return true to indicate that the item can be dragged, false otherwise
        return dragPosition != 0

    }

    override fun canDropItemAtPosition(dropPosition: Int): Boolean {
        // Return true to indicate that the item can be dropped at the given position, false otherwise
        return dropPosition != 0
    }

    /**
     * Binds one filter and routes taps. In edit mode a custom filter opens a menu for renaming,
     * re-scoping or deleting; outside edit mode a tap selects the filter.
     */
    inner class ViewHolder(private val binding: AdapterDialogFilterBinding) :
        HorizontalDragItemAdapter.ViewHolder(binding.root, R.id.mainContainer, true) {

        /**
         * Set on bind and read on click, so a click resolves against the position from the last
         * bind. It is -1 until the first bind.
         */
        private var thisPosition: Int = -1

        fun bind(position: Int) {
            thisPosition = position
            val filterVM = getItem(position)
            binding.apply {
                // Only custom filters are editable, so only they get the clickable background and
                // the edit sign.
                if (isFiltersInEditMode && filterVM.type == FilterType.CUSTOM) {
                    name.setBackgroundResource(backgroundResource)
                    editSign.visible()
                } else {
                    name.setBackgroundResource(0)
                    editSign.invisible()
                }
                name.text = Smiles.replaceSmile(filterVM.title, name.paint.fontMetricsInt)
                // Highlighted are the selected filter outside edit mode, and every custom filter
                // in edit mode to mark it as editable.
                if ((currentFilterType == filterVM.type && currentFilterId == filterVM.id && !isFiltersInEditMode) || (isFiltersInEditMode && filterVM.type == FilterType.CUSTOM)) {
                    name.setTextColor(ActorStyle.getTextPrimaryColor(binding.root.context))
                    name.typeface = Fonts.medium()
                } else {
                    name.setTextColor(ActorStyle.getDarkGreyColor(context))
                    name.typeface = Fonts.light()
                }
            }
        }

        override fun onItemClicked(view: View?) {
            super.onItemClicked(view)
            val filterVM = getItem(thisPosition)
            if (isFiltersInEditMode) {
                if (filterVM.type == FilterType.CUSTOM && view != null) {
                    val popup = PopupMenu(view.context, view)
                    popup.menuInflater.inflate(
                        R.menu.dialogs_filter_item_popup_menu,
                        popup.menu
                    )
                    popup.setOnMenuItemClickListener { menuItem ->
                        when (menuItem.itemId) {
                            R.id.editTitle -> {
                                // A one-slot array lets the editor listener, created before the
                                // dialog exists, dismiss the dialog once showSafe has filled the
                                // slot.
                                val dialogs = arrayOf<AlertDialog?>(null)
                                val dialogBinding =
                                    DialogWithEditTextBinding.inflate(LayoutInflater.from(itemView.context))
                                dialogBinding.dialogTitle.setText(filterVM.title)
                                dialogBinding.dialogTitle.setSingleLine()
                                // Titles are limited to one line of at most 24 characters.
                                dialogBinding.dialogTitle.filters = arrayOf(
                                    InputFilter.LengthFilter(24)
                                )
                                dialogBinding.dialogTitle.imeOptions = EditorInfo.IME_ACTION_GO
                                dialogBinding.dialogTitle.setOnEditorActionListener(object :
                                    TextView.OnEditorActionListener {
                                    override fun onEditorAction(
                                        v: TextView?,
                                        actionId: Int,
                                        event: KeyEvent?,
                                    ): Boolean {
                                        // The GO action validates the title. A blank title shows a
                                        // toast and keeps the dialog open. Otherwise the filter
                                        // goes through changeItem only when the trimmed text
                                        // differs from the current title, and then the dialog is
                                        // dismissed.
                                        if (actionId == EditorInfo.IME_ACTION_GO) {
                                            if (dialogBinding.dialogTitle.text?.toString()?.trim()
                                                    ?.isNotEmpty() == true
                                            ) {
                                                if (filterVM.title != dialogBinding.dialogTitle.text.toString().trim()) {
                                                    filterVM.title =
                                                        dialogBinding.dialogTitle.text.toString()
                                                    changeItem(filterVM, false)
                                                }
                                                dialogs[0]?.dismiss()
                                            } else {
                                                Toast.makeText(
                                                    context,
                                                    R.string.title_is_empty,
                                                    Toast.LENGTH_SHORT
                                                )
                                                    .show()
                                            }
                                            return true
                                        }
                                        return false
                                    }
                                })
                                // The accept button repeats the same check. The comparison uses
                                // the trimmed text, while the stored title is the text as typed.
                                val builder =
                                    MaterialAlertDialogBuilder(itemView.context)
                                        .setPositiveButton(R.string.dialog_accept) { _, _ ->
                                            if (dialogBinding.dialogTitle.text?.toString()?.trim()
                                                    ?.isNotEmpty() == true
                                            ) {
                                                if (filterVM.title != dialogBinding.dialogTitle.text.toString().trim()) {
                                                    filterVM.title =
                                                        dialogBinding.dialogTitle.text.toString()
                                                    changeItem(filterVM, false)
                                                }
                                            } else {
                                                Toast.makeText(
                                                    context,
                                                    R.string.title_is_empty,
                                                    Toast.LENGTH_SHORT
                                                )
                                                    .show()
                                            }
                                        }
                                        .setNegativeButton(R.string.dialog_cancel, null)
                                        .setView(dialogBinding.root)
                                        .setOnDismissListener {
                                            // Hides the keyboard however the dialog is closed.
                                            KeyboardHelper.setImeVisibility(itemView, false)
                                        }
                                dialogs[0] =
                                    builder.showSafe()
                                // The keyboard is requested after the dialog is shown, so the
                                // title field can receive it.
                                KeyboardHelper.setImeVisibility(dialogBinding.dialogTitle, true)
                                true
                            }

                            R.id.editSubSet -> {
                                filtersCallBack.openEditFilterSubset(filterVM)
                                true
                            }

                            R.id.delete -> {
                                // Delete asks for confirmation, removes the item and deletes the
                                // filter's stored dialog display list for this network. It then
                                // resets the selection to ALL and reports the removed id. These
                                // follow-up steps run only when removeItem returns non-null.
                                MaterialAlertDialogBuilder(context)
                                    .setMessage(R.string.dialog_are_you_sure)
                                    .setPositiveButton(R.string.dialog_yes) { _, _ ->
                                        getPositionForItem(filterVM).let { itemPosition ->
                                            removeItem(itemPosition)?.let {
                                                ActorSDKMessenger.messenger()
                                                    .deleteCustomFiltersDialogsDisplayList(
                                                        filterVM.id,
                                                        networkId!!
                                                    )

                                                setCurrentFilter(
                                                    FilterType.ALL,
                                                    FilterVM.getDefaultFiltersId(FilterType.ALL),
                                                    null,
                                                    false
                                                )
                                                filtersCallBack.onRemoveCustomFilter(filterVM.id)
                                            }
                                        }
                                    }
                                    .setNegativeButton(R.string.dialog_no, null)
                                    .showSafe()
                                true
                            }

                            else -> false
                        }
                    }
                    popup.show()
                }
            } else {
                // Tapping the selected filter again scrolls the dialog list to the top. Another
                // filter becomes selected without recreating the display list, and the row redraws
                // to move the highlight. Unlike setCurrentFilter, this path does not scroll the
                // filter row.
                if (currentFilterType == filterVM.type && currentFilterId == filterVM.id) {
                    filtersCallBack.scrollListToPosition(0)
                } else {
                    currentFilterType = filterVM.type
                    currentFilterId = filterVM.id
                    filtersCallBack.changeDisplayList(filterVM.id, filterVM.type, filterVM.peerIds, false)
                    notifyDataSetChanged()
                }
            }
        }

        /**
         * Outside the edit mode, where a filter is not dragged, a long press asks for that mode.
         */
        override fun onItemLongClicked(view: View?): Boolean {
            // In edit mode the base handler gets the long press; outside it the press is consumed
            // by returning true.
            if (isFiltersInEditMode) return super.onItemLongClicked(view)
            filtersCallBack.onFiltersLongClick()
            return true
        }
    }

}
