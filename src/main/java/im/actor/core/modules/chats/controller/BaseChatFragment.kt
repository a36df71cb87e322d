/*
 * Hosts one conversation screen: it reads the peer and posting options from the activity intent,
 * builds the message list, input bar, audio, quote, autocomplete, stickers, empty-placeholder and
 * attach child fragments, and routes their callbacks into messenger() send, edit and draft calls.
 * Shared state ties the input bar, quote panel and audio button together: currentQuote,
 * editMessage, hasText and allowLinkPreview. showQuote and hideQuote are the two places that
 * switch the input between normal, reply, edit and caption modes. In-chat search runs through the
 * toolbar search item, a paged ChatSearchAdapter fed by viewModel.searchInPeer, and a bottom bar
 * that steps through matches. onResume binds user or group state to choose between the input bar
 * and an overlay button, and onPause saves the draft that onResume loads back.
 */
package im.actor.core.modules.chats.controller

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import im.actor.core.api.ApiMapValue
import im.actor.core.api.ApiMapValueItem
import im.actor.core.entity.Draft
import im.actor.core.entity.GroupType
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.entity.Sticker
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.FastThumb
import im.actor.core.entity.content.TextContent
import im.actor.core.modules.chats.storage.ChatItemModel.MessageModel
import im.actor.core.modules.chats.view.adapter.ChatSearchAdapter
import im.actor.core.modules.chats.view.adapter.MessagesAdapter
import im.actor.core.modules.chats.view.adapter.MessagesLoadStateAdapter
import im.actor.core.modules.chats.view.viewmodel.BaseChatViewModel
import im.actor.core.modules.file.entity.SendFileResult
import im.actor.core.modules.wallet.util.WalletIntents
import im.actor.core.modules.workgroup.util.WorkgroupIntents
import im.actor.core.network.RpcException
import im.actor.core.viewmodel.GroupVM
import im.actor.runtime.Runtime
import im.actor.sdk.ActorSDK
import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.activity.longpost.LongpostIntents
import im.actor.sdk.controllers.conversation.attach.AttachFragment
import im.actor.sdk.controllers.conversation.inputbar.AudioFragment
import im.actor.sdk.controllers.conversation.inputbar.InputBarCallback
import im.actor.sdk.controllers.conversation.inputbar.InputBarFragment
import im.actor.sdk.controllers.conversation.mentions.AutocompleteCallback
import im.actor.sdk.controllers.conversation.mentions.AutocompleteFragment
import im.actor.sdk.controllers.conversation.placeholder.EmptyChatPlaceholder
import im.actor.sdk.controllers.conversation.quote.Quote
import im.actor.sdk.controllers.conversation.quote.QuoteCallback
import im.actor.sdk.controllers.conversation.quote.QuoteFragment
import im.actor.sdk.controllers.conversation.stickers.StickersFragment
import im.actor.sdk.controllers.conversation.toolbar.ChatToolbarFragment
import im.actor.sdk.controllers.conversation.view.HashTagSpan
import im.actor.sdk.databinding.FragmentChatBinding
import im.actor.sdk.util.ActorSDKMessenger.groups
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ActorSDKMessenger.users
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import im.actor.sdk.view.emoji.keyboard.emoji.EmojiKeyboard
import im.actor.sdk.view.link.LinkPreviewMetadata
import im.actor.sdk.view.link.ResponseListener
import im.actor.sdk.view.link.RichPreview
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

/**
 * Type parameter T is the view model of the embedded message list and F is the local filter type
 * it loads by. Subclasses reach both through viewModel and localLoadFilterModel, which read
 * through messagesDefaultFragment, so neither may be used before onViewCreated assigns it.
 */
abstract class BaseChatFragment<T : BaseChatViewModel<F>, F> :
    BaseViewBindingFragment<FragmentChatBinding>(), InputBarCallback, MessagesFragmentCallback<F>,
    QuoteCallback, AutocompleteCallback,
    MenuProvider, HashTagSpan.HashTagListener, MessagesFragment.DismissSearchListener {

    /**
     * Decoded in onCreate from the "chat_peer" long extra, with 0 passed to Peer.fromUniqueId when
     * the extra is missing.
     */
    lateinit var peer: Peer
        protected set
    /**
     * True only when the launching intent carried "force_guest". In group chats it makes onResume
     * hide the input bar whatever the group's own guest state is.
     */
    private var isForceGuest = false
    /**
     * Either true or null, never false: onCreate maps a false or missing "force_public" extra to
     * null before it is passed to the send calls.
     */
    protected var isForcePublic: Boolean? = null
    /**
     * Null when the "rec_user_id" extra is missing or 0; otherwise it is forwarded with each
     * outgoing message.
     */
    protected var receiverUserId: Int? = null

    /**
     * Message being replied to. Its ref is attached to text, voice, sticker, file and extra-menu
     * sends and saved as the draft rid in onPause; it is cleared after sends or when the quote
     * panel is cancelled.
     */
    private var currentQuote: Quote? = null
    /**
     * Created in onViewCreated only when none exists yet and detached in onDestroyView. Its
     * callbacks show or hide the link preview in the quote panel.
     */
    private var richPreview: RichPreview? = null
    /**
     * Non-null while the input bar is in edit mode. onTextSent then updates this message instead
     * of sending a new one, and onBackPressed or onQuoteCancelled leave edit mode by clearing it.
     */
    private var editMessage: MessageModel? = null
    /**
     * Whether the input text was non-empty at the last afterTyping call; it is passed to the audio
     * fragment with each visibility or enable change.
     */
    private var hasText: Boolean = false
    /**
     * Remembers whether the quote panel was visible when search opened, so hideSearch can bring it
     * back.
     */
    private var wasQuoteVisible: Boolean = false

    /**
     * False while a reply, edit or caption panel is shown, so typing a URL does not replace that
     * panel with a link preview. hideQuote sets it back to true.
     */
    private var allowLinkPreview = true

    /**
     * Null for a top-level chat. When it is set from a non-zero "parent_id" extra, the chat is a
     * thread: no toolbar is added, drafts are keyed by it, and it goes with each send.
     */
    protected var parentId: Long? = null
    /**
     * Passed to MessagesDefaultFragment.create; it stays false unless a subclass sets it before
     * onViewCreated.
     */
    protected var isEducationChild = false

    /**
     * Either created in onViewCreated or, after recreation, found by its container id. It is also
     * the source of viewModel and messagesAdapter.
     */
    internal lateinit var messagesDefaultFragment: MessagesDefaultFragment<T, F>

    /**
     * Assigned in onViewCreated; later code mostly looks the fragment up again through
     * findInputBar.
     */
    private lateinit var inputBarFragment: InputBarFragment
    /**
     * Reads through inputBarFragment, so it throws if used before onViewCreated.
     */
    val emojiKeyboard: EmojiKeyboard
        get() = inputBarFragment.emojiKeyboard

    val messagesAdapter: MessagesAdapter
        get() = messagesDefaultFragment.messagesAdapter

    // an extra without items counts as no extra
    private var extra: ApiMapValue? = null
        get() = if (field?.items?.isEmpty() != false) null else field

    internal val viewModel: T
        get() = messagesDefaultFragment.viewModel

    /**
     * The extra getter reports an empty item list as null, so an existing but empty value is
     * replaced by a new one-item list rather than appended to. The accumulated extra is then
     * attached to text, sticker, voice and file sends.
     */
    protected fun addToExtra(apiMapValueItem: ApiMapValueItem) {
        if (extra == null) {
            extra = ApiMapValue(arrayListOf(apiMapValueItem))
        } else {
            extra!!.items.add(apiMapValueItem)
        }
    }

    protected fun changeLocalLoadFilterModel(newLocalFilterModel: F) {
        // After the view model switches filters, the list rebinds its last message so
        // scroll-to-bottom targets the filtered set.
        messagesDefaultFragment.viewModel.changeLocalLoadFilter(newLocalFilterModel)
        messagesDefaultFragment.bindLastMessageForScrollToBottom()
    }

    protected val localLoadFilterModel: F
        get() = messagesDefaultFragment.viewModel.localLoadFilter

    /**
     * Runs at construction, before any lifecycle callback. The bind calls in onResume are made
     * again on each resume.
     */
    init {
        setUnbindOnPause(true)
        allowLinkPreview = true
    }

    /**
     * Each intent extra uses 0 or false to mean absent, and that is turned into null, so a real id
     * of 0 cannot be passed. Example: "parent_id" 0 gives parentId null (a top-level chat), while
     * 42 gives a thread with parentId 42.
     */
    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        peer = Peer.fromUniqueId(requireActivity().intent.getLongExtra("chat_peer", 0))
        parentId = requireActivity().intent.getLongExtra("parent_id", 0L).let {
            if (it == 0L) null else it
        }
        isForcePublic =
            requireActivity().intent.getBooleanExtra("force_public", false).let {
                if (it) it else null
            }
        receiverUserId =
            requireActivity().intent.getIntExtra("rec_user_id", 0).let {
                if (it == 0) null else it
            }
        isForceGuest = requireActivity().intent.getBooleanExtra("force_guest", false)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentChatBinding {
        return FragmentChatBinding.inflate(inflater, container, false)
    }

    @SuppressLint("CommitTransaction")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Menu callbacks are tied to the view lifecycle, so onCreateMenu runs again for each new
        // view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner)

        binding.overlayText.setOnClickListener { onOverlayPressed() }

        // The overlay and placeholder start hidden; the bindings in onResume decide whether to
        // show them.
        binding.inputOverlay.gone()
        binding.emptyPlaceholder.gone()

        val restored = childFragmentManager.findFragmentById(R.id.sendFragment) != null
        inputBarFragment = if (restored) findInputBar()
        else InputBarFragment.create(peer, isForcePublic, receiverUserId, parentId)
        val audioFragment = AudioFragment()
        val autocompleteFragment = if (restored) findAutocomplete() else AutocompleteFragment.create(peer)
        // The autocomplete gets the message list container as its underlying view.
        autocompleteFragment.setUnderlyingView(binding.messagesFragment)
        val quoteFragment = QuoteFragment()
        val sticksFragment = if (restored) findStickersFragment() else
            StickersFragment.create(peer, parentId, isForcePublic, receiverUserId)

        // A one-shot scroll target: it is read once and removed from the intent, so a later view
        // creation from the same intent does not scroll to it again.
        val targetMessageId =
            requireActivity().intent.getLongExtra("message_id_to_scroll", 0)
                .takeIf { it != 0L }
        targetMessageId?.let{
            requireActivity().intent
                .removeExtra("message_id_to_scroll")
        }
        @Suppress("UNCHECKED_CAST")
        messagesDefaultFragment = if (restored)
            childFragmentManager.findFragmentById(R.id.messagesFragment) as MessagesDefaultFragment<T, F>
        else
            MessagesDefaultFragment.create(
                peer,
                parentId,
                isEducationChild,
                isForceGuest,
                targetMessageId
            )

        // Listeners are set on every call, including after restore. The casts require the input
        // bar and stickers fragments to implement these listener interfaces.
        messagesDefaultFragment.newMessageListener = inputBarFragment as MessagesFragment.NewMessageListener
        messagesDefaultFragment.showStickersListener = sticksFragment as MessagesFragment.ShowStickersListener
        messagesDefaultFragment.hashTagListener = this
        messagesDefaultFragment.dismissSearchListener = this

        // Threads (parentId set) get no chat toolbar, and the tag check keeps a second toolbar
        // from being added after recreation.
        if (parentId == null && childFragmentManager.findFragmentByTag("toolbar") == null) {
            val toolbar = ChatToolbarFragment.create(peer, R.menu.chat_menu)
            childFragmentManager.beginTransaction()
                .add(toolbar, "toolbar")
                .commitAllowingStateLoss()
        }

        // commitNow makes the children findable right away, so the find helpers used by later
        // callbacks can see them.
        if (!restored) childFragmentManager.beginTransaction()
            .add(R.id.messagesFragment, messagesDefaultFragment)
            .add(R.id.sendFragment, inputBarFragment)
            .add(R.id.audioRecordFragment, audioFragment)
            .add(R.id.quoteFragment, quoteFragment)
            .add(R.id.emptyPlaceholder, EmptyChatPlaceholder())
            .add(R.id.autocompleteContainer, autocompleteFragment)
            .add(R.id.stickersSheet, sticksFragment)
            .commitNowAllowingStateLoss()

        // The attach fragment lives in the parent's fragment manager under R.id.overlay and is
        // added only once; findShareFragment reads it from there.
        if (parentFragmentManager.findFragmentById(R.id.overlay) == null) parentFragmentManager.beginTransaction()
            .add(R.id.overlay, AttachFragment.create(peer, parentId, isForcePublic, receiverUserId))
            .commitAllowingStateLoss()

        if (richPreview == null) {
            richPreview = RichPreview(object : ResponseListener {
                override fun onData(metaData: LinkPreviewMetadata) {
                    // The activity check comes first because the callback can arrive after the
                    // fragment is detached, when requireActivity would throw.
                    if (activity != null) {
                        requireActivity().runOnUiThread { showQuote(metaData) }
                    }
                }

                override fun onError(e: Exception) {
                    if (activity != null) {
                        requireActivity().runOnUiThread { hideQuote() }
                    }
                }
            })
        }

        // Called without a query, so it sets up an empty adapter and the search bar click
        // handlers.
        initSearch()
    }

    /**
     * Opens the search action view if it is collapsed and keeps the keyboard down. It then sets
     * the query with submit true, which goes through onQueryTextSubmit and so starts a search for
     * the tag. Blank tags are ignored.
     */
    override fun onHashTagClicked(hashTag: String) {
        if (hashTag.isNotBlank()) {
            if (searchMenuItem?.isActionViewExpanded == false) {
                searchMenuItem?.expandActionView()
                KeyboardHelper.setImeVisibility(searchView, false)
            }
            searchView?.setQuery(hashTag, true)
        }
    }

    /**
     * Replaces searchAdapter with a new one for the given query and attaches it with a load-state
     * footer. Picking a result scrolls the list to that message's rid with a highlight, refreshes
     * the bottom bar and collapses the result list. The four bottom-bar click handlers are set
     * again on each call.
     */
    private fun initSearch(initialQuery: String? = null) {
        searchAdapter =
            ChatSearchAdapter(
                peer,
                initialQuery
            ) { messageItem ->
                messagesDefaultFragment.scrollWithRid(messageItem.rid, true)
                updateSearchBottomBar()
                goneSearchResultList()
            }
        searchAdapter?.let { adapter ->
            binding.chatSearchCollectionRV.apply {
                layoutManager =
                    LinearLayoutManager(
                        requireContext()
                    )
                this.adapter = adapter.withLoadStateFooter(MessagesLoadStateAdapter())
            }
        }
        with(binding) {
            chatSearchResultLL.setOnClickListener { triggerSearchResultList() }
            chatSearchCalendarIV.setOnClickListener { openCalendar() }
            chatSearchUpIV.setOnClickListener { nextSearchItem() }
            chatSearchDownIV.setOnClickListener { previousSearchItem() }
        }
    }

    private fun triggerSearchResultList() {
        // Does nothing when there is no adapter or it holds no loaded items; otherwise it toggles
        // the result list.
        if (searchAdapter?.snapshot()?.isEmpty() != false) {
            return
        }
        if (binding.chatSearchCollectionRV.visibility == View.VISIBLE) {
            goneSearchResultList()
        } else {
            showSearchResultList()
        }
    }

    private fun showSearchResultList() {
        showView(binding.chatSearchCollectionRV)
    }

    private fun goneSearchResultList() {
        goneView(binding.chatSearchCollectionRV)
    }

    private fun openCalendar() {
        // The result list is collapsed first, then the date picker opens at the current time.
        goneSearchResultList()
        messagesDefaultFragment.openDatePicker(Date().time)
    }

    private fun nextSearchItem() {
        // A null item from the adapter means there is no further match, and then nothing changes.
        val current = searchAdapter?.nextItem
        if (current != null) {
            goneSearchResultList()
            messagesDefaultFragment.scrollWithRid(current.rid, true)
            updateSearchBottomBar()
        }
    }

    private fun previousSearchItem() {
        // Same as nextSearchItem, stepping the adapter's cursor the other way.
        val current = searchAdapter?.previousItem
        if (current != null) {
            goneSearchResultList()
            messagesDefaultFragment.scrollWithRid(current.rid, true)
            updateSearchBottomBar()
        }
    }

    /**
     * Down is enabled only past the first match and up only before the last, and disabled buttons
     * are dimmed to 0.2 alpha. Example: totalCount 5 at position 0 disables down, enables up and
     * builds the count string from 1 and 5; position 4 gives the reverse. With no adapter both
     * values are null, the text is empty and all three controls are disabled. A total of 0 shows
     * the R.string.empty text.
     */
    internal fun updateSearchBottomBar() {
        val totalCount = searchAdapter?.totalCount
        val currentItemPosition = searchAdapter?.currentSearchItemPosition
        binding.chatSearchDownIV.isEnabled =
            totalCount != null && totalCount > 0 && currentItemPosition != null && currentItemPosition > 0
        binding.chatSearchUpIV.isEnabled =
            totalCount != null && totalCount > 0 && currentItemPosition != null && currentItemPosition < totalCount - 1
        binding.chatSearchResultLL.isEnabled = totalCount != null && totalCount > 0
        binding.chatSearchUpIV.alpha = if (binding.chatSearchUpIV.isEnabled) 1f else 0.2f
        binding.chatSearchDownIV.alpha = if (binding.chatSearchDownIV.isEnabled) 1f else 0.2f
        binding.chatSearchCountTV.text = when {
            totalCount == null -> ""
            currentItemPosition == null -> ""
            totalCount == 0 -> getString(R.string.empty)
            else -> LayoutUtil.formatNumber(
                getString(
                    R.string.media_viewpager_count,
                    currentItemPosition + 1,
                    totalCount
                )
            )
        }
    }

    /**
     * Set by initSearch and cleared by endSearch.
     */
    internal var searchAdapter: ChatSearchAdapter? = null
    /**
     * Waits for the first finished load of the current search; it is replaced each time
     * onSearchLoadComplete runs.
     */
    internal var searchLoadJob: Job? = null

    /**
     * Runs onComplete once: it waits for the first refresh state that is NotLoading, calls
     * onComplete, then cancels its own coroutine so later load states are ignored. Any earlier
     * waiter is cancelled first, so only the latest search gets the callback. If searchAdapter is
     * null, the coroutine ends without calling onComplete.
     */
    private fun onSearchLoadComplete(onComplete: () -> Unit) {
        searchLoadJob?.cancel()
        searchLoadJob = viewLifecycleOwner.lifecycleScope.launch {
            val scope = this
            searchAdapter?.loadStateFlow
                ?.filter { it.refresh is LoadState.NotLoading }
                ?.collectLatest {
                    onComplete()
                    scope.cancel()
                }
        }
    }

    /**
     * Parent of the coroutine that feeds paging data into the adapter; endSearch cancels it along
     * with the other two search jobs.
     */
    private var searchJob: Job? = null
    /**
     * Shows the progress bar while the adapter's refresh is loading and hides it otherwise.
     */
    private var searchLoadStateJob: Job? = null

    /**
     * Set in onCreateMenu. Hashtag clicks and dismissSearch use it to expand or collapse search.
     */
    internal var searchMenuItem: MenuItem? = null
    private var searchView: SearchView? = null

    /**
     * Resets any search state first, because the menu can be rebuilt while a search is active.
     * Expanding the search item hides every other menu item and shows the search bar. Collapsing
     * makes all items visible again and tears the search down. Only a submitted query starts a
     * search, since text changes return false and do nothing here.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        hideSearch()
        menuInflater.inflate(R.menu.chat_search_menu, menu)
        searchMenuItem = menu.findItem(R.id.search)
        searchView = searchMenuItem!!.actionView as SearchView
        searchMenuItem!!.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // only the search action stays visible while searching
                for (i in 0 until menu.size()) {
                    val other = menu.getItem(i)
                    if (other != item) other.isVisible = false
                }
                showSearch()
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                for (i in 0 until menu.size()) {
                    menu.getItem(i).isVisible = true
                }
                hideSearch()
                return true
            }
        })
        searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // A null query becomes an empty string, which startSearch treats as blank and only
                // resets.
                val trimmed = query?.trim().orEmpty()
                startSearch(trimmed)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }
        })
    }

    /**
     * Cancels all three search coroutines before dropping the adapter, so none of them touches a
     * dropped adapter. The counters are nulled before the bar update, which then shows empty text
     * and disabled buttons.
     */
    private fun endSearch() {
        searchLoadJob?.cancel()
        searchJob?.cancel()
        searchLoadStateJob?.cancel()
        goneSearchResultList()
        searchAdapter?.totalCount = null
        searchAdapter?.currentSearchItemPosition = null
        searchAdapter = null
        binding.chatSearchProgressPB.gone()
        updateSearchBottomBar()
    }

    /**
     * Always resets first, so a blank query leaves search empty rather than showing old results.
     * For a real query it hides the keyboard and builds a fresh adapter through initSearch. It
     * then starts one coroutine for the progress bar and one that feeds viewModel.searchInPeer
     * pages to the adapter.
     */
    private fun startSearch(query: String) {
        endSearch()
        if (query.isBlank()) {
            return
        }
        KeyboardHelper.setImeVisibility(binding.root, false)
        initSearch(query)
        searchLoadStateJob = viewLifecycleOwner.lifecycleScope.launch {
            // The adapter was just assigned by initSearch above, so it is non-null here.
            searchAdapter!!.loadStateFlow.collectLatest { loadStates ->
                if (loadStates.refresh is LoadState.Loading) {
                    binding.chatSearchProgressPB.visible()
                } else {
                    binding.chatSearchProgressPB.gone()
                }
            }
        }
        searchJob = viewLifecycleOwner.lifecycleScope.launch {
            launch {
                // collectLatest cancels a pending submitData when a newer PagingData arrives.
                viewModel.searchInPeer(query).collectLatest { pagingData ->
                    searchAdapter?.submitData(pagingData)
                }
            }
            // After the first page loads, the counter gets the total and the list jumps to the
            // first match.
            onSearchLoadComplete(SearchTotalAction(this@BaseChatFragment, query))
        }
    }

    /**
     * Called when the search item expands. The quote panel's visibility is stored and the panel
     * hidden while searching, and the autocomplete is reset with an empty word.
     */
    internal fun showSearch() {
        endSearch()
        showView(binding.chatSearchResultLL)
        findAutocomplete().onCurrentWordChanged("")
        wasQuoteVisible = binding.quoteFragment.visibility == View.VISIBLE
        goneView(binding.quoteFragment)
    }

    /**
     * Restores the quote panel only if showSearch hid a visible one, then clears the flag.
     */
    internal fun hideSearch() {
        endSearch()
        goneView(binding.chatSearchResultLL)
        if (wasQuoteVisible) {
            showView(binding.quoteFragment)
            wasQuoteVisible = false
        }
    }

    /**
     * Resets search and collapses the action view. If the item was expanded, the collapse listener
     * runs hideSearch a second time, which only repeats the reset.
     */
    private fun dismissSearch() {
        hideSearch()
        searchMenuItem?.collapseActionView()
    }

    override fun onDismissSearch() {
        dismissSearch()
    }

    /**
     * Header operations are delegated to the message list fragment; subclasses may override them.
     */
    protected open fun addHeader(view: View, tag: String?) {
        messagesDefaultFragment.addHeader(view, tag)
    }

    protected open fun getHeaderWithTag(tag: String): View? {
        return messagesDefaultFragment.getHeaderWithTag(tag)
    }

    protected open fun removeHeaderWithTag(tag: String): Boolean {
        return messagesDefaultFragment.removeHeaderWithTag(tag)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Results for SEND_EXTRA_REQ_CODE come from the screens opened by onExtraMessagePressed,
        // and a successful one clears the reply, posted to the quote view. Any other request code
        // is handed to the attach fragment, which onAttachPressed gave this fragment as its
        // target.
        if (requestCode == SEND_EXTRA_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                binding.quoteFragment.post {
                    hideQuote()
                    currentQuote = null
                }
            }
        } else findShareFragment().onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()

        // Marks the conversation open, then restores any saved draft and binds peer state that
        // decides what the input area shows.
        messenger().onConversationOpenWithoutStartLoading(peer)
        // Drafts are stored per peer, or per peer and parentId in a thread. onPause and onDocSent
        // write the same keys.
        val savedDraft: Draft? = if (parentId == null) {
            messenger().loadDraft(peer)
        } else {
            messenger().loadDraft(peer, parentId!!)
        }
        if (savedDraft != null) {
            // A non-blank rid means the draft was saved while replying. The reply is restored in a
            // coroutine on the main dispatcher, while the text is set right away.
            if (!savedDraft.rid.isNullOrBlank()) {
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    // bring back the reply the draft was saved with
                    messagesDefaultFragment.restoreQuote(savedDraft.rid)
                }
            }
            findInputBar().setText(savedDraft.draft, true)
        }

        // Private chats: bots get a start overlay or an automatic /start, and other users get an
        // unblock overlay when they are blocked.
        if (peer.peerType == PeerType.PRIVATE) {
            val vm = users().get(peer.peerId)

            if (vm.isBot) {
                // Reacts to the conversation's empty and loaded flags. An empty, loaded bot chat
                // sends /start itself when the brand has an assistant whose name matches the bot's
                // nick; otherwise it shows the clickable chat_empty_bot overlay in place of the
                // input and audio views. A non-empty chat always shows the input. An empty chat
                // that is still loading changes nothing in the input area. The placeholder is
                // visible only when the chat is empty and loaded.
                bind(messenger().getConversationVM(peer).isEmpty, messenger().getConversationVM(
                    peer
                ).isLoaded) { isEmpty, isEmptyValue, isLoaded, isLoadedValue ->
                    if (isEmpty && isLoaded) {
                        if (Brand.hasAssistant && vm.nick.get() != null && vm.nick.get() == Brand.assistantName) {
                            messenger().sendMessage(peer, "/start")
                            goneView(binding.inputOverlay, false)
                            showView(binding.sendFragment, false)
                            showView(binding.audioRecordFragment, false)
                        } else {
                            binding.overlayText.setText(R.string.chat_empty_bot)
                            binding.overlayText.setTextColor(ActorStyle.getPrimaryColor(requireContext()))
                            binding.overlayText.isClickable = true
                            showView(binding.inputOverlay, false)
                            goneView(binding.sendFragment, false)
                            goneView(binding.audioRecordFragment, false)
                        }
                    } else if (!isEmpty) {
                        goneView(binding.inputOverlay, false)
                        showView(binding.sendFragment, false)
                        showView(binding.audioRecordFragment, false)
                    }
                    if (isEmpty && isLoaded) {
                        showView(binding.emptyPlaceholder, false)
                    } else {
                        hideView(binding.emptyPlaceholder, false)
                    }
                }
                // The placeholder shows the bot's about text, or a default string when it is null
                // or blank.
                bind(vm.about) { t, u ->
                    if (!t.isNullOrBlank()) findEmptyPlaceholder().setText(t)
                    else findEmptyPlaceholder().setText(
                        getString(R.string.chat_empty_bot_about))
                }
            } else {
                // Blocked users replace the input with a clickable overlay, which onOverlayPressed
                // then uses to unblock. val1!! requires the blocked value to be non-null.
                bind(vm.isBlocked) { val1, u ->
                    if (val1!!) {
                        binding.overlayText.setText(R.string.blocked_unblock)
                        binding.overlayText.setTextColor(
                            ActorStyle.getPrimaryColor(requireContext())
                        )
                        binding.overlayText.isClickable = true
                        showView(binding.inputOverlay, false)
                        goneView(binding.sendFragment, false)
                        goneView(binding.audioRecordFragment, false)
                    } else {
                        goneView(binding.inputOverlay, false)
                        showView(binding.sendFragment, false)
                        showView(binding.audioRecordFragment, false)
                    }
                }
            }
        } else if (peer.peerType == PeerType.GROUP) {
            val vm = groups().get(peer.peerId)

            val gType = vm.groupType
            // A group that becomes deleted closes the activity.
            bind(vm.isDeleted) { deleted, _ ->
                if (deleted) {
                    finishActivity()
                }
            }
            // Group types other than GROUP, CHANNEL and WORKGROUP never touch the overlay. Guests
            // see banTV instead of the input, and others see the input only when they can write.
            if (gType != GroupType.GROUP && gType != GroupType.CHANNEL && gType != GroupType.WORKGROUP) {
                bind(vm.isMember(), vm.isCanWriteMessage, vm.isGuest) { _,
                                                                        _,
                                                                        isCanWrite,
                                                                        _,
                                                                        isGuest,
                                                                        _ ->
                    if (isGuest || isForceGuest) {
                        binding.audioRecordFragment.gone()
                        binding.sendFragment.gone()
                        binding.banTV.visible()
                    } else {
                        binding.banTV.gone()
                        // Inside this else branch isGuest and isForceGuest are already false, so
                        // only isCanWrite decides here.
                        if (isCanWrite && !isGuest && !isForceGuest) {
                            showView(binding.sendFragment, false)
                            showView(binding.audioRecordFragment, false)
                        } else {
                            goneView(binding.sendFragment, false)
                            goneView(binding.audioRecordFragment, false)
                        }
                    }
                }
            } else {

                // For GROUP, CHANNEL and WORKGROUP the overlay doubles as a mute, join or status
                // button. Writers get the input. Members who cannot write get a mute or unmute
                // label; a plain GROUP keeps the overlay hidden while the other types show it.
                // Non-members who can join see a Join overlay only in a channel. Anyone else sees
                // a deleted or not-member message with the overlay disabled.
                bind(
                    vm.isMember(),
                    vm.isCanWriteMessage,
                    vm.isGuest
                ) { isMember, _, isCanWrite, _, isGuest, _ ->
                    if (isGuest || isForceGuest) {
                        binding.audioRecordFragment.gone()
                        binding.sendFragment.gone()
                        binding.banTV.visible()
                    } else {
                        if (isCanWrite) {
                            goneView(binding.inputOverlay, false)
                            showView(binding.sendFragment, false)
                            showView(binding.audioRecordFragment, false)
                        } else {
                            if (isMember) {
                                if (messenger().isNotificationsEnabled(peer)) {
                                    binding.overlayText.text =
                                        getString(R.string.chat_mute)
                                } else {
                                    binding.overlayText.text =
                                        getString(R.string.chat_unmute)
                                }
                                binding.overlayText.setTextColor(
                                    ActorStyle.getPrimaryColor(requireContext())
                                )
                                binding.overlayText.isClickable = true
                                binding.overlayText.isEnabled = true
                                if (gType == GroupType.GROUP) {
                                    goneView(binding.inputOverlay, false)
                                } else {
                                    showView(binding.inputOverlay, false)
                                }
                                goneView(binding.sendFragment, false)
                                goneView(binding.audioRecordFragment, false)
                            } else {
                                // For a joinable GROUP or WORKGROUP, nothing in this branch
                                // changes the views.
                                if (vm.isCanJoin.get()) {
                                    if (vm.groupType == GroupType.CHANNEL) {
                                        binding.overlayText.text =
                                            getString(R.string.join)
                                        binding.overlayText.setTextColor(
                                            ActorStyle.getPrimaryColor(requireContext())
                                        )
                                        binding.overlayText.isClickable = true
                                        binding.overlayText.isEnabled = true
                                        showView(binding.inputOverlay, false)
                                        goneView(binding.sendFragment, false)
                                        goneView(binding.audioRecordFragment, false)
                                    }
                                } else {
                                    if (vm.isDeleted.get()) {
                                        binding.overlayText.text = getString(
                                            R.string.group_deleted,
                                            LayoutUtil.formatGroupType(
                                                requireContext(),
                                                vm.groupType
                                            )
                                        )
                                        binding.overlayText.setTextColor(
                                            ActorStyle.getPrimaryColor(
                                                requireContext()
                                            )
                                        )
                                        binding.overlayText.isClickable = false
                                        binding.overlayText.isEnabled = false
                                        showView(binding.inputOverlay, false)
                                        goneView(binding.sendFragment, false)
                                        goneView(binding.audioRecordFragment, false)
                                    } else {
                                        binding.overlayText.text = getString(
                                            R.string.chat_not_member,
                                            LayoutUtil.formatGroupType(
                                                requireContext(),
                                                vm.groupType
                                            )
                                        )
                                        binding.overlayText.setTextColor(
                                            ActorStyle.getPrimaryColor(
                                                requireContext()
                                            )
                                        )
                                        binding.overlayText.isClickable = false
                                        binding.overlayText.isEnabled = false
                                        showView(binding.inputOverlay, false)
                                        goneView(binding.sendFragment, false)
                                        goneView(binding.audioRecordFragment, false)
                                    }
                                }
                            }
                        }
                    }
                    // banTV is hidden for everyone who is not a guest, including the paths above
                    // that did not touch it.
                    if (!isGuest && !isForceGuest) {
                        binding.banTV.gone()
                    }
                }
                // Voice recording follows write and file rights. Write rights without file rights
                // force audio off, and write rights with file rights re-enable it for non-guests.
                // Without write rights this binding changes nothing.
                bind(
                    vm.isCanWriteMessage,
                    vm.isCanSendFile
                ) { canWrite, _, canSendFile, _ ->
                    if (canWrite && !canSendFile) {
                        findAudioFragment().forceAudioDisabled(true, hasText)
                    } else if (canWrite) {
                        if (canSendFile && !vm.isGuest.get() && !isForceGuest) {
                            findAudioFragment().forceAudioDisabled(false, hasText)
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts on the same cases onResume labels the overlay for. A bot gets /start, a blocked user is
     * unblocked, and a group member toggles notifications with the label flipped to match. A
     * non-member who may join sends a join request, and a USER_IS_BANNED tag in the answer shows a
     * toast.
     */
    private fun onOverlayPressed() {
        if (peer.peerType == PeerType.PRIVATE) {
            val vm = users().get(peer.peerId)

            if (vm.isBot) {
                messenger().sendMessage(peer, "/start")
            } else {
                if (vm.isBlocked.get()) {
                    execute(messenger().unblockUser(vm.id))
                }
            }
        } else if (peer.peerType == PeerType.GROUP) {
            val vm = groups().get(peer.peerId)

            if (vm.isMember().get()) {
                if (messenger().isNotificationsEnabled(peer)) {
                    messenger().changeNotificationsEnabled(peer, false)
                    binding.overlayText.text = getString(R.string.chat_unmute)
                } else {
                    messenger().changeNotificationsEnabled(peer, true)
                    binding.overlayText.text = getString(R.string.chat_mute)
                }
            } else {
                if (vm.isCanJoin.get()) {
                    messenger().joinGroup(vm.id).after { aVoid, throwable ->
                        if (throwable != null &&
                            (throwable as RpcException).tag == "USER_IS_BANNED"
                        ) {
                            toast(R.string.toast_you_are_banned)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when something consumed the press, checked in a fixed order: attach sheet,
     * input bar, stickers sheet, then edit mode. Leaving edit mode empties the input, clears
     * caption mode and hides the quote panel without touching currentQuote.
     */
    fun onBackPressed(): Boolean {
        if (findShareFragment().onBackPressed()) {
            return true
        }
        if (findInputBar().onBackPressed()) {
            return true
        }
        if (findStickersFragment().onBackPressed()) {
            return true
        }
        if (editMessage != null) {
            editMessage = null
            val inputBarFragment = findInputBar()
            inputBarFragment.setText("")
            inputBarFragment.setInEditMode(false)
            inputBarFragment.setIsCaption(false)
            hideQuote()
            return true
        }
        return false
    }

    override fun onTyping() {
        messenger().onTyping(peer)
    }

    /**
     * Runs after each text change. It records whether text is present and, while previews are
     * allowed, asks richPreview about the first web URL in the trimmed text; the answer comes back
     * through the listener built in onViewCreated. Text without a URL hides the panel. The audio
     * button is shown only for empty text.
     */
    override fun afterTyping(text: String) {
        if (text.isNotEmpty()) {
            hasText = true
        } else {
            hasText = false
        }
        if (allowLinkPreview) {
            val matcher = Patterns.WEB_URL.matcher(text.trim())
            if (matcher.find()) {
                try {
                    // guessUrl normalises the match, for example by adding a scheme when it has
                    // none. Any exception from guessing or fetching is recorded to Crashlytics and
                    // typing goes on.
                    var url = URLUtil.guessUrl(matcher.group())
                    url = url.trim()

                    // Dont show prev for invite links
                    if (url.startsWith("https://messenger.example/join/")) {
                        // Returning here also skips the audio button update at the end of this
                        // method.
                        hideQuote()
                        return
                    }

                    richPreview?.getPreview(url)
                } catch (ex: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(ex)
                }
            } else {
                hideQuote()
            }
        }
        if (!hasText) findAudioFragment().show(hasText) else findAudioFragment().gone(
            hasText
        )
    }

    override fun onAutoCompleteWordChanged(word: String) {
        findAutocomplete().onCurrentWordChanged(word)
    }

    /**
     * Sends new text, or applies an edit when editMessage is set. New text is trimmed and split by
     * sliceText. Part i is posted to the main thread after i * 20 ms, and currentQuote is cleared
     * after size * 30 ms. Since (n - 1) * 20 stays below n * 30 for any n of at least 1, every
     * part still sees the quote. Example: 3 parts go out at 0, 20 and 40 ms, and the quote is
     * cleared at 90 ms. Blank input sends nothing.
     */
    override fun onTextSent(originalText: String) {
        AnalyticsEvents.Chat.messageSent(peer, "text")
        val text = originalText.trim()
        if (editMessage == null) {
            if (text.isNotEmpty()) {
                val remainingText = sliceText(text)
                remainingText.forEachIndexed { index, slice ->
                    Runtime.postDelayedToMainThread(Runnable {
                        if (currentQuote != null) {
                            messenger().sendMessage(
                                peer,
                                slice,
                                null,
                                null,
                                true,
                                currentQuote!!.ref,
                                parentId,
                                extra,
                                isForcePublic,
                                receiverUserId
                            )
                            // Hides the panel on each quoted part but keeps currentQuote until the
                            // delayed clear below, so later parts still carry the reply.
                            hideQuote()
                        } else {
                            messenger().sendMessage(
                                peer,
                                slice,
                                null,
                                null,
                                true,
                                null,
                                parentId,
                                extra,
                                isForcePublic,
                                receiverUserId
                            )
                        }
                    }, index * 20L)
                }
                Runtime.postDelayedToMainThread(Runnable {
                    if (currentQuote != null) {
                        currentQuote = null
                    }
                }, remainingText.size * 30L)
                val inputBarFragment = findInputBar()
                inputBarFragment.setText("")
                inputBarFragment.setInEditMode(false)
                inputBarFragment.setIsCaption(false)
            }
        } else {
            // Caption edit: an update is sent only when the caption really changes, including
            // adding one where there was none. Edit mode is left either way. Errors are shown as
            // long toasts chosen by the RpcException tag.
            if (editMessage!!.content is DocumentContent) {
                val caption = editMessage!!.content as DocumentContent
                if ((caption.caption == null && text.isNotBlank()) || (caption.caption != null && caption
                        .caption.text != text)
                ) {
                    messenger().updateDocumentMessage(
                        peer,
                        text,
                        editMessage!!.rid,
                        editMessage!!.toShareModel(),
                        null
                    ).failure { e: Exception ->
                        if (activity != null) {
                            toastLong(
                                when ((e as RpcException).tag) {
                                    "NOT_LAST_MESSAGE" -> {
                                        getString(R.string.edit_message_error_not_last)
                                    }
                                    "NOT_IN_TIME_WINDOW" -> {
                                        getString(R.string.edit_message_error_slowpoke)
                                    }
                                    else -> {
                                        e.message
                                    }
                                }!!
                            )
                        }
                    }
                }
                editMessage = null
                hideQuote()
                val inputBarFragment = findInputBar()
                inputBarFragment.setText("")
                inputBarFragment.setInEditMode(false)
                inputBarFragment.setIsCaption(false)
            } else if (editMessage!!.content is TextContent && text.isNotEmpty()) {
                if ((editMessage!!.content as TextContent).text != text) {
                    messenger().updateMessage(peer, text, editMessage!!.rid).failure { e: Exception ->
                            if (activity != null) {
                                toastLong(
                                    when ((e as RpcException).tag) {
                                        "NOT_LAST_MESSAGE" -> {
                                            getString(R.string.edit_message_error_not_last)
                                        }
                                        "NOT_IN_TIME_WINDOW" -> {
                                            getString(R.string.edit_message_error_slowpoke)
                                        }
                                        else -> {
                                            e.message
                                        }
                                    }!!
                                )
                            }
                        }
                }
                editMessage = null
                hideQuote()
                val inputBarFragment = findInputBar()
                inputBarFragment.setText("")
                inputBarFragment.setInEditMode(false)
                inputBarFragment.setIsCaption(false)
            }
        }
    }

    // splits text into message-sized parts, cutting at the last line break or space near the end of each part
    private fun sliceText(rawRemainingText: String): ArrayList<String> {
        val arr = ArrayList<String>()

        var remainingText = rawRemainingText

        while (remainingText.isNotEmpty()) {
            if (remainingText.length <= MAX_TEXT_MESSAGE_LENGTH) {
                arr.add(remainingText)
                remainingText = ""
            } else {
                // The separator is searched only in the LIMIT_TO_FIND_SEPARATOR characters before
                // the limit, which are positions 3584 to 4095 of the remaining text.
                val lookupArea =
                    remainingText.substring(MAX_TEXT_MESSAGE_LENGTH - LIMIT_TO_FIND_SEPARATOR, MAX_TEXT_MESSAGE_LENGTH)
                // A newline is preferred over a space. With neither, 0 marks "none", so a
                // separator at the very first position of the window is also treated as none.
                val separator = lookupArea.lastIndexOf("\n").run {
                    this
                        .takeIf { it != -1 } ?: lookupArea.lastIndexOf(" ")
                        .takeIf { it != -1 } ?: 0
                }
                // The cut falls on the separator, which then starts the next part. Example: 5000
                // characters with a newline at 4000 (window index 416) give parts of 4000 and 1000
                // characters. 10000 characters with no break give 4096, 4096 and 1808.
                val spltIndex =
                    if (separator == 0) MAX_TEXT_MESSAGE_LENGTH else separator + (MAX_TEXT_MESSAGE_LENGTH - LIMIT_TO_FIND_SEPARATOR)
                val part = remainingText.substring(0, spltIndex)
                arr.add(part)
                remainingText = remainingText.substring(spltIndex)
            }
        }
        return arr
    }
    /**
     * The reply is cleared only after a successful send. A size error shows the maximum-size
     * message and keeps the quote.
     */
    override fun onAudioSent(duration: Int, descriptor: String, waveForm: ByteArray?) {
        val result = messenger().sendVoice(
            peer, duration, waveForm, descriptor,
            parentId, isForcePublic, extra, receiverUserId, currentQuote?.ref
        )
        if (result.isSuccess) {
            binding.quoteFragment.post {
                hideQuote()
                currentQuote = null
            }
        } else if (result.errorCode == SendFileResult.FILE_SIZE_ERROR) {
            toast(LayoutUtil.getMaxFileSizeLimitError(requireContext()))
        }
    }

    /**
     * After a document send the quote is cleared and the draft is saved again with no reply rid
     * and the current input text, so a later resume does not restore the old reply.
     */
    override fun onDocSent() {
        binding.quoteFragment.post {
            hideQuote()
            currentQuote = null
            messenger().saveDraft(
                null,
                peer,
                findInputBar().text,
                parentId?.toString()
            )
        }
    }

    /**
     * Sticker sends always clear the reply afterwards, without checking a result.
     */
    override fun onStickerSent(sticker: Sticker) {
        AnalyticsEvents.Chat.messageSent(peer, "sticker")

        messenger().sendSticker(
            peer,
            sticker,
            parentId,
            extra,
            isForcePublic,
            receiverUserId,
            currentQuote?.ref
        )
        binding.quoteFragment.post {
            hideQuote()
            currentQuote = null
        }
    }

    /**
     * The attach sheet gets this fragment as its target with request code 10, so its results
     * arrive in onActivityResult and are passed back to it. The sheet opens 200 ms later with the
     * current reply ref.
     */
    override fun onAttachPressed() {
        findInputBar().clearFocus()
        val fragment = findShareFragment()
        fragment.setTargetFragment(this@BaseChatFragment, 10)
        binding.quoteFragment.postDelayed({
            fragment.show(currentQuote?.ref)
        }, 200)
    }

    /**
     * Shows a bottom sheet whose positions map by add order. Positions 0 (longpost) and 1
     * (voucher) always appear; 2 to 4 (task, transaction, time track) appear only in workgroups.
     * Each choice starts its screen with SEND_EXTRA_REQ_CODE and the current reply ref, so
     * onActivityResult can clear the reply after a send.
     */
    override fun onExtraMessagePressed() {
        findInputBar().clearFocus()
        binding.quoteFragment.postDelayed({
            ContextMenu(
                context,
                ActorStyle.getPrimaryColor(context)
            ).apply {
                addItem(R.string.longpost, R.drawable.ic_longpost)
                addItem(R.string.wallet_voucher, R.drawable.ic_voucher)
                if (peer.peerType == PeerType.GROUP) {
                    if ((
                                groups().get(peer.peerId) as GroupVM
                                ).groupType == GroupType.WORKGROUP) {
                        addItem(R.string.wg_task, R.drawable.ic_task)
                        addItem(R.string.wg_trans, R.drawable.ic_transaction)
                        addItem(R.string.wg_time_track, R.drawable.ic_clock)
                    }
                }
                showBottomSheet { _: View?, _: View?, i: Int, _: Long ->
                    this.btmSheetDlg.dismiss()

                    when (i) {
                        0 -> startActivityForResult(
                            LongpostIntents.editLongpost(
                                requireActivity() as Activity,
                                peer = peer,
                                isForcePublic = isForcePublic,
                                receiverUserId = receiverUserId,
                                parentId = parentId,
                                editedLongpostRid = null,
                                reply = currentQuote?.ref
                            ),
                            SEND_EXTRA_REQ_CODE
                        )
                        1 -> startActivityForResult(
                            WalletIntents.openCreateVoucher(
                                requireActivity() as Activity,
                                false,
                                peer,
                                isForcePublic,
                                receiverUserId,
                                parentId,
                                currentQuote?.ref
                            ),
                            SEND_EXTRA_REQ_CODE
                        )
                        2 -> startActivityForResult(
                            WorkgroupIntents.newTask(
                                requireActivity() as Activity,
                                currentQuote?.ref
                            ),
                            SEND_EXTRA_REQ_CODE
                        )
                        3 -> startActivityForResult(
                            WorkgroupIntents.newTransaction(
                                requireActivity() as Activity,
                                currentQuote?.ref
                            ),
                            SEND_EXTRA_REQ_CODE
                        )
                        4 -> startActivityForResult(
                            WorkgroupIntents.newTimeTrack(
                                requireActivity() as Activity,
                                currentQuote?.ref
                            ),
                            SEND_EXTRA_REQ_CODE
                        )
                    }
                }
            }
        }, 200)
    }

    /**
     * In groups without file rights the file is refused with a toast before anything is sent. A
     * size error from sendUri shows the maximum-size message; the reply is kept in both cases.
     */
    override fun onUriSent(uri: Uri) {
        if (peer.peerType == PeerType.GROUP) {
            val vm = groups()
                .get(
                    peer.peerId
                )
            if (!vm.isCanSendFile.get()) {
                toast(R.string.toast_share_file_error)
                return
            }
        }
        val res = messenger().sendUri(
            peer, uri, ActorSDK.sharedActor().appName,
            parentId, isForcePublic, extra, receiverUserId, currentQuote?.ref
        )
        if (!res.isSuccess && res.errorCode == SendFileResult.FILE_SIZE_ERROR) {
            toast(LayoutUtil.getMaxFileSizeLimitError(requireContext()))
        }
    }

    override fun onAvatarClick(uid: Int) {
        ActorSDKLauncher.startProfileActivity(activity, uid)
    }

    /**
     * A long press on an avatar appends a mention of that user to the input.
     */
    override fun onAvatarLongClick(uid: Int) {
        insertMention(uid)
    }

    override fun onMentionPicked(mention: String) {
        findInputBar().replaceCurrentWord(mention)
    }

    /**
     * Commands are sent at once as "/" plus the command, then the input and autocomplete are
     * reset. The current reply is not attached.
     */
    override fun onCommandPicked(command: String) {
        messenger().sendMessage(
            peer,
            "/$command",
            null,
            null,
            true,
            null,
            parentId,
            extra,
            isForcePublic,
            receiverUserId
        )
        findInputBar().setText("")
        findAutocomplete().onCurrentWordChanged("")
    }

    private fun insertMention(uid: Int) {
        val vm = users().get(uid)

        val name = vm.completeName.get()
        val nick = vm.nick.get()
        var text = findInputBar().text
        if (text.isNotEmpty() && !text.endsWith(" ")) {
            text += " "
        }
        var res: String
        res = name
        if (nick != null) {
            res = "@$nick"
        }
        if (text.isEmpty()) {
            res += ": "
        } else {
            res += " "
        }
        findInputBar().setText(text + res)
        findInputBar().requestFocus()
    }

    /**
     * Enters edit mode for a text message. The input gets the text, and the quote panel shows it
     * as an edit, neither reply nor caption, which disables audio and attach and sets the length
     * limit. The keyboard then opens.
     */
    override fun onMessageEdit(message: MessageModel, text: String) {
        editMessage = message
        val inputBarFragment = findInputBar()
        inputBarFragment.setText(text, true)
        inputBarFragment.setInEditMode(true)
        showQuote(text, null, false, false, null)
        KeyboardHelper.setImeVisibility(
            findInputBar().messageEditText,
            true
        )
    }

    /**
     * Longposts are edited in their own screen, started without a result, so this fragment's edit
     * state stays as it is.
     */
    override fun onLongpostEdit(rid: Long) {
        startActivity(
            LongpostIntents.editLongpost(
                requireActivity() as Activity,
                peer = peer,
                editedLongpostRid = rid,
                isForcePublic = null,
                receiverUserId = null,
                parentId = parentId,
                reply = null
            )
        )
    }

    /**
     * Like onMessageEdit, but the panel is flagged as a caption, which switches the input to the
     * caption hint.
     */
    override fun onCaptionEdit(
        message: MessageModel,
        text: String
    ) {
        editMessage = message
        val inputBarFragment = findInputBar()
        inputBarFragment.setText(text, true)
        inputBarFragment.setInEditMode(true)
        showQuote(text, null, false, true, null)
        KeyboardHelper.setImeVisibility(
            findInputBar().messageEditText,
            true
        )
    }

    /**
     * A null quote is ignored. Unlike edits, a reply keeps audio and attach enabled, and
     * currentQuote is set so the following sends carry its ref.
     */
    override fun onMessageQuote(
        quote: Quote?, senderName: String,
        fastThumb: FastThumb?, openKeyboard: Boolean
    ) {
        quote?.let {
            showQuote(it.text, senderName, true, false, fastThumb)
            currentQuote = quote
            if (openKeyboard) {
                KeyboardHelper.setImeVisibility(
                    findInputBar().messageEditText,
                    true
                )
            }
        }
    }

    override fun onScrollToMessage(message: MessageModel, showBlick: Boolean) {
        // showBlick is passed on to scrollWithRid as its highlight flag.
        messagesDefaultFragment.scrollWithRid(message.rid, showBlick)
    }

    /**
     * Cancelling the panel also cancels an edit in progress, clears the reply and hides the
     * keyboard.
     */
    override fun onQuoteCancelled() {
        if (editMessage != null) {
            editMessage = null
            val inputBarFragment = findInputBar()
            inputBarFragment.setText("")
            inputBarFragment.setInEditMode(false)
            inputBarFragment.setIsCaption(false)
        }
        currentQuote = null
        hideQuote()
        KeyboardHelper.setImeVisibility(
            findInputBar().messageEditText,
            false
        )
    }

    /**
     * Saves the draft with the reply's rid as a string, which onResume uses to restore the reply.
     * With no reply the rid is null.
     */
    @SuppressLint("CheckResult")
    override fun onPause() {
        super.onPause()
        messenger().onConversationClosed(peer)

        val draftRid = currentQuote?.ref?.rid?.toString()
        messenger().saveDraft(
            draftRid,
            peer,
            findInputBar().text,
            parentId?.toString()
        )
    }

    /**
     * Detaches the preview helper. A channel with a short name that the user is not a member of
     * also has its history actor reset when the view goes.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        richPreview?.detach()

        if (peer.peerType == PeerType.GROUP) {
            val vm = groups().get(peer.peerId)

            if (vm.groupType == GroupType.CHANNEL && vm.shortName.get() != null && !vm.isMember().get()) {
                messenger().moduleContext.messagesModule.getHistoryActor(
                    peer
                ).reset()
            }
        }
    }

    /**
     * The find helpers cast whatever sits in a container, so they work only after onViewCreated
     * has committed the children.
     */
    private fun findInputBar(): InputBarFragment {
        return childFragmentManager.findFragmentById(R.id.sendFragment) as InputBarFragment
    }

    private fun findAudioFragment(): AudioFragment {
        return childFragmentManager.findFragmentById(R.id.audioRecordFragment) as AudioFragment
    }

    private fun findQuoteFragment(): QuoteFragment {
        return childFragmentManager.findFragmentById(R.id.quoteFragment) as QuoteFragment
    }

    /**
     * The attach fragment is in the parent fragment manager, unlike the other children.
     */
    private fun findShareFragment(): AttachFragment {
        return parentFragmentManager.findFragmentById(R.id.overlay) as AttachFragment
    }

    private fun findEmptyPlaceholder(): EmptyChatPlaceholder {
        return childFragmentManager.findFragmentById(R.id.emptyPlaceholder) as EmptyChatPlaceholder
    }

    private fun findAutocomplete(): AutocompleteFragment {
        return childFragmentManager.findFragmentById(R.id.autocompleteContainer) as AutocompleteFragment
    }

    private fun findStickersFragment(): StickersFragment {
        return childFragmentManager.findFragmentById(R.id.stickersSheet) as StickersFragment
    }

    /**
     * Returns the input area to normal mode: previews are allowed again, the panel is hidden,
     * audio and attach are enabled, and the hint and a text limit of 0 are restored. It does not
     * clear currentQuote or editMessage; callers do that when needed.
     */
    private fun hideQuote() {
        allowLinkPreview = true
        goneView(binding.quoteFragment)
        findInputBar().setDisableOnEmptyText(true)
        findAudioFragment().setAudioEnabled(true)
        findAudioFragment().setDisableOnEmptyText(true, hasText)
        findInputBar().setAudioEnabled(true)
        findInputBar().setAttachEnabled(true)
        findInputBar().setHint(findInputBar().resources.getString(R.string.chat_message_hint))
        findInputBar().setTextMessageLimit(0)
    }

    /**
     * Shows a fetched link preview only if the input still contains that URL and previews are
     * still allowed, because the answer can arrive after the text changed or a reply was opened.
     * Metadata with neither title nor description is dropped.
     */
    private fun showQuote(metaData: LinkPreviewMetadata) {
        if (!metaData.url.isNullOrEmpty()) {
            val inputBar = findInputBar()
            if (inputBar.text.contains(metaData.url) && allowLinkPreview) {
                if (metaData.description.isNullOrBlank() && metaData.title.isNullOrBlank()) {
                    return
                }
                showView(binding.quoteFragment)
                findQuoteFragment().setContent(metaData)
                inputBar.setHint(resources.getString(R.string.chat_message_hint))
            }
        }
    }

    /**
     * Switches the input into reply, caption or edit mode, and turns previews off so a link in the
     * text cannot replace this panel. Only replies keep audio, attach and the disable-on-empty
     * rule. Edits and captions get MAX_TEXT_MESSAGE_LENGTH as the input limit, while replies get
     * 0, the same value hideQuote sets.
     */
    private fun showQuote(
        text: String,
        senderName: String?,
        isQuote: Boolean,
        isCaption: Boolean,
        fastThumb: FastThumb?
    ) {
        val isEditMessage = !isQuote && !isCaption
        allowLinkPreview = false
        showView(binding.quoteFragment)
        findQuoteFragment().setContent(text, senderName, fastThumb, isQuote)
        findInputBar().setIsCaption(isCaption)
        findInputBar().setDisableOnEmptyText(isQuote)
        findAudioFragment().setAudioEnabled(isQuote)
        findAudioFragment().setDisableOnEmptyText(isQuote, hasText)
        findInputBar().setAudioEnabled(isQuote)
        findInputBar().setAttachEnabled(isQuote)
        if (isCaption) {
            findInputBar().setHint(resources.getString(R.string.chat_caption_hint))
        } else {
            findInputBar().setHint(resources.getString(R.string.chat_message_hint))
        }
        if (isEditMessage) {
            findInputBar().setTextMessageLimit(MAX_TEXT_MESSAGE_LENGTH)
        } else if (isCaption) {
            findInputBar().setTextMessageLimit(MAX_TEXT_MESSAGE_LENGTH)
        } else {
            findInputBar().setTextMessageLimit(0)
        }
    }

    /**
     * Returns false, so menu selections are left to other handlers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return false
    }

    /**
     * Text and focus changes need no handling here; afterTyping does the work for each change.
     */
    override fun onTextChanged(text: String) {}

    override fun onTextFocusChanged(hasFocus: Boolean) {}

    /**
     * MAX_TEXT_MESSAGE_LENGTH bounds each sent part and the edit input. LIMIT_TO_FIND_SEPARATOR is
     * the window before that limit searched for a break. SEND_EXTRA_REQ_CODE marks results from
     * the extra-menu screens.
     */
    companion object {
        private const val LIMIT_TO_FIND_SEPARATOR = 512
        private const val MAX_TEXT_MESSAGE_LENGTH = 4096
        private const val SEND_EXTRA_REQ_CODE = 1988
    }
}
