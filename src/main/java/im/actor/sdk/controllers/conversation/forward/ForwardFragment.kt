/*
 * Shows a bottom sheet where the user picks one or more chats and then sends the held messages to
 * each of them. Candidate chats come from one of three display lists: the top-level forward list,
 * a network-scoped list while a network is open, or the search list while the query is non-blank.
 * Any change in those lists calls initDialogs, which filters peers by group type and permissions
 * and passes them to ForwardAdapter. Selections are kept in selectedPeers, with a per-network copy
 * in selectedNetworks, and the counter and send button follow their size. The companion factories
 * must set messagesToForward and sourcePeer before the fragment is attached.
 */
package im.actor.sdk.controllers.conversation.forward

import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.core.util.containsKey
import im.actor.core.entity.Dialog
import im.actor.core.entity.GroupType
import im.actor.core.entity.Message
import im.actor.core.entity.MessageQuote
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.entity.SearchEntity
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.ForwardedFormContent
import im.actor.core.entity.content.PhotoContent
import im.actor.core.entity.content.VideoContent
import im.actor.core.entity.content.VoiceContent
import im.actor.core.entity.content.VoucherContent
import im.actor.core.entity.content.internal.ContentRemoteContainer
import im.actor.core.modules.chats.controller.BaseChatFragment
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.utils.GalleryScannerActor
import im.actor.runtime.collections.SparseArray
import im.actor.runtime.generic.mvvm.BindedDisplayList
import im.actor.runtime.generic.mvvm.DisplayList
import im.actor.sdk.databinding.FragmentForwardBinding
import im.actor.sdk.util.ActorSDKMessenger.groups
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ActorSDKMessenger.myUid
import im.actor.sdk.util.ActorSDKMessenger.users
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.util.ViewUtils
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import im.actor.sdk.view.FullBottomSheetFragment

/**
 * Registered as a listener on both display lists, so every list update comes back through
 * onCollectionChanged and rebuilds the grid.
 */
class ForwardFragment : FullBottomSheetFragment<FragmentForwardBinding>(), DisplayList.Listener {

    /**
     * Assigned in setUpRecyclerView; the query setter and initDialogs both use it, so neither may
     * run before that call.
     */
    private lateinit var forwardAdapter: ForwardAdapter

    /**
     * Swapped between the top-level list and a network list whenever networkId changes, and this
     * fragment's listener moves with it.
     */
    private var displayList: BindedDisplayList<Dialog>? = null
    /**
     * Read only while the query is non-blank; its results replace the dialog list in initDialogs.
     */
    private var searchDisplayList: BindedDisplayList<SearchEntity>? = null

    /**
     * Holds every selected peer across the top level and all networks; only this list decides who
     * receives the messages.
     */
    private var selectedPeers: ArrayList<Peer> = arrayListOf()
    /**
     * Maps a network id to the peers selected while that network was open; it feeds the adapter's
     * per-network count and keeps those peers listed inside the network.
     */
    private val selectedNetworks = SparseArray<ArrayList<Peer>>()

    /**
     * True when any held message is a DocumentContent; it excludes groups without file rights and
     * exposes the caption option.
     */
    private var hasFile: Boolean = false
    private var sourcePeer: Peer? = null
    /**
     * Set only through onSettingChanged, and used only by the plain-content branch of
     * forwardMessages.
     */
    private var sendAsCopy = false
    private var removeCaption = false
    private var isForwardingForm = false
    private var isForwardingVoucher = false
    /**
     * 0 means the top level. The setter reacts only to a real change, so going from 0 to 7 calls
     * onNetworkSelected, while setting 7 again does nothing.
     */
    private var networkId: Int = 0
        set(value) {
            if (field != value) {
                field = value
                if (field == 0) {
                    onNetworkCancelled()
                } else {
                    onNetworkSelected()
                }
            }
        }

    /**
     * Not stored in arguments, so only the factories can fill it.
     */
    private var messagesToForward = listOf<ChatItemModel.MessageModel>()

    /**
     * A non-blank value starts a search on the trimmed, lowercased text, so "  Bob " searches
     * "bob". The grid then refreshes when the search list reports its results through
     * onCollectionChanged. A blank value rebuilds from the dialog list right away.
     */
    private var query = ""
        set(value) {
            if (field != value) {
                field = value
                forwardAdapter.setQuery(field)
                if (value.isNotBlank()) {
                    ViewUtils.zoomInView(binding.forwardSearchCancelIV)
                    searchDisplayList!!.initSearch(value.trim().lowercase(), false)
                } else {
                    ViewUtils.zoomOutView(binding.forwardSearchCancelIV)
                    initDialogs()
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // messagesToForward is set by the factory methods before the fragment is attached; a sheet
        // that the fragment manager recreates has lost them and closes. hasFile then gates the
        // group file-permission check and the caption option.
        if (messagesToForward.isEmpty()) dismiss()
        hasFile = messagesToForward.any { it.content is DocumentContent }
        // Only sendForm and sendVoucher put these keys; a missing key reads as false.
        arguments?.run {
            isForwardingForm = getBoolean("isForwardingForm")
            isForwardingVoucher = getBoolean("isForwardingVoucher")
        }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FragmentForwardBinding {
        return FragmentForwardBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Forms and vouchers are sent without the copy or caption options, so the settings button
        // is hidden for them.
        binding.forwardSettingIV.visibility = if (isForwardingVoucher || isForwardingForm) View.GONE else View.VISIBLE
        
        binding.forwardSettingIV.setOnClickListener {
            openSetting()
        }

        binding.forwardSearchCancelIV.setOnClickListener {
            // Clearing the text reaches the query setter through the watcher below, which restores
            // the dialog list.
            binding.forwardSearchET.setText("")
        }

        binding.forwardSendBtn.setOnClickListener {
            forwardMessages()
        }

        binding.forwardSearchET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                query = editable.toString()
            }

        })

        // Receives the current user's peer id; initDialogs separately places that user's own peer
        // first at the top level.
        displayList = messenger().getForwardDialogsDisplayList(arrayOf(Peer.user(myUid()).uniqueId))
        displayList!!.addListener(this)

        searchDisplayList = messenger().buildSearchDisplayList(false)
        searchDisplayList!!.addListener(this)

        // setUpRecyclerView must run before initDialogs, because initDialogs hands its items to
        // forwardAdapter.
        setUpNetworkToolbar()
        setUpRecyclerView()
        initDialogs()
    }

    override fun onStart() {
        super.onStart()
        (parentFragment as? BaseChatFragment<*, *>)?.apply {
            emojiKeyboard?.dismiss(true)
        }
    }

    override fun onDestroyView() {
        binding.forwardNetworkToolbarAvatarAV.unbind()
        super.onDestroyView()
        // Detaching here stops list updates from calling initDialogs after the binding is gone.
        displayList?.removeListener(this)
        searchDisplayList?.removeListener(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputes the column count for the new width after rotation.
        setUpLayoutManager()
    }

    override fun onBackPressed(): Boolean {
        // Back inside a network returns to the top level instead of closing the sheet.
        if (networkId != 0 ) {
            networkId = 0
            return true
        }
        return super.onBackPressed()
    }

    private fun setUpNetworkToolbar() {
        binding.forwardNetworkToolbarAvatarAV.init(Screen.dp(40F), 22F)
        binding.forwardNetworkToolbarTitleTV.typeface = Fonts.bold()
        binding.forwardNetworkToolbarBackIV.setOnClickListener {
            networkId = 0
        }
    }

    private fun setUpRecyclerView() {
        // The callbacks are, in order: toggle a peer's selection, open a network, report whether a
        // peer is selected, and report how many peers are selected in a network.
        forwardAdapter = ForwardAdapter(
            { peer ->
                if (selectedPeers.contains(peer))
                    selectedPeers.remove(peer)
                else
                    selectedPeers.add(peer)

                // Track the selection per network
                if (networkId != 0) {
                    // get returns a new, unstored list when the network has no entry, so the put
                    // below stores it only on the first selection made in that network.
                    val networkPeers = selectedNetworks.get(networkId, arrayListOf())
                    if (networkPeers.contains(peer))
                        networkPeers.remove(peer)
                    else
                        networkPeers.add(peer)

                    if (!selectedNetworks.containsKey(networkId))
                        selectedNetworks.put(networkId, networkPeers)
                }

                onSelectedChanged()
            },
            { networkId ->
                this.networkId = networkId
            },
            { peer ->
                selectedPeers.contains(peer)
            },
            { networkId ->
                selectedNetworks.get(networkId, arrayListOf()).size
            }
        )
        binding.forwardCollectionRV.adapter = forwardAdapter
        setUpLayoutManager()
    }

    private fun setUpLayoutManager() {
        binding.forwardCollectionRV.apply {
            // Waits for a layout pass so the RecyclerView width is known; the listener removes
            // itself, so each call sizes the grid once.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)

                    if (layoutManager == null) {
                        layoutManager = GridLayoutManager(context, getSpanCount())
                    } else {
                        (layoutManager as GridLayoutManager).spanCount = getSpanCount()
                    }
                }

            })
        }
    }

    private fun getSpanCount(): Int {
        // Returns 4 before layout, while the width is still 0. Otherwise one column fits per 78dp
        // after 16dp of padding, so a 400dp-wide list at density 1 gives (400-16)/78 = 4.
        return if (binding.forwardCollectionRV.width == 0) 4
        else (binding.forwardCollectionRV.width - Screen.dp(16F)) / Screen.dp(78F)
    }

    /**
     * Gathers candidates in order (the user's own peer at the top level, then the list results,
     * then the selected peers), so chosen chats stay visible even when the list no longer holds
     * them. It then filters and deduplicates them.
     */
    private fun initDialogs() {
        val dialogs = arrayListOf<Peer>()
        val items = arrayListOf<Peer>()

        if (networkId == 0)
            items.add(Peer.user(myUid()))

        if (query.isBlank()) {
            displayList?.list?.run {
                items.addAll(map { it.peer })
            }

            if (networkId == 0) {
                items.addAll(selectedPeers)
            } else {
                selectedNetworks.get(networkId)?.run {
                    items.addAll(this)
                }
            }

        } else {
            searchDisplayList?.list?.run {
                items.addAll(map { it.peer })
            }
        }

        // Uses a list iterator because the loop can insert into items while walking it.
        val iterator = items.listIterator()
        while (iterator.hasNext()) {
            val peer = iterator.next()

            // The same peer can come from both the list and the selection; only its first
            // occurrence is kept.
            if (dialogs.contains(peer))
                continue

            if (peer.peerType == PeerType.GROUP) {
                // A group that is not in the local group store is skipped.
                val group = groups().getOrNull(peer.peerId.toLong()) ?: continue
                if (listOf(GroupType.GROUP, GroupType.WORKGROUP, GroupType.CHANNEL, GroupType.NETWORK).contains(group.groupType)) {
                    // Inside a network, only child groups whose parent is this network are
                    // offered; nested networks and top-level groups are dropped.
                    if (networkId != 0 && group.groupType == GroupType.NETWORK)
                        continue

                    if (networkId != 0 && group.parentId.get() == null)
                        continue

                    if (networkId != 0 && group.parentId.get() != networkId)
                        continue

                    if (group.isGuest.get())
                        continue

                    // Groups where the user can edit admins always pass. Otherwise channels are
                    // dropped, and plain groups need write rights plus, when a document is held,
                    // file rights. Workgroups are not checked here.
                    if (!group.isCanEditAdmins.get() &&
                        (group.groupType == GroupType.CHANNEL ||
                                group.groupType == GroupType.GROUP &&
                                (!group.isCanWriteMessage.get() || hasFile && !group.isCanSendFile.get()))
                    ) continue

                    // Groups inside a network the user is a member of are left out of the top-level list
                    if (networkId == 0 && group.parentId.get() != null) {
                        val networkParent = groups().getOrNull(group.parentId.get().toLong())
                        if (networkParent != null && networkParent.groupType == GroupType.NETWORK && networkParent.isMember().get()) {
                            // The peer is not added to dialogs; ListIterator.add inserts it behind
                            // the cursor, so this loop does not visit it again.
                            iterator.add(peer)
                            continue
                        }
                    }
                } else
                    continue
            } else if (peer.peerType == PeerType.PRIVATE && networkId != 0)
                continue

            dialogs.add(peer)
        }

        forwardAdapter.setItems(dialogs)


        // An empty result shows the empty-state text and hides the grid.
        if (dialogs.isEmpty()) {
            ViewUtils.zoomInView(binding.forwardEmptyTV)
            binding.forwardCollectionRV.gone()
        } else {
            binding.forwardEmptyTV.gone()
            binding.forwardCollectionRV.visible()
            binding.forwardCollectionRV.scheduleLayoutAnimation()
        }
    }

    /**
     * Runs after every toggle; the counter and send button depend only on the total selected
     * across all networks.
     */
    private fun onSelectedChanged() {
        val selected = selectedPeers.size

        binding.forwardCounterTV.also {
            if (selected == 0)
                ViewUtils.zoomOutView(it)
            else {
                it.text = LayoutUtil.formatNumber(selected)
                ViewUtils.zoomInView(it)
            }
        }

        binding.forwardSendBtn.also {
            if (selected == 0) {
                // With nothing selected, the send button is disabled and dimmed to half opacity.
                it.isEnabled = false
                it.alpha = 0.5F
            } else {
                it.isEnabled = true
                it.alpha = 1F
            }
        }
    }

    private fun onNetworkSelected() {
        displayList?.removeListener(this)
        // Moving the listener to the network list stops updates from the previous list from
        // rebuilding the grid.
        displayList = messenger().getNetworkForwardDialogsDisplayList(networkId, null)
        displayList!!.addListener(this)

        ViewUtils.zoomInView(binding.forwardNetworkToolbarContainerLL)
        ViewUtils.zoomInView(binding.forwardNetworkToolbarDivider)

        // Fills the toolbar with the opened network's avatar and name.
        val network = groups().get(networkId)
        binding.forwardNetworkToolbarAvatarAV.bind(network)
        binding.forwardNetworkToolbarTitleTV.text = network.name.get()

        initDialogs()
    }

    private fun onNetworkCancelled() {
        displayList?.removeListener(this)
        // Restores the same top-level list that onViewCreated builds.
        displayList = messenger().getForwardDialogsDisplayList(arrayOf(Peer.user(myUid()).uniqueId))
        displayList!!.addListener(this)

        binding.forwardNetworkToolbarAvatarAV.unbind()

        binding.forwardNetworkToolbarContainerLL.gone()
        binding.forwardNetworkToolbarDivider.gone()

        initDialogs()
    }

    /**
     * Called back by the settings sheet; the badge shows whenever either option is on.
     */
    fun onSettingChanged(sendAsCopy: Boolean, removeCaption: Boolean) {
        this.sendAsCopy = sendAsCopy
        this.removeCaption = removeCaption

        if (!sendAsCopy && !removeCaption)
            ViewUtils.zoomOutView(binding.forwardSettingBadgeIV, true)
        else
            ViewUtils.zoomInView(binding.forwardSettingBadgeIV, true)
    }

    private fun openSetting() {
        // Passes null for the caption option when no document is held.
        ForwardSettingFragment.create(sendAsCopy, if (hasFile) removeCaption else null)
            .show(childFragmentManager, "ForwardSettingFragment")
    }

    private fun forwardMessages() {
        // Guards against a send with nothing selected, although the button is also disabled in
        // that case.
        if (selectedPeers.isEmpty()) return
        // Each selected peer receives each held message, so 2 peers and 3 messages give 6 sends.
        selectedPeers.forEach { peer ->
            messagesToForward.forEach { messageToForward ->
                if (isForwardingForm) {
                    // In form mode every held message is cast to form content; sendForm holds
                    // exactly one message.
                    val contentToForward = messageToForward.content as ForwardedFormContent
                    messenger().sendForwardedForm(
                        peer, contentToForward.formName, contentToForward.formData, contentToForward.schema, contentToForward.senderId, contentToForward.date, contentToForward.attachments, null, null, null, null, null
                    )
                } else if (isForwardingVoucher) {
                    val contentToForward = messageToForward.content as VoucherContent
                    messenger().sendVoucher(
                        peer, contentToForward.name, contentToForward.description, contentToForward.reference, contentToForward.username, contentToForward.userId, contentToForward.accountNumber, contentToForward.tenant,
                        contentToForward.maximumUsage, contentToForward.fromEffectiveDate, contentToForward.toEffectiveDate, contentToForward.sumAmountTarget, contentToForward.amounts, contentToForward.maxAmount, contentToForward.minAmount,
                        contentToForward.currency, contentToForward.createDate, null, null, null, null, null
                    )
                } else {
                    // Without a source peer no quote or sender name can be built, so this message
                    // is skipped for this peer.
                    if (sourcePeer == null) return@forEach
                    val thisSourcePeer = sourcePeer!!
                    // For a channel source the sender name is the channel's name; otherwise it is
                    // the message sender's full name.
                    val sourceGroupType = if (thisSourcePeer.peerType == PeerType.GROUP) groups()[thisSourcePeer.peerId].groupType else GroupType.OTHER
                    val senderName = if (sourceGroupType == GroupType.CHANNEL) groups()[thisSourcePeer.peerId].name.get()!! else users().get(messageToForward.senderId).completeName.get()!!
                    val contentToForward =
                        if (removeCaption) {
                            // Each media type is rebuilt as the same type from its remote
                            // container and then stripped of its caption. These subtype checks
                            // come before the plain DocumentContent branch, which would otherwise
                            // take them. Content that is not a document is sent unchanged.
                            if (messageToForward.content is DocumentContent && messageToForward.content is PhotoContent) {
                                val container = messageToForward.content.contentContainer as ContentRemoteContainer
                                PhotoContent(container).apply {
                                    removeCaption()
                                }
                            } else if (messageToForward.content is DocumentContent && messageToForward.content is VideoContent) {
                                val container = messageToForward.content.contentContainer as ContentRemoteContainer
                                val videoContent = VideoContent(container).apply {
                                    removeCaption()
                                }
                                videoContent
                            } else if (messageToForward.content is DocumentContent && messageToForward.content is VoiceContent) {
                                val container = messageToForward.content.contentContainer as ContentRemoteContainer
                                VoiceContent(container).apply {
                                    removeCaption()
                                }
                            } else if (messageToForward.content is DocumentContent) {
                                val container = messageToForward.content.contentContainer as ContentRemoteContainer
                                DocumentContent(container).apply {
                                    removeCaption()
                                }
                            } else
                                messageToForward.content
                        } else
                            messageToForward.content
                    // A copy is sent without any quote, so it carries no link to the source.
                    if (sendAsCopy) {
                        messenger().forwardContent(peer, contentToForward, null)
                    } else {
                        val quote =
                            if (messageToForward.quote == null || !messageToForward.quote.isForward)
                                MessageQuote(thisSourcePeer, messageToForward.rid, messageToForward.senderId, senderName, null)
                            else
                                messageToForward.quote

                        messenger().forwardContent(peer, contentToForward, quote)
                    }
                }
            }
        }

        // Runs after all sends are queued, and only when at least one peer was selected.
        onSent()
    }

    private fun onSent() {
        (parentFragment as? ForwardCallBacks)?.onHide()
        messenger().galleryScannerActor.send(GalleryScannerActor.Hide())
        dismiss()
    }

    /**
     * Any list update (dialogs, network dialogs, or search) rebuilds the grid from the current
     * mode.
     */
    override fun onCollectionChanged() {
        initDialogs()
    }

    companion object {

        /**
         * Takes a null sourcePeer; with it, plain messages are skipped at send time.
         */
        fun create(messagesToForward: Array<ChatItemModel.MessageModel>, sourcePeer: Peer?): ForwardFragment {
            return ForwardFragment().apply {
                this.messagesToForward = messagesToForward.toList()
                this.sourcePeer = sourcePeer
            }
        }

        /**
         * Converts shared messages into chat item models tied to the given source peer before
         * delegating.
         */
        fun create(messagesToForward: Array<Message>, sourcePeer: Peer): ForwardFragment {
            return create(messagesToForward.map {
                ChatItemModel.MessageModel.fromSharedModel(it, sourcePeer, 0)
            }.toTypedArray(), sourcePeer)
        }

        /**
         * Holds one form message; the arguments flag routes the send through sendForwardedForm and
         * hides the settings button.
         */
        fun sendForm(message: ChatItemModel.MessageModel, sourcePeer: Peer?): ForwardFragment {
            return ForwardFragment().apply {
                this.messagesToForward = listOf(message)
                this.sourcePeer = sourcePeer
                arguments =
                    Bundle().apply {
                        putBoolean("isForwardingForm", true)
                    }
            }
        }

        /**
         * Leaves sourcePeer unset, which the voucher branch of forwardMessages does not read.
         */
        fun sendVoucher(message: ChatItemModel.MessageModel): ForwardFragment {
            return ForwardFragment().apply {
                this.messagesToForward = listOf(message)
                arguments =
                    Bundle().apply {
                        putBoolean("isForwardingVoucher", true)
                    }
            }
        }
    }
}
