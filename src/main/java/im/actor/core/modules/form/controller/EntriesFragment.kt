/*
 * Shows the submitted entries of a form group as a paged list that can be filtered by all or new
 * entries, by a search query and by sender. FormViewModel supplies the paging flow that feeds
 * FormEntriesPagingAdapter, plus LiveData for the total count, a scroll-reset signal and the set
 * of senders offered to the member picker. A long press either forwards one entry as a form, with
 * division and cascade ids rewritten into titles, or toggles it into a multi-selection. That
 * selection is shared by the adapter, the options menu, the delete and select-all actions and back
 * handling. Changes to the peer's message display list refresh the paged data, and init runs from
 * onViewCreated because it needs the binding and the view lifecycle.
 */
package im.actor.core.modules.form.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.api.ApiStringValue
import im.actor.core.entity.Message
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.MessageState
import im.actor.core.entity.content.ForwardedFormContent
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.form.FormModule
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.storage.EntryModel
import im.actor.core.modules.form.util.FormIntents
import im.actor.core.modules.form.util.Formatter
import im.actor.core.modules.form.view.adapter.FormEntriesPagingAdapter
import im.actor.core.modules.form.view.viewmodel.CascadeViewModel
import im.actor.core.modules.form.view.viewmodel.FormFilterType
import im.actor.core.modules.form.view.viewmodel.FormViewModel
import im.actor.core.viewmodel.GroupVM
import im.actor.runtime.android.storage.divisionsStorage.DivisionsStorage
import im.actor.runtime.generic.mvvm.DisplayList
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.forward.ForwardFragment
import im.actor.sdk.databinding.FormEntriesBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import im.actor.core.modules.project.controller.OnMemberPicked

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Besides the usual entity screen, the fragment is a DisplayList listener, so message changes
 * refresh the entries, and an OnMemberPicked target, so it receives the senders chosen in
 * PickSenderMemberFragment.
 */
class EntriesFragment : EntityFragment<FormModule, FormEntriesBinding>(
    ActorSDKMessenger.messenger().formModule, true), DisplayList.Listener,
    OnMemberPicked {

    /**
     * The title is set at construction and again in initUi once the view is bound.
     */
    init {
        setTitle(R.string.form_submissions)
    }

    /**
     * The display list is kept so that onDestroyView can unregister this listener from the same
     * instance it was added to.
     */
    private var displayList: DisplayList<Message>? = null
    private lateinit var viewModel: FormViewModel
    internal lateinit var formEntriesPagingAdapter: FormEntriesPagingAdapter

    /**
     * selectionMenu holds delete and select-all, and defaultMenu holds search and the sender
     * filter. Both are filled in onCreateOptionsMenu and are always shown in opposite states.
     * Until the menu exists they are empty, so visibility toggles made earlier have no effect.
     */
    private val selectionMenu = mutableListOf<MenuItem>()
    private val defaultMenu = mutableListOf<MenuItem>()

    /**
     * Set in init and cleared by the load-state collector the first time a non-empty list finishes
     * loading, so the layout animation plays once per view creation.
     */
    internal var needCollectionAnimation = false

    /**
     * Sender ids that own at least one entry, mirrored from viewModel.allSenderIds; the picker
     * uses them to limit its choices.
     */
    private val userIdListHaveEntryModel: ArrayList<Int> = ArrayList()
    /**
     * The sender filter picked last, passed back to the picker so it opens with the current
     * choice.
     */
    private val userIdSelected: ArrayList<Int> = ArrayList()


    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FormEntriesBinding = FormEntriesBinding.inflate(inflater, container, false)


    /**
     * Lazily created and scoped to this fragment; it is used only when forwarding, to resolve
     * cascade ids into names.
     */
    internal val cascadeViewModel: CascadeViewModel by lazy {
        ViewModelProvider(this)[CascadeViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * The order matters: initRcy must run before the subscriptions, because the observers use the
     * lateinit formEntriesPagingAdapter. The initial load is requested before the flows are
     * collected.
     */
    private fun init() {
        displayList = messenger().getMessageDisplayList(peer)
        displayList!!.addListener(this)
        viewModel = ViewModelProvider(this)[FormViewModel::class.java]
        needCollectionAnimation = true
        initUi()
        initRcy()
        viewModel.initialLoad(peer)
        subscribeObserverEntryModels()
        subscribeObserverNotChangeFilter()
        subscribeObserverAllSenderIds()
    }

    /**
     * The filter labels start styled for ALL, matching the view model's initial state, and the
     * empty-state text stays hidden so only the image shows.
     */
    private fun initUi() = binding.apply {
        setTitle(R.string.form_submissions)

        entryEmptyImageIV.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(), if (Brand.isOfficial) R.drawable.official_empty_form
                else R.drawable.ic_logo_form))

        entryEmptyTextTV.gone()

        count.typeface = Fonts.medium()

        formEntryFilterContainerLL.visible()

        updateFilterTextStyle(FormFilterType.ALL)

        // Each filter tap restyles both labels first and then asks the view model to reload with
        // the new filter.
        formEntryFilterAllTV.setOnClickListener {
            updateFilterTextStyle(FormFilterType.ALL)
            viewModel.filterByAll()
        }

        formEntryFilterNewTV.setOnClickListener {
            updateFilterTextStyle(FormFilterType.NEW)
            viewModel.filterByNew()
        }

    }

    private fun initRcy() = binding.formEntryCollectionRV.apply {
        // Edit-admin rights are read once here for the adapter. The click handler below reads them
        // again on every tap.
        val can = groupVM.isCanEditAdmins.get()!!
        val listener =
            object : FormEntriesPagingAdapter.EventListener {
                // The entry screen receives a flag that is true when the user can edit admins or
                // when the form settings allow reading the timeline.
                override fun onClick(model: EntryModel, isPending: Boolean) {
                    startActivity(
                        FormIntents.openEntry(
                            activity, model.randomId, isPending,
                            groupVM.isCanEditAdmins.get() ||
                                    module.getSettings(peer).can_read_timeline,
                            model.senderId))
                }

                override fun onLongClick(model: EntryModel): Boolean =
                    onLongClickEntryItem(model)

                override fun onSelectionChanged() = updateSelectedCount()
            }
        formEntriesPagingAdapter = FormEntriesPagingAdapter(peer, can, listener)
        layoutManager = LinearLayoutManager(context)
        adapter = formEntriesPagingAdapter
        changeElevationDuringScroll(this, binding.divider)
    }

    /**
     * Returns true only when the context menu was shown, which needs a non-pending entry with data
     * and a non-blank schema; otherwise it returns false and shows nothing.
     */
    private fun onLongClickEntryItem(model: EntryModel): Boolean {
        if (!model.isPending && model.data != null) {
            if (!module.getSchema(peer).isNullOrBlank()) {
                ContextMenu(context).apply {
                    // The menu item indexes drive the callback below: 0 forwards with sender info,
                    // 1 forwards without it, and 2 toggles selection.
                    addItem(R.string.form_forward_with_sender_info, R.drawable.ic_forward)
                    addItem(R.string.form_forward_without_sender_info, R.drawable.ic_forward)

                    if (formEntriesPagingAdapter.selection.contains(model)) {
                        addItem(R.string.form_deselect, R.drawable.ic_check)
                    } else {
                        addItem(R.string.form_select, R.drawable.ic_check)
                    }

                    showBottomSheet { _, _, it, _ ->
                        btmSheetDlg.dismiss()

                        // Only index 0 carries the original sender and date. For index 1 both are
                        // null, so the forwarded form omits them.
                        val senderId = if (it == 0) model.senderId else null
                        val date = if (it == 0) model.date else null

                        if (it == 0 || it == 1) {
                            messenger().moduleContext.messagesModule.getConversationEngine(peer)
                                .getChildren(model.randomId) { childMessages, topSortKey, bottomSortKey ->
                                    val files = HashMap<Long, DocumentContent>()

                                    // File fields are gathered from the entry's child messages. A
                                    // child counts when its "attachment" ext text is "file" and
                                    // its content is a DocumentContent, and it is keyed by
                                    // engineId so the forwarded form can carry the files.
                                    childMessages.forEach { childMessage ->
                                        val attachment =
                                            GlobalUtils.getExtValue(childMessage.ext, "attachment")
                                        if (attachment != null) {
                                            if ("file" ==
                                                (attachment as ApiStringValue).text) {
                                                val documentContent = childMessage.content
                                                if (documentContent != null &&
                                                    documentContent is DocumentContent
                                                ) {
                                                    files[childMessage.engineId] = documentContent
                                                }
                                            }
                                        }
                                    }

                                    // The schema is read again inside the callback rather than
                                    // reusing the value checked before the menu opened.
                                    val schema = module.getSchema(peer)!!

                                    // Starts as the raw entry JSON and is replaced further down by
                                    // the export of the rewritten elements.
                                    var data = model.data ?: ""

                                    // Schema and data are merged into one element list whose
                                    // values are rewritten in place below before export.
                                    val elements = FormBuilder.extractElementFromJson(
                                        Formatter.mergeJson(schema, data))

                                    // Runs on Main, where the cascade titles below are awaited
                                    // before the export.
                                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                                        elements.forEach { element ->
                                            when (element.type) {
                                                // divisions field: show division titles instead of ids
                                                21 -> {
                                                    // Blank values are left as they are, so no lookup is
                                                    // made for empty fields.
                                                    if (element.value.isNotBlank()) {
                                                        val divisionsList =
                                                            DivisionsStorage.database.getDivisionsNonPromise(
                                                                element.value)
                                                        // The value becomes the titles of the stored
                                                        // divisions joined by ", ". For example, two
                                                        // divisions titled A and B give "A, B".
                                                        element.value = divisionsList.joinToString(
                                                            ", ") { it.title }
                                                    }
                                                }
                                                // cascade field: resolve selected ids into their titles
                                                22 -> {
                                                    if (element.value.isNotBlank()) {
                                                        // A stored value such as "[3, -, 7]" becomes [3, 7]:
                                                        // the brackets are stripped, the text is split on ",
                                                        // " and "-" placeholders are dropped. Any other
                                                        // non-numeric part makes toLong throw.
                                                        val selected =
                                                            element.value
                                                                .removeSurrounding("[", "]")
                                                                .split(", ")
                                                                .filter { it != "-" }
                                                                .map {
                                                                    it.toLong()
                                                                }
                                                        // The selected titles are awaited before the export
                                                        // below; a field without a "fetchURL" ext is
                                                        // forwarded empty.
                                                        element.value = element.ext["fetchURL"]?.let { url ->
                                                            cascadeViewModel.getSelectedCascadeSync(url as String, selected)
                                                                .map { it?.name }.joinToString(", ")
                                                        } ?: ""
                                                    }

                                                }
                                            }
                                        }

                                        // The export runs only after all title lookups in this
                                        // coroutine have finished, so the forwarded data holds
                                        // titles instead of ids.
                                        data =
                                            FormBuilder.exportToJson(elements, false).toString()

                                        // The form is wrapped in a locally built sent message,
                                        // stamped with the current time and the user's own uid.
                                        // Its content carries the group name, rebuilt data,
                                        // schema, optional sender and date, and the collected
                                        // files, and it is shown in the forward dialog.
                                        ForwardFragment.sendForm(
                                            ChatItemModel.MessageModel(
                                                peer.uniqueId, 0, 0,
                                                System.currentTimeMillis(), messenger().myUid(),
                                                MessageState.SENT, null, null,
                                                ForwardedFormContent.create(
                                                    (ActorSDKMessenger.groups()
                                                        .get(peer.peerId) as GroupVM).name.get(),
                                                    data, schema, senderId, date, files),
                                                ArrayList(), null,
                                                0, null, null,
                                                null, null, null,
                                                null, false,
                                                false, false, false, 0)
                                            , peer)
                                            .show(childFragmentManager, "ForwardFragment")
                                    }
                                }
                        } else {
                            // Selecting or deselecting from the menu also enters selection mode
                            // and swaps the toolbar to the selection actions.
                            formEntriesPagingAdapter.isInSelectionMode = true

                            selectionMenu.forEach { it.isVisible = true }
                            defaultMenu.forEach { it.isVisible = false }

                            if (formEntriesPagingAdapter.selection.contains(model)) {
                                formEntriesPagingAdapter.selection.remove(model)
                            } else {
                                formEntriesPagingAdapter.selection.add(model)
                            }

                            binding.selectedCount.visible()

                            // Every row is rebound because selection mode changes how each row is
                            // drawn, not only the toggled one.
                            formEntriesPagingAdapter.notifyDataSetChanged()

                            updateSelectedCount()
                        }
                    }
                }
                return true
            }
        }

        return false
    }

    /**
     * The three menus are inflated into one toolbar. The builder's save and duplicate actions have
     * no use on this screen and are hidden.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.search_menu, menu)
        inflater.inflate(R.menu.form_builder, menu)
        inflater.inflate(R.menu.form_builder_multiselect, menu)

        menu.findItem(R.id.formMenuSaveIT).isVisible = false
        menu.findItem(R.id.duplicate).isVisible = false

        // Both lists are cleared before refilling so that recreating the menu does not keep stale
        // MenuItem references.
        selectionMenu.clear()
        selectionMenu.add(menu.findItem(R.id.delete))
        selectionMenu.add(menu.findItem(R.id.select_all))
        selectionMenu.forEach { it.isVisible = false }

        val menuSearchItem = menu.findItem(R.id.search_item)

        defaultMenu.clear()
        defaultMenu.add(menuSearchItem)
        defaultMenu.add(menu.findItem(R.id.filter_senders))
        defaultMenu.forEach { it.isVisible = true }

        // Each keystroke in the search view goes straight to filterByQuery, while submit is
        // consumed without further action.
        val searchView: SearchView = menuSearchItem.actionView as SearchView

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean = true

            override fun onQueryTextChange(newText: String): Boolean {
                viewModel.filterByQuery(newText)
                return true
            }
        })

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Deletion asks for confirmation and then deletes the selected entries by randomId.
        // Afterwards it leaves selection mode the same way canGoBack does.
        if (item.itemId == R.id.delete) {
            if (formEntriesPagingAdapter.selection.isEmpty()) {
                toast(R.string.toast_form_entries_selected_empty)
            } else {
                MaterialAlertDialogBuilder(requireContext())
                    .setMessage(R.string.dialog_are_you_sure)
                    .setPositiveButton(R.string.dialog_yes) { _, _ ->
                        module.deleteMessages(peer, formEntriesPagingAdapter.selection
                            .map { it.randomId }.toLongArray())

                        formEntriesPagingAdapter.isInSelectionMode = false
                        formEntriesPagingAdapter.selection.clear()
                        formEntriesPagingAdapter.notifyDataSetChanged()

                        selectionMenu.forEach { it.isVisible = false }
                        defaultMenu.forEach { it.isVisible = true }

                        binding.selectedCount.gone()
                    }
                    .setNegativeButton(R.string.dialog_no) { _, _ -> }
                    .show()
            }
            return true
        } else if (item.itemId == R.id.select_all) {
            // All entries matching the current filter are fetched off the main thread, including
            // those not yet paged in. If every one is already selected they are all removed,
            // otherwise all are added. For example, with 5 matches and 3 selected, one tap selects
            // all 5 and a second tap clears them.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                val allEntries: List<EntryModel> = viewModel.getAllFilteredEntries()
                if (formEntriesPagingAdapter.selection.containsAll(allEntries)) {
                    formEntriesPagingAdapter.selection.removeAll(allEntries.toSet())
                } else {
                    formEntriesPagingAdapter.selection.addAll(allEntries)
                }

                // Adapter and count updates must run on the main thread, so they are posted back
                // from the IO coroutine.
                launch(Dispatchers.Main) {
                    formEntriesPagingAdapter.notifyDataSetChanged()
                    updateSelectedCount()
                }
            }
            return true
        } else if (item.itemId == R.id.filter_senders) {
            // The sender filter opens the member picker. The result comes back through onPicked.
            pickMember()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The active filter label gets the primary colour and medium font, and the other gets dark
     * grey and light.
     */
    private fun updateFilterTextStyle(filterType: FormFilterType) {
        if (filterType == FormFilterType.ALL) {
            binding.formEntryFilterAllTV.apply {
                setTextColor(ActorStyle.getTextPrimaryColor(context))
                typeface = Fonts.medium()
            }

            binding.formEntryFilterNewTV.apply {
                setTextColor(ActorStyle.getDarkGreyColor(requireContext()))
                typeface = Fonts.light()
            }
        } else {
            binding.formEntryFilterNewTV.apply {
                setTextColor(ActorStyle.getTextPrimaryColor(context))
                typeface = Fonts.medium()
            }

            binding.formEntryFilterAllTV.apply {
                setTextColor(ActorStyle.getDarkGreyColor(requireContext()))
                typeface = Fonts.light()
            }
        }
    }

    /**
     * Also called by the adapter's selection listener, so the count stays in step with taps made
     * in selection mode.
     */
    fun updateSelectedCount() {
        binding.selectedCount.text =
            getString(R.string.selected_count, formEntriesPagingAdapter.selection.size)
    }

    /**
     * While selecting, back only leaves selection mode, clearing the selection and restoring the
     * default menu, and returns false so the screen stays open. Otherwise it returns true.
     */
    override fun canGoBack(): Boolean {
        if (formEntriesPagingAdapter.isInSelectionMode) {
            formEntriesPagingAdapter.isInSelectionMode = false
            formEntriesPagingAdapter.selection.clear()

            formEntriesPagingAdapter.notifyDataSetChanged()

            selectionMenu.forEach { it.isVisible = false }
            defaultMenu.forEach { it.isVisible = true }

            binding.selectedCount.gone()
            return false
        }

        return true
    }

    /**
     * Called by the display list when the conversation changes. The paged data is refreshed only
     * while the fragment is visible.
     */
    override fun onCollectionChanged() {
        if (isVisible) viewModel.refresh()
    }

    private fun subscribeObserverEntryModels() {
        viewModel.entryCount.observe(viewLifecycleOwner) {
            binding.count.text = getString(R.string.count, it)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels a pending submitData when a newer PagingData arrives, so only
            // the latest filter result is shown.
            viewModel.pagingDataFlow.collectLatest {
                formEntriesPagingAdapter.submitData(it)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            formEntriesPagingAdapter.loadStateFlow.collectLatest {
                // The screen has three states. If a refresh finished with zero items, only the
                // empty screen shows. While the source is refreshing, the list and the spinner
                // show. Otherwise only the list shows.
                val noData = it.refresh is LoadState.NotLoading &&
                        formEntriesPagingAdapter.itemCount == 0
                val isLoading = it.source.refresh is LoadState.Loading

                if (noData) {
                    binding.formEntryCollectionRV.gone()
                    binding.entryLoadingPB.gone()
                    binding.entryEmptyScreenLL.visible()
                } else {
                    if (isLoading) {
                        binding.formEntryCollectionRV.visible()
                        binding.entryEmptyScreenLL.gone()
                        binding.entryLoadingPB.visible()
                    } else {
                        binding.formEntryCollectionRV.visible()
                        binding.entryEmptyScreenLL.gone()
                        binding.entryLoadingPB.gone()
                        // The layout animation plays on the first loaded list after view creation
                        // and not on later refreshes.
                        if (needCollectionAnimation) {
                            needCollectionAnimation = false
                            binding.formEntryCollectionRV.scheduleLayoutAnimation()
                        }
                    }
                }
            }
        }
    }

    private fun subscribeObserverNotChangeFilter() {
        // Each emission of the filter signal scrolls the list back to the top.
        viewModel.getNotChangeFilter().observe(viewLifecycleOwner) {
            binding.formEntryCollectionRV.scrollToPosition(0)
        }
    }

    private fun subscribeObserverAllSenderIds() {
        viewModel.allSenderIds.observe(viewLifecycleOwner) {
            userIdListHaveEntryModel.clear()
            userIdListHaveEntryModel.addAll(it)
        }
    }

    private fun pickMember() {
        // The keyboard is hidden first, because the search view may still have focus when the
        // picker opens.
        KeyboardHelper.setImeVisibility(activity?.currentFocus, false)

        PickSenderMemberFragment
            .create(groupVM.id, userIdSelected, userIdListHaveEntryModel)
            .show(childFragmentManager, "PickGroupMembersFragment")
    }

    /**
     * A null result leaves the current sender filter unchanged. A non-null list, even an empty
     * one, is applied and stored for the next picker.
     */
    override fun onPicked(selectedUser: List<Int>?) {
        selectedUser?.let {
            viewModel.filterBySenderId(selectedUser)
            userIdSelected.clear()
            userIdSelected.addAll(selectedUser)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener is removed after the view is gone, so collection changes no longer reach
        // onCollectionChanged.
        displayList?.removeListener(this)
    }

}
