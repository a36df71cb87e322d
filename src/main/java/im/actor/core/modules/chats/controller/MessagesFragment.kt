/*
 * Hosts a paged, bottom-anchored message list for one peer and controls where it opens, scrolls
 * and highlights. onCreate reads the peer, an optional parent id and an optional message to jump
 * to; onViewCreated then builds the view model by reflection, sets up the RecyclerView, picks the
 * first load and starts the pin and hashtag observers. Every load goes through loadBackward or
 * loadCenter: each replaces loadJob's paging stream and registers an onLoadComplete watcher that
 * scrolls once data arrives. lastMessage, filled by bindLastMessageForScrollToBottom, is what
 * scrollToBottom and scrollWithSortDate compare against.
 */
package im.actor.core.modules.chats.controller

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.view.isVisible
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.ChatLinearLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.entity.Peer
import im.actor.core.entity.content.StickerContent
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.chats.storage.ChatItemModel.MessageModel
import im.actor.core.modules.chats.view.adapter.MessagesAdapter
import im.actor.core.modules.chats.view.adapter.MessagesLoadStateAdapter
import im.actor.core.modules.chats.view.adapter.holder.AbsMessageViewHolder
import im.actor.core.modules.chats.view.adapter.holder.MessageHolder
import im.actor.core.modules.chats.view.viewmodel.BaseChatViewModel
import im.actor.core.modules.project.controller.OnDatePickerJobDone
import im.actor.core.modules.workspace.controller.DatePickerFragment
import im.actor.runtime.Log
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.conversation.pin.PinnedCallBacks
import im.actor.sdk.controllers.conversation.view.HashTagSpan
import im.actor.sdk.databinding.FragmentMessagesBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.DateUtils
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import im.actor.sdk.util.GlobalUtils

import java.lang.reflect.ParameterizedType
import java.util.Date

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

/**
 * T is the view model class found on the parent fragment's generic signature; F is the filter
 * model handed to that view model's two-argument constructor.
 */
abstract class MessagesFragment<T: BaseChatViewModel<F>, F> : BaseViewBindingFragment<FragmentMessagesBinding>(), OnDatePickerJobDone {

    /**
     * Newest message seen on lastMessageFlow. While it is null, scrollWithSortDate returns at once
     * and scrollToBottom only hides the fab.
     */
    internal var lastMessage: MessageModel? = null
    /**
     * Cancelled and replaced on each bind, so only one collector writes lastMessage.
     */
    private var lastMessageObserverJob: Job? = null

    /**
     * Built with reverseLayout true, so adapter position 0 sits at the bottom and holds the newest
     * item.
     */
    internal lateinit var layoutManager: ChatLinearLayoutManager

    /**
     * Single pending load-complete watcher; onLoadComplete cancels the previous one, so only the
     * latest load's callback can run.
     */
    internal var onCompleteLoadStateFlowJob: Job? = null
    /**
     * Current paging collector; it is cancelled before each new load so only one PagingData stream
     * feeds the adapter.
     */
    private var loadJob: Job? = null

    lateinit var peer: Peer
    /**
     * Set only when the arguments contain EXTRA_PARENT_ID; hasParent tests it for null.
     */
    var parentId: Long? = null
    lateinit var messagesAdapter: MessagesAdapter
    lateinit var viewModel: T
    /**
     * Set when an open is requested and cleared on every pinned emission; a slide-out that ends
     * while it is true leaves the container visible.
     */
    private var isOpenPinnedRequested = false

    /**
     * Passed as the second constructor argument when the resolved view model constructor takes two
     * parameters.
     */
    abstract val initialLocalLoadFilterModel: F

    /**
     * Configures the base fragment with a media header and with the ids of this layout's audio and
     * voice player containers.
     */
    init {
        needMediaHeader = true
        audioToolbarContainerId = R.id.messagesAudioPlayerNotificationContainer
        voiceToolbarContainerId = R.id.messagesVoicePlayerNotificationContainer
    }

    /**
     * The factory passes arguments by parameter count only: 0 gives none, 1 gives peer, and 2
     * gives peer and initialLocalLoadFilterModel. Parameter types are not checked, and any other
     * count throws. Subclasses whose view model fits none of these override this method.
     */
    protected fun createViewModel(): T {
        val vmType: Class<T> = findGenericClass() ?: throw Exception(IllegalArgumentException("ViewModel constructor can not be resolved. Override createViewModel method."))
        val fragmentFactory = object : ViewModelProvider.Factory {
            override fun <VM : ViewModel> create(modelClass: Class<VM>): VM {
                // Only the first entry of the public constructors array is tried.
                val constructor = modelClass.constructors[0]
                return when (constructor.parameterTypes.size) {
                    0 -> constructor.newInstance()
                    1 -> constructor.newInstance(peer)
                    2 -> constructor.newInstance(peer, initialLocalLoadFilterModel)
                    else -> {
                        throw Exception(IllegalArgumentException("ViewModel constructor can not be resolved. Override createViewModel method."))
                    }
                } as VM
            }
        }
        // Keyed by vmType and scoped to this fragment, so a later call while the fragment lives
        // returns the cached instance without calling the factory.
        return ViewModelProvider(this, fragmentFactory)[vmType]
    }

    @Suppress("UNCHECKED_CAST")
    private fun findGenericClass(): Class<T>? {
        var parentFragmentClass: Class<*>? = parentFragment?.javaClass

        while (parentFragmentClass != null) {
            val vmClass = (parentFragmentClass.genericSuperclass as? ParameterizedType)
                ?.actualTypeArguments
                ?.getOrNull(0) as? Class<*>

            if (vmClass != null && BaseChatViewModel::class.java.isAssignableFrom(vmClass)) {
                return vmClass as Class<T>
            }

            // Climbs one level; the loop ends when superclass returns null above Object.
            parentFragmentClass = parentFragmentClass.superclass
        }

        return null
    }

    /**
     * The arguments must carry EXTRA_PEER. Without arguments, peer stays uninitialized and its
     * first read throws.
     */
    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        arguments?.let {

            peer = Peer.fromBytes(it.getByteArray(EXTRA_PEER))

            if (it.containsKey(EXTRA_PARENT_ID)) {
                parentId = it.getLong(EXTRA_PARENT_ID)
            }
            if (it.containsKey(MESSAGE_ID_TO_SCROLL)) {
                // Read only once, by loadInit, to pick the first load.
                messageIdToScroll = it.getLong(MESSAGE_ID_TO_SCROLL)
            }
        }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FragmentMessagesBinding {
        return FragmentMessagesBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run first: configureRV, loadInit and bindPin all read viewModel.
        viewModel = createViewModel()

        // configureRV has to come before loadInit, since loads submit into messagesAdapter and
        // scroll layoutManager.
        configureRV()
        loadInit()
        bindPin()
        subscribeHashTagLiveData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Each new view gets a fresh adapter from configureRV, so this one is disposed with its
        // view.
        messagesAdapter.dispose()
    }

    private fun subscribeHashTagLiveData() {
        // Null or blank hashtags are ignored, and nothing happens while hashTagListener is null.
        viewModel.hashTagLiveData.observe(viewLifecycleOwner) { hashTag ->
            if (!hashTag.isNullOrBlank()) {
                hashTagListener?.onHashTagClicked(hashTag)
            }
        }
    }

    private var messageIdToScroll: Long? = null

    /**
     * Picks the first load. For a message id found locally, it centers on that message's sortDate
     * and highlights it. If the id is missing or not in local storage, it falls through to the
     * last-read date. With no positive last-read date it loads from the newest end; otherwise it
     * centers on that date.
     */
    private fun loadInit() {

        viewLifecycleOwner.lifecycleScope.launch {
            // Copied to a local so the null check smart-casts; the property is a mutable var.
            val messageIdToScroll = this@MessagesFragment.messageIdToScroll

            if (messageIdToScroll != null) {

                val messageModel = viewModel.getMessageByRid(messageIdToScroll)

                if (messageModel != null) {

                    loadCenter(messageModel.sortDate) {
                        highlightWithRid(messageModel.rid)
                    }

                    // This branch never calls bindLastMessageForScrollToBottom, so lastMessage
                    // stays null until another path sets it.
                    return@launch
                }
            }

            // takeIf maps 0 or negative dates to null, which selects the newest-end load.
            val lastReadSortDate = viewModel.getLastReadDate()?.takeIf { it > 0 }

            if (lastReadSortDate == null) {
                loadBackward {
                    bindLastMessageForScrollToBottom()
                }
            } else {
                loadCenter(lastReadSortDate) {
                    bindLastMessageForScrollToBottom()
                }
            }
        }
    }

    /**
     * Emissions with the same sortDate are dropped, with null counted as 0, so 100, 100, 150
     * passes 100 and 150. It scrolls only when the newest message is already in the loaded
     * snapshot. Otherwise it just records the message, and a later reload brings it in.
     */
    fun bindLastMessageForScrollToBottom() {
        lastMessageObserverJob?.cancel()
        lastMessageObserverJob = viewLifecycleOwner.lifecycleScope.launch {
            viewModel.lastMessageFlow
                .distinctUntilChangedBy { lastMessage -> (lastMessage?.sortDate ?: 0) }
                .collectLatest { lastMessage ->
                    // kept for scrollToBottom and scrollWithSortDate
                    this@MessagesFragment.lastMessage = lastMessage
                    if (lastMessage != null) {
                        // Если последнее сообщение есть в адаптере, то скроллим. Если его нет, то мы здесь ничего не делаем по идеи.
                        // Придет сигнал на подгрузку айтемов и мы все это перегрузим
                        if (isMessageExistInAdapter(lastMessage.rid)) {
                            scrollToBottom()
                        }
                    }
                }
        }
    }

    /**
     * onComplete runs on every emission whose refresh is NotLoading. Callers make it one-shot by
     * cancelling onCompleteLoadStateFlowJob inside the callback. A callback that does not cancel
     * keeps running on later emissions.
     */
    internal fun onLoadComplete(onComplete: () -> Unit) {
        onCompleteLoadStateFlowJob?.cancel()
        onCompleteLoadStateFlowJob = viewLifecycleOwner.lifecycleScope.launch {
            messagesAdapter.loadStateFlow
                .filter { it.refresh is LoadState.NotLoading }
                .collectLatest {
                    onComplete()
                }
        }
    }

    /**
     * Loads from the newest end. The collector starts before the watcher is set up, and the
     * watcher cancels itself and then scrolls to position 0, the bottom under the reversed layout.
     */
    private fun loadBackward(after: (() -> Unit)? = null) {
        loadJob?.cancel()
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            viewModel.loadBackward {
            }.collectLatest { pagingData ->
                messagesAdapter.submitData(pagingData)
            }
        }

        onLoadComplete {
            onCompleteLoadStateFlowJob?.cancel()
            layoutManager.scrollToPosition(0)
            after?.invoke()
        }
    }

    /**
     * Centers on a sort date. The watcher cancels itself only once getPositionBySortDate finds a
     * position; until then it retries on each later NotLoading emission. The offset is a third of
     * the list height, so with a height of 1200 px the item lands 400 px from the edge.
     */
    private fun loadCenter(centerSortDate: Long, after: (() -> Unit)? = null) {
        loadJob?.cancel()
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            viewModel.loadCenter(centerSortDate) {
            }.collectLatest { pagingData ->
                messagesAdapter.submitData(pagingData)
            }
        }
        onLoadComplete {
            val position = getPositionBySortDate(centerSortDate)

            if (position != -1) {
                onCompleteLoadStateFlowJob?.cancel()
                layoutManager.scrollToPositionWithOffset(position, layoutManager.height / 3)
                after?.invoke()
            }
        }
    }

    /**
     * Creates layoutManager and messagesAdapter, wires the floating date label and scroll
     * listeners, and binds the fab.
     */
    private fun configureRV() {
        layoutManager = ChatLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true)
        layoutManager.stackFromEnd = false

        // Badges come from the parent fragment when it implements MessagesFragmentCallback; see
        // getMessageBadge.
        messagesAdapter = MessagesAdapter(this, peer, object :
            MessageBadgeGetter {
            override fun getMessageBadge(message: ChatItemModel, index: Int): View? {
                return this@MessagesFragment.getMessageBadge(message, index)
            }
        })

        // Single mutable cell shared by the date label's click handler, the first scroll listener
        // and DateHeaderScrollListener; Ref lets all of them see the same value.
        val dateHeaderSortDate = Ref.ObjectRef<Long?>()
        // The handler runs dateTask to hide the date label once scrolling has been idle long
        // enough.
        val dateHideHandler = Handler(Looper.getMainLooper())
        val dateTask = Runnable {
            if (isViewBounded()) { //it's possible that IllegalStateException would be thrown, because viewBinding may be null
                goneView(binding.dateTV, true, true)
            }
        }

        binding.dateTV.setOnClickListener {
            // Tapping the floating date jumps to the date it last showed; nothing happens before
            // any date is recorded.
            dateHeaderSortDate.element?.let { scrollWithSortDate(it) }
        }

        binding.collection.apply {
            setHasFixedSize(true)
            layoutManager = this@MessagesFragment.layoutManager

            adapter = messagesAdapter.withLoadStateHeaderAndFooter(
                header = MessagesLoadStateAdapter(),
                footer = MessagesLoadStateAdapter(),
            )

            addOnScrollListener(object : ChatLinearLayoutManager.EndlessScrollListener(this@MessagesFragment.layoutManager) {

                // Throttle timestamp in milliseconds; only onLoadNew writes it.
                private var lastCheckedTime = 0L

                // Skipped while an append load is in progress. It runs at most once per second,
                // and it reloads from the newest end only when the first visible position is 4 or
                // less. With the reversed layout, that means the five bottom-most, newest items.
                override fun onLoadNew() {
                    if (messagesAdapter.loadState.append !is LoadState.NotLoading) {
                        return
                    }

                    // 1 сек - задержка между проверками, дабы не делать это часто
                    if (lastCheckedTime + 1_000 < System.currentTimeMillis()) {
                        lastCheckedTime = System.currentTimeMillis()
                        if ((this@MessagesFragment.layoutManager.findFirstVisibleItemPosition() <= 4)) {
                            loadBackward()
                        }
                    }
                }

                // Updates the recorded and displayed date from the first visible item. Its 500 ms
                // gate reads lastCheckedTime, which only onLoadNew updates.
                override fun onLoadOld() {
                    if (messagesAdapter.loadState.append !is LoadState.NotLoading) {
                        return
                    }

                    if (lastCheckedTime + 500 < System.currentTimeMillis()) {
                        val messageFromList = getFirstVisibleItem()
                        messageFromList?.let {
                            dateHeaderSortDate.element = it.sortDate
                            bindDate(it.sortDate, messagesAdapter.itemCount)
                        }
                    }
                }

                // Runs on any scroll. When an item is at the first visible position, it fades the
                // date label in if hidden, shows or hides the fab, sets the label text and re-arms
                // the hide timer.
                override fun onLoadAny() {
                    val firstVisibleItem =
                        this@MessagesFragment.layoutManager.findFirstVisibleItemPosition() // first visible item

                    //показываем заголовок в верней части экрана
                    messagesAdapter.peek(firstVisibleItem)?.let {
                        //prevent from showing date on scroll down action
                        if (!binding.dateTV.isVisible) {
                            // Alpha goes from 0 to 1 over 150 ms; the view is made visible when
                            // the animation starts so the fade can be seen.
                            val fadeOut = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
                            val animate = ObjectAnimator.ofPropertyValuesHolder(binding.dateTV, fadeOut)
                            animate.interpolator = AccelerateDecelerateInterpolator()
                            animate.duration = 150
                            animate.addListener(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {
                                    binding.dateTV.visible()
                                }

                                override fun onAnimationEnd(animation: Animator) {

                                }

                                override fun onAnimationCancel(animation: Animator) {

                                }

                                override fun onAnimationRepeat(animation: Animator) {

                                }
                            })
                            animate.start()
                        }

                        // Under the reversed layout this position counts up from the bottom. A
                        // fully visible top item at 30 shows the fab; at 10 it is hidden.
                        if (this@MessagesFragment.layoutManager.findLastCompletelyVisibleItemPosition() >= 25) {
                            showScrollFab()
                        } else {
                            hideScrollFab()
                        }
                        bindDate(it.sortDate, messagesAdapter.itemCount)
                        // Removing before posting keeps a single pending hide, so the label
                        // vanishes 2000 ms after the last qualifying scroll.
                        dateHideHandler.removeCallbacks(dateTask)

                        //just to be sure that check handler won't crash the app
                        if (isViewBounded()) {
                            dateHideHandler.postDelayed(dateTask, 2000L)
                        }
                    }
                }

                // For a date whose formatted text equals today's, only that text is shown. Any
                // other date gets ", " and its relative form appended.
                private fun bindDate(sortDate: Long, itemCount: Int) {
                    val newContent = DateUtils.formatDate(sortDate)

                    val isOnlyDate =
                        DateUtils.formatDate(sortDate) == DateUtils.formatDate(Date().time)
                    val text = if (isOnlyDate) newContent else newContent + ", " + DateUtils.getRelativeDate(
                        DateUtils.getDisplayFormatter(),
                        sortDate
                    )
                    binding.dateTV.text = text
                }
            })

            // marks the conversation read as its messages show
            addOnScrollListener(DateHeaderScrollListener(this@MessagesFragment, this, dateHeaderSortDate, dateHideHandler, dateTask))
            changeElevationDuringScroll(this)
        }

        binding.fab.setOnClickListener {
            scrollToBottom()
        }
    }
    /**
     * Highest sort date already sent as read. Sends are monotonic: with 500 stored, 480 is
     * skipped, while 520 is sent and stored.
     */
    private var lastRequested: Long = 0

    /**
     * Under the reversed layout the first visible position is the bottom-most row, the newest
     * message on screen, which is why it is used here.
     */
    internal fun readLastVisibleMessage() {

        val getMessageItem: (position: Int) -> AbsMessageViewHolder? = { position ->
            val holder = binding.collection.findViewHolderForAdapterPosition(position)
            (holder as? AbsMessageViewHolder)
        }

        val lastVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

        if (lastVisibleItemPosition != RecyclerView.NO_POSITION) {
            val messageItem = getMessageItem(lastVisibleItemPosition)

            var lastVisibleItemSortDate: Long? = null

            // Other holder types, and messages not yet on the server, give no sort date, so
            // nothing is sent.
            if (messageItem is MessageHolder) {

                if (messageItem.currentMessage.isOnServer()) {
                    lastVisibleItemSortDate = messageItem.getSortDate()
                }
            }

            lastVisibleItemSortDate?.let { longVal ->
                Log.d("MessagesFragment", "lastItemSortDate: $lastVisibleItemSortDate")
                if (lastRequested < longVal) {
                    lastRequested = longVal

                    ActorSDKMessenger.messenger().read(peer, longVal)
                }
            }
        }
    }

    private fun bindPin() {
        // distinctUntilChanged drops equal consecutive pinned values. Each emission resets the
        // open flag before opening or closing.
        viewModel.getPinnedMessage().distinctUntilChanged().observe(viewLifecycleOwner) { pinnedMessage ->
            isOpenPinnedRequested = false
            if (pinnedMessage != null) {
                openPinnedMessage(pinnedMessage, true)
            } else {
                closePinnedMessage(true)
            }
        }
    }

    /**
     * Acts only while the container is visible. clearAnimation stops any running slide, and the
     * animated path hides the container on end unless an open was requested meanwhile.
     */
    private fun closePinnedMessage(animate: Boolean) {
        if (binding.pinnedContainer.isVisible) {
            binding.pinnedContainer.clearAnimation()
            if (animate) {
                val animation = AnimationUtils.loadAnimation(context, androidx.appcompat.R.anim.abc_slide_out_top)
                animation.duration = 250
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        if (isOpenPinnedRequested) {
                            return
                        }
                        binding.pinnedContainer.gone()
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                binding.pinnedContainer.startAnimation(animation)
            } else {
                binding.pinnedContainer.gone()
            }
        }
    }

    private fun openPinnedMessage(pinnedMessage: MessageModel, animate: Boolean) {
        // Set before anything else so that a close animation still running will not hide the
        // container when it ends.
        isOpenPinnedRequested = true
        // The slide-in plays only when the container is not already visible; the pinned content is
        // rebound below on every call.
        if (binding.pinnedContainer.visibility != View.VISIBLE) {
            binding.pinnedContainer.clearAnimation()
            if (animate) {
                val animation = AnimationUtils.loadAnimation(context, androidx.appcompat.R.anim.abc_slide_in_top)
                animation.duration = 250
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        binding.pinnedContainer.visible()
                    }

                    override fun onAnimationEnd(animation: Animation) {}
                    override fun onAnimationRepeat(animation: Animation) {}
                })
                binding.pinnedContainer.startAnimation(animation)
            } else {
                binding.pinnedContainer.visible()
            }
        }
        binding.pinnedContainer.setPinned(pinnedMessage, peer, object : PinnedCallBacks {
            override fun onCloseClicked(peer: Peer, message: MessageModel) {
                // Users who can edit admins get a dialog to unpin for everyone; other users only
                // dismiss it locally through closePinnedForUser.
                if (ActorSDKMessenger.groups().get(peer.peerId).isCanEditAdmins.get()) {
                    MaterialAlertDialogBuilder(requireContext())
                        .setMessage(getString(R.string.alert_unpin_message))
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .setPositiveButton(R.string.dialog_yes) { _, _ ->
                            if (GlobalUtils.isConnecting()) {
                                toast(R.string.error_connection)
                                return@setPositiveButton
                            }
                            ActorSDKMessenger.messenger().unpinMessage(peer).failure {
                                toast(R.string.error_unpin_message)
                            }
                        }.show()
                } else {
                    closePinnedForUser(peer, message.rid)
                }
            }

            override fun onContentClick(peer: Peer, message: MessageModel) {
                scrollWithRid(message.rid, true)
            }
        })
    }

    /**
     * Stores the dismissed message's rid in preferences under this peer's closed-pinned key, then
     * slides the banner out.
     */
    private fun closePinnedForUser(peer: Peer, messageRid: Long) {
        ActorSDKMessenger.messenger().preferences.putLong(
            ActorSDKMessenger.messenger().getClosedPinnedKey(peer),
            messageRid
        )
        closePinnedMessage(true)
    }


    /**
     * Returns null unless the parent fragment implements MessagesFragmentCallback.
     */
    private fun getMessageBadge(message: ChatItemModel, index: Int): View? {
        return if (parentFragment is MessagesFragmentCallback<*>) {
            (this.parentFragment as MessagesFragmentCallback<*>).getMessageBadge(message, index)
        } else {
            null
        }
    }

    override fun onDatePicked(dateInMillis: Long) {
        // The picked time is moved to the start of its day before the scroll.
        scrollWithSortDate(DateUtils.getStartDateIgnoreCalendarType(dateInMillis))
    }

    fun openDatePicker(selectedDate: Long?) {
        // With no selected date, the picker opens on the current time.
        DatePickerFragment.create(selectedDate ?: Date().time, false)
            .show(childFragmentManager, "DatePickerFragment")
    }

    override fun onDismissed() {

    }

    /**
     * Any exception from peek, such as for a position outside the loaded items, is printed and
     * turned into null.
     */
    internal fun getFirstVisibleItem(): ChatItemModel? {
        return try {
            messagesAdapter.peek(layoutManager.findFirstVisibleItemPosition())
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Tries three sources in turn. A message already loaded is scrolled to directly. One found in
     * local storage triggers loadCenter on its sortDate, then a scroll. Otherwise a remote lookup
     * either centers on the returned sortDate or, on null, shows a toast.
     */
    fun scrollWithRid(rid: Long, needHighlight: Boolean = false) {
        if (isMessageExistInAdapter(rid)) {
            doScrollWithRid(rid, needHighlight)
        } else {
            viewLifecycleOwner.lifecycleScope.launch {
                val messageModel = viewModel.getMessageByRid(rid) // ищем в БД нужный sortDate

                if (messageModel != null) {
                    loadCenter(messageModel.sortDate) {
                        doScrollWithRid(messageModel.rid, needHighlight)
                    }
                } else {
                    // Captured before the remote request, so the later toast uses this context
                    // instead of reading it from the fragment again.
                    val context = requireContext()
                    viewModel.remoteLoadMessageByRid(rid) {
                        sortDate ->
                        if (sortDate != null) {
                            loadCenter(sortDate) {
                                doScrollWithRid(rid, needHighlight)
                            }
                        } else
                            Toast.makeText(context, R.string.message_has_been_delete, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Returns if lastMessage is null, and a date at or after the newest message goes to
     * scrollToBottom. Otherwise it scans the newest-first snapshot. An item matches when its date
     * equals the target or when the target falls strictly between it and the next, older item. The
     * last match wins: for [300, 200, 100] and 150 the index is 1. With no match it calls
     * loadCenter with no follow-up.
     */
    fun scrollWithSortDate(sortDate: Long) {
        val lastItemInAdapter = lastMessage

        if (lastItemInAdapter != null) {
            if (sortDate >= lastItemInAdapter.sortDate) {
                scrollToBottom()
                return
            }
        } else {
            return
        }

        var index = -1

        val items = messagesAdapter.snapshot().items
        items.forEachIndexed { i, item ->
            val prevItem = items.getOrNull(i + 1)

            // выбираем все айтемы с sortDate = sortDate t.e. (messageModel to headerModel)
            // и пару дата сообщений, между которыми искомая (messageModel to messageModel)
            if (item.sortDate == sortDate
                || prevItem != null && item.sortDate > sortDate && sortDate > prevItem.sortDate) {
                index = i
            }
        }

        if (index != -1) {
            layoutManager.scrollToPositionWithOffset(index, layoutManager.height / 3)
        } else {
            loadCenter(sortDate)
        }
    }

    /**
     * Does nothing if the rid is not in the loaded snapshot; it highlights only when asked.
     */
    private fun doScrollWithRid(rid: Long, needHighlight: Boolean) {
        val position = messagesAdapter.snapshot().items.indexOfFirst { it is MessageModel && it.rid == rid }

        if (position != -1) {
            layoutManager.scrollToPositionWithOffset(position, layoutManager.height / 3)
            if (needHighlight) {
                highlightWithRid(rid)
            }
        }
    }

    /**
     * Records the highlighted rid in the adapter, then rebinds only the first bound holder showing
     * that rid. Positions without a bound holder are skipped.
     */
    internal fun highlightWithRid(rid: Long) {
        messagesAdapter.setHighlightedMessage(rid)

        for (position in 0 until messagesAdapter.itemCount) {
            val holder = binding.collection.findViewHolderForAdapterPosition(position)

            if (holder is MessageHolder && holder.currentMessage.rid == rid) {
                messagesAdapter.notifyItemChanged(position)
                break
            }
        }
    }

    var dismissSearchListener: DismissSearchListener? = null

    var newMessageListener: NewMessageListener? = null

    var showStickersListener: ShowStickersListener? = null

    /**
     * True only when the arguments carried EXTRA_PARENT_ID.
     */
    fun hasParent(): Boolean {
        return parentId != null
    }

    /**
     * Ignored while the view is not bound. The header takes the full width and wraps its height.
     */
    open fun addHeader(view: View, tag: String?) {
        if (!isViewBounded()) { //it's possible that IllegalStateException would be thrown, because viewBinding may be null
            return
        }

        view.tag = tag
        binding.headerContainer.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Tags are compared by reference (===), so callers must pass the same String instance they
     * gave addHeader; an equal but distinct string does not match.
     */
    open fun getHeaderWithTag(tag: String): View? {
        if (!isViewBounded()) {
            return null
        }

        var result: View? = null
        for (i in 0 until binding.headerContainer.childCount) {
            val view = binding.headerContainer.getChildAt(i)
            if (view.tag === tag) {
                result = view
                break
            }
        }
        return result
    }

    /**
     * Returns true only when a header with that same tag instance was found and removed.
     */
    open fun removeHeaderWithTag(tag: String): Boolean {
        if (!isViewBounded()) {
            return false
        }
        val view = getHeaderWithTag(tag)
        if (view != null) {
            binding.headerContainer.removeView(view)
            return true
        }
        return false
    }

    /**
     * Always hides the fab, and does nothing more when the snapshot is empty or lastMessage is
     * null. If the newest message is loaded, it scrolls to position 0; otherwise it reloads from
     * the newest end, which scrolls there once loaded.
     */
    internal fun scrollToBottom() {
        hideScrollFab()

        if (messagesAdapter.snapshot().isNotEmpty()) { // adapter is not empty
            lastMessage?.let { lastMessageFromAdapter ->
                if (isMessageExistInAdapter(lastMessageFromAdapter.rid)) {
                    binding.collection.scrollToPosition(0)
                } else { // or needs to load new messages, last items not exist in adapter
                    loadBackward()
                }
            }
        }
    }

    /**
     * Linear scan in which only MessageModel items count; a null rid always gives false.
     */
    internal fun isMessageExistInAdapter(rId: Long?): Boolean = messagesAdapter.snapshot().items.any { messageItem ->
        messageItem is MessageModel && rId != null && messageItem.rid == rId
    }

    interface NewMessageListener {
        fun onNewMessage(m: ChatItemModel)
    }

    interface DismissSearchListener {
        fun onDismissSearch()
    }

    interface MessageBadgeGetter {
        fun getMessageBadge(message: ChatItemModel, index: Int): View?
    }

    interface ShowStickersListener {
        fun onShowStickers(stickerContent: StickerContent)
    }

    var hashTagListener: HashTagSpan.HashTagListener? = null

    open fun onForwardClick(message: MessageModel) {

    }

    /**
     * Default hooks do nothing and report the event as not handled; subclasses override them.
     */
    open fun onClick(message: MessageModel?, viewId: Int): Boolean {
        return false
    }

    open fun onAvatarClick(uid: Int) {
    }

    open fun onAvatarLongClick(uid: Int) {
    }

    open fun onLongClick(message: MessageModel): Boolean {
        return false
    }
    open fun onClick(message: MessageModel?, isMenuLock: Boolean): Boolean {
        return false
    }

    /**
     * Like the scan in scrollWithSortDate, but it returns the first match and also accepts the
     * oldest loaded item when it is newer than the target. For [300, 200, 100]: 250 gives 0, 50
     * gives 2, and 350 gives -1.
     */
    private fun getPositionBySortDate(sortDate: Long): Int {
        val items = messagesAdapter.snapshot().items
        return items.mapIndexed { i, item ->
            val prevItem = items.getOrNull(i + 1)

            // выбираем все айтемы с sortDate = sortDate t.e. (messageModel to headerModel)
            // и пару дата сообщений, между которыми искомая (messageModel to messageModel)
            if (item.sortDate == sortDate
                || item.sortDate > sortDate && (prevItem == null || sortDate > prevItem.sortDate)) {
                i
            } else {
                -1
            }
        }.firstOrNull { it != -1 } ?: -1
    }

    /**
     * Open so subclasses can change how the scroll-to-bottom button appears and disappears.
     */
    open fun showScrollFab() {
        binding.fab.show()
    }

    open fun hideScrollFab() {
        binding.fab.hide()
    }

    /**
     * Argument keys read in onCreate.
     */
    companion object {
        internal const val EXTRA_PEER = "EXTRA_PEER"
        internal const val EXTRA_PARENT_ID = "EXTRA_PARENT_ID"
        internal const val MESSAGE_ID_TO_SCROLL = "message_id_to_scroll"
    }
}
