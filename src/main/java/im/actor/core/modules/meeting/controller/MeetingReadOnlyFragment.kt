package im.actor.core.modules.meeting.controller

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.entity.ContentType
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.content.ServiceContent
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.meeting.MeetingModule
import im.actor.core.modules.meeting.entity.Meeting
import im.actor.core.modules.meeting.storage.MeetingModel
import im.actor.core.modules.meeting.util.Formatter
import im.actor.core.modules.meeting.util.MeetingIntents
import im.actor.core.modules.meeting.view.adapter.AgendasAdapter
import im.actor.core.modules.meeting.view.adapter.DecisionsAdapter
import im.actor.core.modules.meeting.view.adapter.MeetingSelectableUsersAdapter
import im.actor.core.modules.meeting.view.adapter.MeetingTagAdapter
import im.actor.core.modules.meeting.view.viewmodel.MeetingViewModel
import im.actor.core.viewmodel.UserVM
import im.actor.runtime.generic.mvvm.BindedDisplayList
import im.actor.runtime.generic.mvvm.DisplayList
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.NonLazyDefaultDocumentViewModel
import im.actor.sdk.controllers.media.view.adapter.AttachmentAdapter
import im.actor.sdk.databinding.MeetingReadOnlyFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.getColorCompat
import im.actor.sdk.util.visible
import im.actor.sdk.view.markdown.AndroidMarkdown
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A read-only view of one meeting. It receives status choices from MeetingStatusPicker through
 * OnStatusPicked.
 */
class MeetingReadOnlyFragment : EntityFragment<MeetingModule, MeetingReadOnlyFragmentBinding>(ActorSDKMessenger.messenger().meetingModule, true),
    OnStatusPicked {

    private lateinit var viewModel: MeetingViewModel

    private lateinit var model: MeetingModel

    /**
     * This list is null until bindShowChat. Its listener is attached in bindShowChat and onResume,
     * and detached in onPause and openChat.
     */
    private var messageDisplayList: BindedDisplayList<Message>? = null
    /**
     * This is the last attachment count received while visible. It is used when details are
     * expanded.
     */
    private var attachmentCount = 0

    init {
        needMediaHeader = true
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): MeetingReadOnlyFragmentBinding {
        return MeetingReadOnlyFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(MeetingViewModel::class.java)

        makeBold()

        // The meeting's randomId comes from the "PARAM_1" extra and is 0 when absent.
        val randomId = requireActivity().intent.getLongExtra("PARAM_1", 0L)
        val meetingLive = viewModel.getMeetingLive(peer, randomId)
        // A null value finishes the screen. Every non-null emission rebinds the whole model.
        meetingLive.observe(viewLifecycleOwner) {
            if (it != null) {
                model = it
                bindModel()
            } else {
                finishActivity()
            }
        }
    }

    private fun checkHasBeenHeldMeeting() {
        // A meeting whose date is earlier than now (epoch millis) starts collapsed behind the
        // more-detail button. Undated or future meetings never show that button.
        if (model.date != null && model.date!! < Date().time) {
            collapseMoreDetailItems()
            binding.meetingMoreDetail.visible()
        } else {
            binding.meetingMoreDetail.gone()
        }

        binding.meetingMoreDetail.setOnClickListener {
            expendMordDetailItems()
        }
        // This must follow the visibility change above, because bindRecordDate reads
        // meetingMoreDetail's visibility.
        bindRecordDate()
    }

    private fun collapseMoreDetailItems() {
        binding.meetingReadOnlyDescriptionTV.gone()
        binding.dividerDescription.gone()

        binding.flexDate.gone()
        binding.dividerDate.gone()

        binding.meetingReadOnlyDurationContainerFL.gone()
        binding.dividerDuration.gone()

        binding.meetingReadOnlyMembersContainerLL.gone()
        binding.dividerMember.gone()

        binding.meetingReadOnlyTagsNotEmptyContainerLL.gone()
        binding.dividerTag.gone()

        binding.meetingReadOnlyLocationNotEmptyContainerCL.gone()
        binding.dividerLocation.gone()

        binding.meetingReadOnlyAttachmentContainerLL.gone()
    }

    private fun expendMordDetailItems() {
        binding.meetingMoreDetail.gone()
        // This runs after the button is hidden, so a dated meeting hides the record date line here
        // and relies on the date section instead.
        bindRecordDate()

        if (!model.description.isNullOrBlank()) {
            binding.meetingReadOnlyDescriptionTV.visible()
            binding.dividerDescription.visible()
        }

        if (model.date != null) {
            binding.flexDate.visible()
            binding.dividerDate.visible()
        }

        if (model.duration != null && model.duration != 0) {
            binding.meetingReadOnlyDurationContainerFL.visible()
            binding.dividerDuration.visible()
        }

        // Members and tags are filled by coroutines in bindMember and bindTag. If those have not
        // finished, the adapter is null and the section stays hidden.
        if (binding.meetingReadOnlyMembersRV.adapter != null && binding.meetingReadOnlyMembersRV.adapter!!.itemCount != 0) {
            binding.meetingReadOnlyMembersContainerLL.visible()
            binding.dividerMember.visible()
        }

        if (binding.meetingReadOnlyTagsRV.adapter != null && binding.meetingReadOnlyTagsRV.adapter!!.itemCount != 0) {
            binding.meetingReadOnlyTagsNotEmptyContainerLL.visible()
            binding.dividerTag.visible()
        }

        if (!model.location?.address.isNullOrEmpty() || model.location?.location != null || !model.location?.link.isNullOrEmpty()) {
            binding.meetingReadOnlyLocationNotEmptyContainerCL.visible()
            binding.dividerLocation.visible()
        }

        // attachmentCount is set only by updateAttachmentCounter while visible. A past meeting
        // whose count arrived earlier shows its attachments here.
        if (attachmentCount != 0) {
            binding.meetingReadOnlyAttachmentContainerLL.visible()
            binding.meetingReadOnlyAttachmentsRV.visible()
            binding.meetingReadOnlyAttachCounterTV.text = LayoutUtil.formatNumber(
                "$attachmentCount ${getString(R.string.meeting_attachment_hint)}"
            )
        }
    }

    override fun onResume() {
        super.onResume()

        // The options menu is rebuilt whenever the admin-edit permission changes, because edit and
        // delete visibility depend on it.
        bind(groupVM.isCanEditAdmins) { _, _ ->
            activity?.invalidateOptionsMenu()
        }

        messageDisplayList?.addAndroidListener(messageListListener)
        updateUnreadBadge()
    }

    override fun onPause() {
        super.onPause()
        messageDisplayList?.removeAndroidListener(messageListListener)
    }

    private fun makeBold() {
        binding.meetingReadOnlyTitleTV.typeface = Fonts.bold()
        binding.meetingReadOnlyDescriptionTV.typeface = Fonts.bold()
        binding.meetingReadOnlyLocationTitleTV.typeface = Fonts.bold()
        binding.meetingReadOnlyAttachCounterTV.typeface = Fonts.bold()
        binding.meetingReadOnlyAgendasTitleTV.typeface = Fonts.bold()
        binding.meetingReadOnlyDecisionsTitleTV.typeface = Fonts.bold()
        binding.meetingReadOnlyShowChatTV.typeface = Fonts.bold()
        binding.meetingReadOnlyUnreadBadgeTV.typeface = Fonts.bold()
    }

    /**
     * checkHasBeenHeldMeeting must run last. It collapses sections that the earlier binds made
     * visible, and it sets the record date visibility, which depends on the more-detail button
     * state it sets.
     */
    private fun bindModel() {
        bindTitle()
        bindDescription()
        bindDate()
        bindDuration()
        bindMember()
        bindTag()
        bindLocation()
        bindAttachment()
        bindAgendas()
        bindDecisions()
        bindShowChat()
        bindStatus()
        checkHasBeenHeldMeeting()
    }

    private fun bindTitle() {
        binding.meetingReadOnlyTitleTV.text = model.title
    }

    private fun bindRecordDate() {
        val item = ActorSDKMessenger.messenger().moduleContext.messagesModule.getConversationEngine(peer)
            .getValue(model.randomId)
        if (item != null) {
            binding.meetingRecordDateTV.text = getString(R.string.meeting_record_date,
                LayoutUtil.formatNumber(ActorSDKMessenger.messenger().formatter.formatGenericDateAndTime(item.date)))
            // Hidden once details are expanded for a dated meeting, where the date section shows it instead
            binding.meetingRecordDateTV.visibility = if (binding.meetingMoreDetail.visibility != View.VISIBLE && model.date != null) View.GONE else View.VISIBLE
        }
    }

    private fun bindDescription() {
        if (!model.description.isNullOrBlank()) {
            binding.meetingReadOnlyDescriptionTV.visible()
            binding.meetingReadOnlyDescriptionTV.text = model.description
        } else {
            binding.meetingReadOnlyDescriptionTV.gone()
        }
    }

    private fun bindDate() {
        if (model.date == null) {
            binding.flexDate.gone()
            binding.dividerDate.gone()
            return
        }

        val meetingReadOnlyDateOV = binding.meetingReadOnlyDateOV
        // Disabled so the date view only displays and cannot be edited.
        meetingReadOnlyDateOV.isEnabled = false
        meetingReadOnlyDateOV.setTimeEnable(true)
        meetingReadOnlyDateOV.setDate(model.date!!)
        meetingReadOnlyDateOV.setCallBack(DateEventCallback())
        meetingReadOnlyDateOV.visible()

        val meetingReadOnlyRecordDateTV = binding.meetingReadOnlyRecordDateTV
        val item = ActorSDKMessenger.messenger().moduleContext.messagesModule.getConversationEngine(peer)
            .getValue(model.randomId)

        if (item != null) {
            meetingReadOnlyRecordDateTV.text = getString(R.string.meeting_record_date,
                LayoutUtil.formatNumber(ActorSDKMessenger.messenger().formatter.formatGenericDateAndTime(item.date)))
            meetingReadOnlyRecordDateTV.visible()
        }
    }

    private fun bindDuration() {
        // A null or zero duration hides the duration section.
        if (model.duration == null || model.duration == 0) {
            binding.meetingReadOnlyDurationContainerFL.gone()
            binding.meetingReadOnlyDurationOV.gone()
            return
        }

        binding.meetingReadOnlyDurationContainerFL.visible()
        val meetingReadOnlyDurationOV = binding.meetingReadOnlyDurationOV
        meetingReadOnlyDurationOV.isEnabled = false
        val context: Context = meetingReadOnlyDurationOV.context
        // The duration is split into quotient and remainder by 60. For example, 135 gives 2 and
        // 15.
        meetingReadOnlyDurationOV.setText(LayoutUtil.formatNumber(Formatter.formatDuration(context,
            model.duration!! / 60, model.duration!! % 60)))
        meetingReadOnlyDurationOV.setCallBack(DurationEventCallback())
        meetingReadOnlyDurationOV.visible()
    }

    private fun bindMember() {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val memberModels = mutableListOf<UserVM>()
            model.memberUserIds.forEach {
                // Member ids missing from the user store are skipped.
                val user = ActorSDKMessenger.users().getOrNull(it.toLong())
                if (user != null) memberModels.add(user)
            }
            val guestUsers = viewModel.getGuestUsersByIds(peer, model.guestUserIds)

            // The section stays hidden when there are neither members nor guests.
            if (memberModels.isEmpty() && guestUsers.isEmpty()) {
                binding.meetingReadOnlyMembersContainerLL.gone()
            } else {
                val memberAdapter = MeetingSelectableUsersAdapter(
                    memberModels.toMutableList(), guestUsers.toMutableList(),
                    SelectableUsersEvents(this@MeetingReadOnlyFragment), false, true
                )
                binding.meetingReadOnlyMembersRV.apply {
                    layoutManager = FlexboxLayoutManager(context)
                    adapter = memberAdapter
                }
                // Only future meetings reveal the members here. Past meetings reveal them on
                // expand, and undated ones keep the current visibility.
                if (model.date != null && model.date!! > Date().time)
                    binding.meetingReadOnlyMembersContainerLL.visible()
            }
        }
    }

    private fun bindTag() {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val meetingTagModels = viewModel.getMeetingTags(peer, model.tagIds)

            if (meetingTagModels.isEmpty()) {
                binding.meetingReadOnlyTagsNotEmptyContainerLL.gone()
            } else {
                val memberAdapter = MeetingTagAdapter(meetingTagModels.toMutableList(), TagsAdapterEvents(), enableAdd = false)
                binding.meetingReadOnlyTagsRV.apply {
                    layoutManager = FlexboxLayoutManager(context)
                    adapter = memberAdapter
                }
                if (model.date != null && model.date!! > Date().time)
                    binding.meetingReadOnlyTagsNotEmptyContainerLL.visible()
            }
        }
    }

    private fun bindLocation() {
        // The location section is hidden only when the address, the coordinates and the link are
        // all empty.
        if (model.location?.address.isNullOrEmpty() &&
            model.location?.location == null &&
            model.location?.link.isNullOrEmpty()) {
            binding.meetingReadOnlyLocationNotEmptyContainerCL.gone()
            return
        }

        binding.meetingReadOnlyLocationNotEmptyContainerCL.visible()

        // The check above returned when location was null, so location is non-null here.
        if (model.location!!.location != null) {

            binding.meetingReadOnlyLocationSDV.setOnClickListener {
                startActivity(Intents.openLocation(
                    requireContext(),
                    model.location!!.location!!.latitude,
                    model.location!!.location!!.longitude)
                )
            }

            // The previous map image is cleared before the async download, so a stale map is not
            // shown while loading.
            binding.meetingReadOnlyLocationSDV.setImageURI(null as String?)
            val size = "300x150"

            DownloadLocationImageHelper.downloadMapImage(
                context = requireContext(),
                latitude = model.location!!.location!!.latitude,
                longitude = model.location!!.location!!.longitude,
                imageSize = size
            ).then { file ->

                if (!isVisible) {
                    return@then
                }

                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    LocationImageLoader(this@MeetingReadOnlyFragment, file).bind()
                }
            }

            binding.meetingReadOnlyLocationSDV.visible()
        } else {
            binding.meetingReadOnlyLocationSDV.gone()
        }

        if (model.location!!.address.isNullOrEmpty()) {
            binding.meetingReadOnlyLocationAddressTV.gone()
        } else {
            binding.meetingReadOnlyLocationAddressTV.text = model.location!!.address
            binding.meetingReadOnlyLocationAddressTV.visible()
        }

        if (model.location!!.link.isNullOrEmpty()) {
            binding.meetingReadOnlyLocationLinkTV.gone()
        } else {
            binding.meetingReadOnlyLocationLinkTV.text = AndroidMarkdown.processOnlyLinks(
                binding.meetingReadOnlyLocationLinkTV.context, model.location!!.link
            )
            // LinkMovementMethod makes the processed links clickable.
            binding.meetingReadOnlyLocationLinkTV.movementMethod = LinkMovementMethod()
            binding.meetingReadOnlyLocationLinkTV.visible()
        }
    }

    private fun bindAttachment() {
        // The container is shown for future meetings before the count is known.
        // updateAttachmentCounter hides it again if the count is zero.
        if (model.date != null && model.date!! > Date().time) {
            binding.meetingReadOnlyAttachmentContainerLL.visible()
        }

        val adapter = AttachmentAdapter(peer, "im.actor.sdk.controllers.media.controller.LIST_VIEW_HOLDER_IN_MEETING") { message ->
            openChat(message.rid)
        }

        binding.meetingReadOnlyAttachmentsRV.adapter = adapter
        // Builds the document view model by reflection. The class must have a constructor taking
        // (Peer, NonLazyDefaultDocumentLocalFilterModel). The filter limits results to children of
        // this meeting with attachable content types.
        val viewModelFactory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                val filterModel = NonLazyDefaultDocumentViewModel.Companion.NonLazyDefaultDocumentLocalFilterModel(
                    parentId = model.randomId, documentTypes = ContentType.getAttachableTypes().toList()
                )
                return aClass.getConstructor(
                    Peer::class.java,
                    NonLazyDefaultDocumentViewModel.Companion.NonLazyDefaultDocumentLocalFilterModel::class.java
                ).newInstance(peer, filterModel)
            }
        }

        // ViewModelProvider scoped to this fragment returns the cached instance on later binds, so
        // the factory and its filter run only once per fragment.
        val viewModel = ViewModelProvider(this, viewModelFactory).get(NonLazyDefaultDocumentViewModel::class.java)

        viewLifecycleOwner.lifecycleScope.launch {
            AttachmentPagingLoader(viewModel, adapter, this@MeetingReadOnlyFragment).load()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            AttachmentCountLoader(viewModel, this@MeetingReadOnlyFragment).load()
        }
    }

    /**
     * The child engine is rebuilt from the conversation children before opening the chat. It is
     * cleared, non-service messages are added or updated, and service messages are removed. The
     * display listener is detached first, and onResume attaches it again.
     */
    private fun openChat(messageIdToScroll: Long = 0L) {
        messageDisplayList?.removeAndroidListener(messageListListener)

        val module = ActorSDKMessenger.messenger().moduleContext.messagesModule
        val currentChildEngine = module.getConversationChildEngine(peer, model.randomId)
        currentChildEngine.clear()

        module.getConversationEngine(peer).getChildren(model.randomId) { list, _, _ ->
            val filteredList = list.filter(::filterMessage)
            currentChildEngine?.addOrUpdateItems(filteredList)
            currentChildEngine?.removeItems(list.subtract(filteredList.toSet()).map { it.rid }.toLongArray())

            // A messageIdToScroll of 0 means there is no message to scroll to.
            if (messageIdToScroll != 0L) {
                startActivity(MeetingIntents.openMeetingChatAndScroll(requireActivity(), model.randomId, messageIdToScroll))
            } else {
                startActivity(MeetingIntents.openMeetingChat(requireActivity(), model.randomId))
            }
        }
    }

    private fun filterMessage(message: Message) = message.content !is ServiceContent

    /**
     * A message is unread when it was not sent by me and is not seen by me. Only non-service
     * messages count toward the badge. For example, 3 unread texts and 2 unread service messages
     * give 3.
     */
    private fun updateUnreadBadge(needSeen: Boolean = false) {
        if (!isVisible) {
            return
        }

        ActorSDKMessenger.messenger().moduleContext.messagesModule.getConversationEngine(peer)
            .getChildren(model.randomId) { list, _, _ ->
                val unReadItems = list.filter { message -> !isSeen(message) }

                val serviceUnReadMessages = unReadItems.filter { message -> message.content !is ServiceContent }
                val counter = serviceUnReadMessages.size

                // When needSeen is set, unread service messages are marked seen, because they
                // never appear in the badge.
                if (needSeen) {
                    val serviceUnSeenItemIds = unReadItems.filter { message -> message.content is ServiceContent }
                    if (serviceUnSeenItemIds.isNotEmpty()) {
                        module.seenMessages(peer, serviceUnSeenItemIds)
                    }
                }

                // The badge update is posted to the main dispatcher from the getChildren callback.
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    updateUnreadCounter(this@MeetingReadOnlyFragment, counter)
                }
            }
    }

    /**
     * A count of zero hides the list for any meeting. A nonzero count is shown only for future
     * meetings. Past meetings show the stored count when expanded.
     */
    fun updateAttachmentCounter(size: Int) {
        if (!isVisible) {
            return
        }

        this.attachmentCount = size
        if (size == 0) {
            binding.meetingReadOnlyAttachmentContainerLL.gone()
            binding.meetingReadOnlyAttachmentsRV.gone()
        } else {
            if (model.date != null && model.date!! > Date().time) {
                binding.meetingReadOnlyAttachmentContainerLL.visible()
                binding.meetingReadOnlyAttachmentsRV.visible()
                binding.meetingReadOnlyAttachCounterTV.text = LayoutUtil.formatNumber(
                    "$size ${getString(R.string.meeting_attachment_hint)}"
                )
            }
        }
    }

    /**
     * My own messages always count as seen.
     */
    private fun isSeen(m: Message) = m.senderId == ActorSDKMessenger.myUid() || m.isSeenByMe

    private fun bindAgendas() {
        binding.meetingReadOnlyAgendaAndDecisionContainerCL.visible()

        // Pending agendas ignore taps.
        val adapter = AgendasAdapter(peer, dragEnabled = false) {
            if (!it.pending) {
                pickAgenda(it.randomId)
            }
        }
        binding.meetingReadOnlyAgendasDLV.apply {
            setAdapter(adapter, false)
            setLayoutManager(LinearLayoutManager(context))
            setCanDragHorizontally(false)
            setDragEnabled(false)
        }

        viewModel.getAgendasByMeetingLive(peer, model.randomId).observe(viewLifecycleOwner) { AgendasListCallback(adapter, this)(it) }
        viewModel.getGuestUsersLive(peer).observe(viewLifecycleOwner) { AgendasGuestUsersCallback(adapter)(it) }
    }

    private fun pickAgenda(agendaId: Long) {
        hideKeyboard()
        MeetingEditAgendaFragment.create(peer = peer, agendaId = agendaId, isEditMode = false)
            .show(childFragmentManager, "MeetingReadOnlyAgendaFragment")
    }

    private fun bindDecisions() {
        binding.meetingReadOnlyAgendaAndDecisionContainerCL.visible()

        val adapter = DecisionsAdapter(peer, dragEnabled = false) {
            // Pending decisions ignore taps.
            if (!it.pending) {
                pickDecision(it.randomId)
            }
        }

        binding.meetingReadOnlyDecisionsDLV.apply {
            setAdapter(adapter, false)
            setLayoutManager(LinearLayoutManager(context))
            setCanDragHorizontally(false)
            setDragEnabled(false)
        }

        viewModel.getDecisionsByMeetingIdLive(peer, model.randomId).observe(viewLifecycleOwner) { DecisionsListCallback(adapter, this)(it) }
        viewModel.getGuestUsersLive(peer).observe(viewLifecycleOwner) { DecisionsGuestUsersCallback(adapter)(it) }
    }

    private fun pickDecision(decisionId: Long) {
        hideKeyboard()
        MeetingEditDecisionFragment.create(peer = peer, decisionId = decisionId, isEditMode = false)
            .show(childFragmentManager, "MeetingReadOnlyDecisionFragment")
    }

    private fun bindShowChat() {
        // A child display list for this meeting is fetched on each bind, and the unread listener
        // is attached to it.
        messageDisplayList = ActorSDKMessenger.messenger().getChildMessageDisplayList(peer, model.randomId)
        messageDisplayList!!.addAndroidListener(messageListListener)

        binding.meetingReadOnlyShowChatTV.alpha = 1F
        binding.meetingReadOnlyShowChatBgCL.setOnClickListener {
            openChat()
        }

        // The first bind also marks unread service messages as seen.
        updateUnreadBadge(needSeen = true)
    }

    private val messageListListener = DisplayList.AndroidChangeListener<Message> {
        updateUnreadBadge()
    }

    private fun bindStatus() {
        val statusBT = binding.meetingReadOnlyStatusBT

        // This requires a non-null status. parse turns the stored id into a status.
        val status = Meeting.Status.parse(model.status!!)

        statusBT.apply {

            setTextColor(context.getColorCompat(Meeting.Status.getStatusTextColor(status)))
            text = Meeting.Status.getTitle(context, status)

            val icon = Meeting.Status.getIconId(status)
            // The icon is placed after the text in both layout directions, on the left for RTL and
            // on the right otherwise.
            if (LayoutUtil.isRTL()) {
                setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
            } else {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)
            }

            // Night mode uses one fixed tint whatever the status.
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(
                context.getColorCompat(
                    if (LayoutUtil.inNightMode(context))
                        R.color.material_night_light_blue
                    else
                        Meeting.Status.getStatusBackgroundColor(status)
                )
            ))

            setOnClickListener {
                pickStatus()
            }
        }
    }

    private fun pickStatus() {
        // Users without edit rights get no response from tapping the status button.
        val canEdit = groupVM.isCanEditAdmins.get()
        if (canEdit) {
            hideKeyboard()

            MeetingStatusPicker.create(
                statusType = MeetingStatusPicker.StatusType.MEETING,
                oldStatusId = model.status!!
            ).show(childFragmentManager, "MeetingStatusPicker")
        }
    }

    private fun hideKeyboard() {
        activity?.currentFocus?.let { focus ->
            KeyboardHelper.setImeVisibility(focus, visible = false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.edit_delete_export, menu)

        // Edit and delete are shown only to users who can edit admins. Export is always shown.
        menu.findItem(R.id.edit).isVisible = groupVM.isCanEditAdmins.get()
        menu.findItem(R.id.delete).isVisible = groupVM.isCanEditAdmins.get()

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.edit -> {
                startActivity(MeetingIntents.openMeetingDetailEdit(requireActivity(), model.randomId))
                // This screen is finished so the edit screen replaces it.
                finishActivity()
                true
            }

            R.id.delete -> {
                delete()
                true
            }

            R.id.exportPdf -> {
                startActivity(MeetingIntents.openExportPdf(requireActivity(), model.randomId))
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun delete() {
        MaterialAlertDialogBuilder(requireActivity())
            .setMessage(getString(R.string.meeting_alert_delete_meeting))
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_delete) { _, _ ->
                module.updateMeetingPending(peer, model.randomId, true)
                // The meeting is removed by deleting the message carrying its randomId. It is
                // flagged pending just before.
                module.deleteMessages(peer, longArrayOf(model.randomId))
                finishActivity()
            }.show()
    }

    /**
     * Editing rights are checked again because the picker result can arrive later. When
     * connecting, the change is refused with a toast.
     */
    override fun onStatusPicked(pickedStatusId: Int) {
        val canEdit = groupVM.isCanEditAdmins.get()
        if (canEdit) {

            if (GlobalUtils.isConnecting()) {
                toast(R.string.error_connection)
                return
            }

            // The local model is updated and the button rebound before the server update runs.
            model.status = pickedStatusId
            bindStatus()
            val meeting = Meeting.create(model)
            execute(module.updateMeeting(peer, meeting, model.randomId))
        }
    }

}
