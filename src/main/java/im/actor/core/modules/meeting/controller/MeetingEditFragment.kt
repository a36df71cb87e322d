/*
 * Creates a new meeting or edits an existing one, depending on the meeting rid read from the host
 * activity's intent. A rid of 0 builds a fresh MeetingModel. Any other rid loads the model through
 * MeetingViewModel, and the activity finishes if nothing is found. bindModel then fills every
 * section from the shared mutable `model`. Pickers shown as child fragments report back through
 * the On*Picked callbacks, which write into `model` and rebind only their own section.
 * Attachments, agendas, decisions and chat are set up only for an existing meeting. next()
 * validates the input and adds or updates the meeting, and delete() marks it pending and deletes
 * its message.
 */
package im.actor.core.modules.meeting.controller

import android.app.Activity.RESULT_OK
import android.content.Intent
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

import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.entity.ContentType
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.content.ServiceContent
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.meeting.MeetingModule
import im.actor.core.modules.meeting.entity.Meeting
import im.actor.core.modules.meeting.storage.LocationModel
import im.actor.core.modules.meeting.storage.MeetingModel
import im.actor.core.modules.meeting.storage.TagModel
import im.actor.core.modules.meeting.util.Formatter
import im.actor.core.modules.meeting.util.MeetingIntents
import im.actor.core.modules.meeting.view.adapter.AgendasAdapter
import im.actor.core.modules.meeting.view.adapter.DecisionsAdapter
import im.actor.core.modules.meeting.view.adapter.MeetingSelectableUsersAdapter
import im.actor.core.modules.meeting.view.adapter.MeetingTagAdapter
import im.actor.core.modules.meeting.view.viewmodel.MeetingViewModel
import im.actor.core.modules.project.controller.OnDatePickerJobDone
import im.actor.core.modules.workspace.controller.DatePickerFragment
import im.actor.core.util.JavaUtil
import im.actor.core.util.RandomUtils
import im.actor.core.viewmodel.UserVM
import im.actor.runtime.generic.mvvm.BindedDisplayList
import im.actor.runtime.generic.mvvm.DisplayList
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.conversation.attach.AttachFragment
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.NonLazyDefaultDocumentViewModel
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.NonLazyDefaultDocumentViewModel.Companion.NonLazyDefaultDocumentLocalFilterModel
import im.actor.sdk.controllers.media.view.adapter.AttachmentAdapter
import im.actor.sdk.databinding.DialogDurationBinding
import im.actor.sdk.databinding.MeetingEditFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import im.actor.sdk.util.getColorCompat
import im.actor.sdk.util.view.OvalValueView
import im.actor.sdk.view.markdown.AndroidMarkdown

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MeetingEditFragment : EntityFragment<MeetingModule, MeetingEditFragmentBinding>(ActorSDKMessenger.messenger().meetingModule, true), OnDatePickerJobDone, OnMeetingMemberPicked, OnTagPicked, OnStatusPicked, OnLocationPicked {
    private lateinit var model: MeetingModel
    /**
     * Child message list of this meeting's chat. It is only assigned by bindShowChat, so it stays
     * null for a new meeting and until an existing meeting has been bound.
     */
    private var messageDisplayList: BindedDisplayList<Message>? = null
    private var viewModel: MeetingViewModel? = null
    /**
     * Any change to the child message list recomputes the unread badge. The listener is attached
     * in bindShowChat and onResume, and detached in onPause and openChat.
     */
    private val messageListListener = DisplayList.AndroidChangeListener<Message> {
        updateUnreadBadge()
    }
    /**
     * Starts as true and is only corrected inside the coroutine in onViewCreated. Code that runs
     * before that coroutine finishes sees every meeting as new.
     */
    private var isNew = true


    init {
        setTitle("")
        needMediaHeader = true
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): MeetingEditFragmentBinding {
        return MeetingEditFragmentBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so it lives across configuration changes of this fragment only.
        viewModel = ViewModelProvider(this).get(MeetingViewModel::class.java)
        makeBold()
        // `model` is lateinit and is only assigned in this coroutine. No section may read it
        // before one of the bindModel calls below.
        lifecycleScope.launch(Dispatchers.Main) {
            // The extra defaults to 0 when absent, so a missing extra also means "new meeting".
            val meetingRid = requireActivity().intent.getLongExtra("PARAM_1", 0)
            isNew = meetingRid == 0L
            // The new model takes a fresh random id from RandomUtils and the current time. Its
            // lists are empty, several fields are null, and its status is NOT_STARTED.
            if (isNew) {
                // New meeting mode.
                model = MeetingModel(
                    peer.peerId.toLong(),
                    RandomUtils.nextRid(),
                    "",
                    Date().time,
                    Meeting.Status.NOT_STARTED.value,
                    null,
                    null,
                    null,
                    listOf(),
                    JavaUtil.getSortKey(null),
                    listOf(),
                    listOf(),
                    true,
                )
                bindModel()
            } else {
                // Edit meeting mode.
                val loadedModel = viewModel!!.getMeeting(peer, meetingRid)
                // No stored meeting for this rid: the screen closes without binding anything.
                if (loadedModel == null) {
                    finishActivity()
                } else {
                    model = loadedModel
                    bindModel()
                }
            }
        }
    }

    /**
     * The listener is removed in onPause, so the badge is recomputed here to catch up on changes
     * made while paused. Safe calls cover the case where bindShowChat has not run yet.
     */
    override fun onResume() {
        super.onResume()
        if (!isNew) {
            messageDisplayList?.addAndroidListener(messageListListener)
            updateUnreadBadge()
        }
    }

    override fun onPause() {
        super.onPause()
        if (!isNew)
            messageDisplayList?.removeAndroidListener(messageListListener)
    }

    /**
     * Applied right after view creation, before the model is loaded, so it touches only static
     * labels and inputs.
     */
    private fun makeBold() {
        binding.meetingEditTitleET.typeface = Fonts.bold()
        binding.meetingEditDescriptionET.typeface = Fonts.bold()
        binding.meetingEditEmptyDateTV.typeface = Fonts.bold()
        binding.meetingEditEmptyDurationTV.typeface = Fonts.bold()
        binding.meetingEditEmptyMembersTV.typeface = Fonts.bold()
        binding.meetingEditEmptyTagTV.typeface = Fonts.bold()
        binding.meetingEditEmptyLocationTV.typeface = Fonts.bold()
        binding.meetingEditLocationTitleTV.typeface = Fonts.bold()
        binding.meetingEditEmptyAttachTV.typeface = Fonts.bold()
        binding.meetingEditAttachCounterTV.typeface = Fonts.bold()
        binding.meetingEditAgendasTitleTV.typeface = Fonts.bold()
        binding.meetingEditDecisionsTitleTV.typeface = Fonts.bold()
        binding.meetingEditShowChatTV.typeface = Fonts.bold()
        binding.meetingEditUnreadBadgeTV.typeface = Fonts.bold()
    }

    /**
     * Each binder reads only `model`, `isNew` and `peer`. It must run after both `model` and
     * `isNew` are set, and a single binder can be called again on its own after a pick.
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
    }

    private fun bindTitle() {
        binding.meetingEditTitleET.setText(model.title)
    }

    private fun bindDescription() {
        binding.meetingEditDescriptionET.setText(model.description)
    }

    /**
     * Switches between two states. With no date, the empty label grows to fill the flex row and
     * opens the picker. With a date, the oval view shows it with a remove button, and the empty
     * label is emptied, disabled and given no flex growth.
     */
    private fun bindDate() {
        if (model.date == null) {
            gone(binding.meetingEditDateOV)
            binding.meetingEditEmptyDateTV.apply {
                text = getString(R.string.date)
                isEnabled = true
                (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 1f
                requestLayout()
                setOnClickListener {
                    pickDate()
                }
            }
            gone(binding.meetingEditRecordDateTV)
        } else {
            binding.meetingEditDateOV.apply {
                setTimeEnable(true)
                setDate(model.date!!)
                setCallBack(object : OvalValueView.EventCallBack {
                    override fun onContentClick() {
                        pickDate()
                    }

                    // Clearing the date returns the section to its empty state. next() refuses to
                    // save without a date, so a new one must be picked before saving.
                    override fun onRemoveClick() {
                        model.date = null
                        bindDate()
                    }
                })
                visible(this)
            }
            binding.meetingEditEmptyDateTV.apply {
                text = ""
                isEnabled = false
                (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 0f
                requestLayout()
            }
            // For an existing meeting, the record date is the date of the conversation message
            // whose id equals the meeting's randomId. The line is shown only when that message is
            // found.
            if (!isNew) {
                binding.meetingEditRecordDateTV.apply {
                    val msg: Message? =
                        ActorSDKMessenger.messenger().moduleContext.messagesModule.getConversationEngine(
                            peer
                        ).getValue(model.randomId)
                    if (msg != null) {
                        text = getString(
                            R.string.meeting_record_date,
                            LayoutUtil.formatNumber(
                                ActorSDKMessenger.messenger().formatter.formatGenericDateAndTime(
                                    msg.date
                                )
                            )
                        )
                        visible(this)
                    }
                }
            }
        }
    }

    /**
     * Opens on the current date, or on now when none is set. The chosen value comes back through
     * onDatePicked.
     */
    private fun pickDate() {
        hideKeyboard()
        DatePickerFragment.create(model.date ?: Date().time, true)
            .show(childFragmentManager, "DatePickerFragment")
    }

    /**
     * Duration is stored in minutes, and 0 is treated like null (empty state). For example, 95 is
     * shown as 95 / 60 = 1 hour and 95 % 60 = 35 minutes.
     */
    private fun bindDuration() {
        if (model.duration == null || model.duration == 0) {
            gone(binding.meetingEditDurationOV)
            binding.meetingEditEmptyDurationTV.apply {
                text = getString(R.string.meeting_duration)
                isEnabled = true
                (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 1f
                requestLayout()
                setOnClickListener {
                    pickDuration()
                }
            }
        } else {
            binding.meetingEditDurationOV.apply {
                setText(
                    LayoutUtil.formatNumber(
                        Formatter.formatDuration(
                            context,
                            model.duration!! / 60,
                            model.duration!! % 60
                        )
                    )
                )
                setCallBack(object : OvalValueView.EventCallBack {
                    override fun onContentClick() {
                        pickDuration()
                    }

                    override fun onRemoveClick() {
                        model.duration = null
                        bindDuration()
                    }
                })
                visible(this)
            }
            binding.meetingEditEmptyDurationTV.apply {
                text = ""
                isEnabled = false
                (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 0f
                requestLayout()
            }
        }
    }

    /**
     * The local `binding` below shadows the fragment's view binding. Inside this method it refers
     * only to the dialog's layout.
     */
    private fun pickDuration() {
        hideKeyboard()
        val binding = DialogDurationBinding.inflate(layoutInflater)
        // Pickers allow 0–23 hours and 0–59 minutes, so the largest value the dialog can produce
        // is 23 * 60 + 59 = 1439 minutes.
        binding.durationMinuteNP.minValue = 0
        binding.durationMinuteNP.maxValue = 59
        binding.durationHourNP.minValue = 0
        binding.durationHourNP.maxValue = 23
        // Pre-fills the pickers from the stored minutes. For example, 150 gives hour 2 and minute
        // 30.
        if (model.duration != null && model.duration != 0) {
            binding.durationHourNP.value = model.duration!! / 60
            binding.durationMinuteNP.value = model.duration!! % 60
        }
        // Accepting 0 hours and 0 minutes stores 0, which bindDuration shows as the empty state.
        // Cancel leaves the model untouched.
        MaterialAlertDialogBuilder(requireActivity())
            .setMessage(getString(R.string.meeting_duration))
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_accept) { _, _ ->
                model.duration =
                    binding.durationHourNP.value * 60 + binding.durationMinuteNP.value
                bindDuration()
            }
            .setView(binding.root)
            .show()
    }

    /**
     * The empty label's click listener is set on every call. The user list is rebuilt in a
     * coroutine each time, with a new adapter.
     */
    private fun bindMember() {
        binding.meetingEditEmptyMembersTV.setOnClickListener {
            pickMember()
        }
        lifecycleScope.launch(Dispatchers.Main) {
            // Member ids with no known user are dropped here, so they are never displayed,
            // although they stay in model.memberUserIds.
            val memberUsers =
                model.memberUserIds.mapNotNull { userId -> ActorSDKMessenger.users().getOrNull(userId.toLong()) }
            val guestUsers =
                viewModel!!.getGuestUsersByIds(peer = peer, model.guestUserIds)

            // The section counts as empty only when there are neither members nor guests.
            if (memberUsers.isEmpty() && guestUsers.isEmpty()) {
                visible(binding.meetingEditEmptyMembersTV)
                gone(binding.meetingEditMembersContainerLL)
            } else {
                val adapter = MeetingSelectableUsersAdapter(
                    users = memberUsers.toMutableList(),
                    guestUsers = guestUsers.toMutableList(),
                    listener = MemberSelectionEvents(this@MeetingEditFragment),
                    canEditMembers = true, showNames = true)
                binding.meetingEditMembersRV.apply {
                    layoutManager = FlexboxLayoutManager(context)
                    setAdapter(adapter)
                }
                gone(binding.meetingEditEmptyMembersTV)
                visible(binding.meetingEditMembersContainerLL)

            }
        }
    }

    /**
     * After removal, both id lists are rebuilt from what the adapter still holds: member ids from
     * user ids (ids with no known user, never shown, are kept) and guest ids from randomId. If the
     * adapter is not a MeetingSelectableUsersAdapter, the model is left unchanged but the section
     * still rebinds.
     */
    fun removeMember(user: Any) {
        MaterialAlertDialogBuilder(requireActivity())
            .setMessage(getString(R.string.meeting_alert_delete_attendee))
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_delete) { _, _ ->
                (binding.meetingEditMembersRV.adapter as? MeetingSelectableUsersAdapter)?.apply {
                    remove(user)
                    val kept = users.map { it.id }
                    model.memberUserIds = model.memberUserIds.filter { id -> id in kept || ActorSDKMessenger.users().getOrNull(id.toLong()) == null }
                    model.guestUserIds = guestUsers.map { it.randomId }
                }
                bindMember()
            }
            .show()
    }

    /**
     * Passes the current member and guest id lists so the picker can start from them.
     * onMemberPicked later replaces both lists wholesale.
     */
    fun pickMember() {
        hideKeyboard()
        MeetingMemberPickerFragment.create(
            groupId = peer.peerId,
            selectedUsers = model.memberUserIds,
            selectedGuestUsers = model.guestUserIds
        )
            .show(childFragmentManager, "MeetingMemberPickerFragment")
    }

    /**
     * Tags are resolved from model.tagIds by the view model. Only the tags it returns are
     * displayed.
     */
    private fun bindTag() {
        binding.meetingEditEmptyTagTV.setOnClickListener {
            pickTag()
        }
        lifecycleScope.launch(Dispatchers.Main) {
            val tags: List<TagModel> =
                viewModel!!.getMeetingTags(peer = peer, model.tagIds)

            if (tags.isEmpty()) {
                visible(binding.meetingEditEmptyTagTV)
                gone(binding.meetingEditTagsNotEmptyContainerLL)
            } else {
                val adapter = MeetingTagAdapter(
                    items = tags.toMutableList(),
                    events = TagSelectionEvents(this@MeetingEditFragment),
                    enableAdd = true
                )
                binding.meetingEditTagsRV.apply {
                    layoutManager = FlexboxLayoutManager(context)
                    setAdapter(adapter)
                }
                gone(binding.meetingEditEmptyTagTV)
                visible(binding.meetingEditTagsNotEmptyContainerLL)
            }
        }
    }

    /**
     * Preselection comes from the adapter's items, not from model.tagIds. Before any tag adapter
     * has been set, the picker receives an empty list.
     */
    fun pickTag() {
        hideKeyboard()
        MeetingPickTagFragment.create(
            peer = peer, isAdmin = true,
            selectedTagIds = (binding.meetingEditTagsRV.adapter as? MeetingTagAdapter)?.items?.map { it.randomId }
                ?: listOf())
            .show(childFragmentManager, "MeetingPickTagFragment")

    }

    /**
     * The location counts as empty when address and link are null or empty and there are no
     * coordinates. That includes model.location itself being null, because every safe call then
     * yields null.
     */
    private fun bindLocation() {
        if (model.location?.address.isNullOrEmpty() && model.location?.location == null && model.location?.link.isNullOrEmpty()) {
            binding.meetingEditEmptyLocationTV.setOnClickListener {
                pickLocation()
            }
            visible(binding.meetingEditEmptyLocationTV)
            gone(binding.meetingEditLocationNotEmptyContainerCL)
        } else {
            gone(binding.meetingEditEmptyLocationTV)

            // Reaching this branch means at least one location field is set, so model.location is
            // non-null. The `!!` in the remove listeners relies on this.
            binding.meetingEditAddLocationIV.setOnClickListener {
                pickLocation()
            }
            visible(binding.meetingEditLocationNotEmptyContainerCL)

            // Each remove icon clears one field and rebinds. Once all three are cleared, the
            // section goes back to its empty state while the location object itself remains.
            binding.meetingEditLocationRemoveIV.setOnClickListener {
                model.location!!.location = null
                bindLocation()
            }
            binding.meetingEditLocationAddressRemoveIV.setOnClickListener {
                model.location!!.address = null
                bindLocation()
            }
            binding.meetingEditLocationLinkRemoveIV.setOnClickListener {
                model.location!!.link = null
                bindLocation()
            }

            if (model.location!!.location != null) {
                binding.meetingEditLocationSDV.apply {
                    setOnClickListener {
                        startActivity(
                            Intents.openLocation(
                                requireContext(),
                                model.location!!.location!!.latitude,
                                model.location!!.location!!.longitude
                            )
                        )
                    }

                    // Clears any map image from earlier coordinates before the new one downloads.
                    // The cast picks the String overload of setImageURI.
                    setImageURI(null as String?)

                    DownloadLocationImageHelper.downloadMapImage(
                        requireContext(),
                        model.location!!.location!!.latitude,
                        model.location!!.location!!.longitude,
                        "300x150"
                    ).then {
                        // The download result is dropped if the fragment is no longer visible.
                        // Otherwise it is bound on the main dispatcher.
                        if (!isVisible) {
                            return@then
                        }
                        lifecycleScope.launch(Dispatchers.Main) {
                            LocationImageBinder(this@MeetingEditFragment, it).bind()
                        }
                    }
                    visible(this)
                }
                visible(binding.meetingEditLocationRemoveIV)

            } else {
                gone(binding.meetingEditLocationSDV)
                gone(binding.meetingEditLocationRemoveIV)
            }

            if (!model.location?.address.isNullOrEmpty()) {
                binding.meetingEditLocationAddressTV.apply {
                    text = model.location!!.address
                    visible(this)
                }
                visible(binding.meetingEditLocationAddressRemoveIV)
            } else {
                gone(binding.meetingEditLocationAddressTV)
                gone(binding.meetingEditLocationAddressRemoveIV)
            }

            if (!model.location?.link.isNullOrEmpty()) {
                binding.meetingEditLocationLinkTV.apply {
                    text =
                        AndroidMarkdown.processOnlyLinks(context, model.location!!.link)
                    movementMethod = LinkMovementMethod()
                    visible(this)
                }
                visible(binding.meetingEditLocationLinkRemoveIV)
            } else {
                gone(binding.meetingEditLocationLinkTV)
                gone(binding.meetingEditLocationLinkRemoveIV)
            }
        }
    }

    /**
     * Passes the current location, which may be null. onLocationPicked later replaces the whole
     * location object.
     */
    private fun pickLocation() {
        hideKeyboard()
        MeetingEditLocationFragment.create(
            model = model.location,
            isEditMode = true
        ).show(childFragmentManager, "MeetingEditLocationFragment")
    }

    /**
     * Skipped for a new meeting. For an existing one, it installs an AttachFragment keyed by peer
     * and randomId, plus a list of the meeting's attachments.
     */
    private fun bindAttachment() {
        if (isNew)
            return
        childFragmentManager.beginTransaction()
            .replace(
                R.id.meetingEditAttachmentFragmentContainerFL,
                AttachFragment.create(peer, model.randomId)
            )
            .commit()
        visible(binding.meetingEditAttachmentContainerLL)

        binding.meetingEditEmptyAttachTV.setOnClickListener {
            pickAttachment()
        }
        binding.meetingEditAddAttachIV.setOnClickListener {
            pickAttachment()
        }

        // Opening the chat from an attachment passes that item's rid, so the chat scrolls to it.
        val adapter =
            AttachmentAdapter(peer,
                "im.actor.sdk.controllers.media.controller.LIST_VIEW_HOLDER_IN_MEETING",
                openChatCallBack = {
                    openChat(it.rid)
                }
            )
        binding.meetingEditAttachmentsRV.adapter = adapter

        // Builds the document view model by reflection through its (Peer,
        // NonLazyDefaultDocumentLocalFilterModel) constructor, filtered to this meeting's randomId
        // and the attachable content types. getConstructor throws if no such public constructor
        // exists.
        val factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val localFilterModel = NonLazyDefaultDocumentLocalFilterModel(
                    model.randomId, ContentType.getAttachableTypes().toList()
                )
                return modelClass.getConstructor(Peer::class.java, NonLazyDefaultDocumentLocalFilterModel::class.java)
                    .newInstance(peer, localFilterModel)
            }
        }

        // ViewModelProvider keeps one instance per class in this fragment's store. The factory
        // runs only the first time, and later calls reuse that instance with its original filter.
        val viewModel = ViewModelProvider(this, factory).get(NonLazyDefaultDocumentViewModel::class.java)
        // Both loaders run in the view lifecycle scope, so they are cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch { AttachmentLoader(viewModel, adapter, this@MeetingEditFragment).load() }
        viewLifecycleOwner.lifecycleScope.launch {AttachmentCountLoader(viewModel, this@MeetingEditFragment).load()}
    }

    /**
     * Returns null when the container holds no AttachFragment, as for a new meeting.
     * pickAttachment, onActivityResult and onBackPressed then do nothing.
     */
    private fun findAttachmentFragment(): AttachFragment? {
        return childFragmentManager
            .findFragmentById(R.id.meetingEditAttachmentFragmentContainerFL) as? AttachFragment
    }

    /**
     * Detaches the badge listener while the chat is open; onResume attaches it again. The child
     * engine is cleared and then refilled from the meeting's child messages before the chat
     * activity starts.
     */
    private fun openChat(messageIdToScroll: Long = 0) {
        messageDisplayList?.removeAndroidListener(messageListListener)
        val conversationChildEngine = ActorSDKMessenger.messenger().moduleContext
            .messagesModule.getConversationChildEngine(
                peer,
                model.randomId
            )
        conversationChildEngine.clear()
        ActorSDKMessenger.messenger().moduleContext.messagesModule.getConversationEngine(peer)
            .getChildren(model.randomId) { models: List<Message>, _: Long, _: Long ->
                val filtered = models.filter { filterMessage(it) }
                conversationChildEngine?.addOrUpdateItems(filtered)
                // Service messages are removed by rid, so the chat shows only non-service
                // children.
                conversationChildEngine?.removeItems(models.subtract(filtered.toSet()).map { it.rid }
                    .toLongArray())
                // A non-zero id opens the chat scrolled to that message. The default 0 opens it
                // plainly.
                if (messageIdToScroll != 0L) {
                    startActivity(
                        MeetingIntents.openMeetingChatAndScroll(
                            requireActivity(),
                            model.randomId,
                            messageIdToScroll
                        )
                    )
                } else {
                    startActivity(
                        MeetingIntents.openMeetingChat(
                            requireActivity(),
                            model.randomId
                        )
                    )
                }
            }
    }

    /**
     * True for anything but service content. This is the rule for what the chat and the badge
     * count.
     */
    private fun filterMessage(message: Message): Boolean {
        return message.content !is ServiceContent
    }

    /**
     * Unread means neither sent by me nor seen by me, and the badge counts only the non-service
     * part. For example, with 5 children (2 mine, 1 seen, 1 unread text, 1 unread service), the
     * badge shows 1.
     */
    private fun updateUnreadBadge(needSeen: Boolean = false) {
        if (!isVisible)
            return
        ActorSDKMessenger.messenger().moduleContext.messagesModule.getConversationEngine(peer)
            .getChildren(model.randomId) { models: List<Message>, _: Long, _: Long ->
                val unreadMessages = models.filter { !isSeen(it) }
                val realUnreadCount = unreadMessages.filter { filterMessage(it) }.size

                // Requested only from bindShowChat. Unread service messages never appear in the
                // badge, so they are marked seen here instead of staying unread.
                if (needSeen) {
                    // Mark unread service messages as seen.
                    val unreadServiceMessages = unreadMessages.filter { !filterMessage(it) }
                    if (unreadServiceMessages.isNotEmpty())
                        module.seenMessages(peer, unreadServiceMessages)
                }
                lifecycleScope.launch(Dispatchers.Main){
                   updateUnreadBadgeCount(this@MeetingEditFragment, realUnreadCount)
                }
            }
    }

    /**
     * A size of 0 hides the header and list and shows the empty label. Otherwise the counter reads
     * "<size> <hint>", with formatNumber applied to the whole string.
     */
    fun updateAttachmentCounter(size: Int) {
        if (!isVisible)
            return
        if (size == 0) {
            gone(binding.meetingEditAttachHeaderLL)
            gone(binding.meetingEditAttachmentsRV)
            visible(binding.meetingEditEmptyAttachTV)
        } else {
            visible(binding.meetingEditAttachHeaderLL)
            visible(binding.meetingEditAttachmentsRV)
            gone(binding.meetingEditEmptyAttachTV)
            binding.meetingEditAttachCounterTV.text =
                LayoutUtil.formatNumber("$size ${getString(R.string.meeting_attachment_hint)}")
        }
    }

    private fun isSeen(m: Message): Boolean {
        return m.senderId == ActorSDKMessenger.myUid() || m.isSeenByMe
    }

    private fun pickAttachment() {
        findAttachmentFragment()?.show()
    }

    /**
     * Skipped for a new meeting. Agendas and decisions share one container, so either binder makes
     * it visible.
     */
    private fun bindAgendas() {
        if (isNew)
            return
        visible(binding.meetingEditAgendaAndDecisionContainerCL)
        binding.meetingEditAddAgendaIV.setOnClickListener {
            pickAgenda()
        }

        // Pending items cannot be opened for editing; taps on them are ignored.
        val adapter = AgendasAdapter(
            peer = peer, dragEnabled = true,
            onItemClicked = { item ->
                if (!item.pending) {
                    pickAgenda(item.randomId)
                }
            })
        binding.meetingEditAgendasDLV.apply {
            setAdapter(adapter, false)
            setLayoutManager(LinearLayoutManager(context))
            setDragListCallback(adapter)
            setDragListListener(adapter)
            setCanDragHorizontally(false)
            setDragEnabled(true)
        }

        // Both observers are tied to the view lifecycle. The list is refreshed from the agendas of
        // this meeting, and the guest users are supplied separately.
        viewModel!!.getAgendasByMeetingLive(peer, model.randomId)
            .observe(viewLifecycleOwner) { AgendasListObserver(adapter, this)(it) }
        viewModel!!.getGuestUsersLive(peer)
            .observe(viewLifecycleOwner) { AgendasGuestsObserver(adapter)(it) }
    }

    /**
     * With an id, create may return null. In that case the method falls through and opens the
     * creation form for a new agenda under this meeting instead.
     */
    private fun pickAgenda(agendaId: Long? = null) {
        hideKeyboard()
        if (agendaId != null) {
            val updateFragment = MeetingEditAgendaFragment.create(peer, agendaId, true)
            if (updateFragment != null) {
                updateFragment.show(childFragmentManager, "MeetingEditAgendaFragment")
                return
            }
        }
        MeetingEditAgendaFragment.create(peer, model.randomId)
            .show(childFragmentManager, "MeetingEditAgendaFragment")
    }

    /**
     * Same structure as bindAgendas, but for decisions. It is also skipped for a new meeting.
     */
    private fun bindDecisions() {
        if (isNew)
            return
        visible(binding.meetingEditAgendaAndDecisionContainerCL)
        binding.meetingEditAddDecisionIV.setOnClickListener {
            pickDecision()
        }

        val adapter = DecisionsAdapter(
            peer = peer,
            dragEnabled = true,
            onItemClicked = { item ->
                if (!item.pending) {
                    pickDecision(item.randomId)
                }
            })
        binding.meetingEditDecisionsDLV.apply {
            setAdapter(adapter, false)
            setLayoutManager(LinearLayoutManager(context))
            setDragListCallback(adapter)
            setDragListListener(adapter)
            setCanDragHorizontally(false)
            setDragEnabled(true)
        }

        viewModel!!.getDecisionsByMeetingIdLive(peer, model.randomId)
            .observe(viewLifecycleOwner) { DecisionsListObserver(adapter, this)(it) }
        viewModel!!.getGuestUsersLive(peer)
            .observe(viewLifecycleOwner) { DecisionsGuestsObserver(adapter)(it) }
    }

    /**
     * With an id, a null from create falls through to creating a new decision under this meeting.
     */
    private fun pickDecision(decisionId: Long? = null) {
        hideKeyboard()
        if (decisionId != null) {
            val updateFragment = MeetingEditDecisionFragment.create(peer, decisionId, true)
            if (updateFragment != null) {
                updateFragment.show(childFragmentManager, "MeetingEditDecisionFragment")
                return
            }
        }
        MeetingEditDecisionFragment.create(peer, model.randomId)
            .show(childFragmentManager, "MeetingEditDecisionFragment")
    }

    /**
     * Skipped for a new meeting. It subscribes to the meeting's child message list, makes the chat
     * row fully opaque, and computes the first badge with needSeen set.
     */
    private fun bindShowChat() {
        if (isNew)
            return
        messageDisplayList = ActorSDKMessenger.messenger()
            .getChildMessageDisplayList(peer, model.randomId)
        messageDisplayList!!.addAndroidListener(messageListListener)

        binding.meetingEditShowChatTV.alpha = 1f
        binding.meetingEditShowChatBgCL.setOnClickListener { openChat() }
        updateUnreadBadge(true)
    }

    private fun bindStatus() {
        // The model stores the status as an int, and parse maps it back to a Meeting.Status for
        // colors, title and icon.
        val status: Meeting.Status = Meeting.Status.parse(model.status)
        binding.meetingEditStatusBT.apply {
            setTextColor(getColorCompat(context, Meeting.Status.getStatusTextColor(status)))
            text = Meeting.Status.getTitle(context, status)
            val iconId: Int = Meeting.Status.getIconId(status)
            // The icon goes to the left in RTL and to the right otherwise, so it sits at the
            // trailing end either way.
            if (LayoutUtil.isRTL())
                setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0)
            else
                setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0)

            // In night mode the tint is one fixed color whatever the status. Otherwise it follows
            // the status.
            ViewCompat.setBackgroundTintList(
                this, ColorStateList.valueOf(
                    getColorCompat(
                        context,
                        if (LayoutUtil.inNightMode(context)) R.color.material_night_light_blue
                        else Meeting.Status.getStatusBackgroundColor(
                            status
                        )
                    )
                )
            )
            setOnClickListener {
                pickStatus()
            }
        }
    }

    private fun pickStatus() {
        hideKeyboard()
        MeetingStatusPicker.create(
            MeetingStatusPicker.StatusType.MEETING,
            model.status
        ).show(childFragmentManager, "MeetingStatusPicker")
    }

    /**
     * Does nothing when the activity has no focused view.
     */
    private fun hideKeyboard() {
        activity?.currentFocus?.let {
            KeyboardHelper.setImeVisibility(it, false)
        }
    }

    /**
     * Saves in order: a connection check (edits only), a non-blank trimmed title, then a required
     * date. The title is written to the model before the date check, so a failed date check still
     * keeps it.
     */
    fun next() {
        if (!isNew && GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }

        val title = binding.meetingEditTitleET.text.toString().trim()
        if (title.isEmpty()) {
            toast(R.string.meeting_title_required)
            return
        }
        model.title = title

        if (model.date == null) {
            toast(R.string.meeting_date_required)
            return
        }

        // A blank description is stored as null rather than an empty string.
        model.description = binding.meetingEditDescriptionET.text.toString().trim().ifEmpty { null }
        val meeting = Meeting.create(model)
        // A new meeting is handed to the module and the screen closes at once. An edit closes only
        // in the `then` callback of the update.
        if (isNew) {
            module.addMeeting(peer = peer, meeting = meeting)
            finishActivity()
        } else {
            execute(
                module.updateMeeting(
                    peer = peer,
                    meeting = meeting,
                    oldRid = model.randomId,
                )
            ).then {
                finishActivity()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next_delete, menu)
        // The delete item is shown only when isNew is false at the time the menu is created.
        menu.findItem(R.id.delete).isVisible = !isNew
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.next -> {
                next()
                true
            }
            R.id.delete -> {
                // delete
                delete()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * After confirmation, the meeting is marked pending under its randomId and the message with
     * that id is deleted, then the screen closes. Cancel does nothing.
     */
    private fun delete() {
        MaterialAlertDialogBuilder(requireActivity())
            .setMessage(getString(R.string.meeting_alert_delete_meeting))
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_delete) { _, _ ->
                module.updateMeetingPending(
                    peer,
                    oldRid = model.randomId,
                    pending = true
                )
                module.deleteMessages(peer, longArrayOf(model.randomId))
                finishActivity()
            }
            .show()
    }

    /**
     * Each picker callback writes its result into the shared model and rebinds only the affected
     * section. Nothing is saved until next().
     */
    override fun onDatePicked(dateInMillis: Long) {
        model.date = dateInMillis
        bindDate()
    }

    override fun onMemberPicked(selectedUsers: List<Int>, selectedGuestUsers: List<Long>) {
        model.memberUserIds = selectedUsers
        model.guestUserIds = selectedGuestUsers
        bindMember()
    }

    override fun onTagPicked(tags: List<TagModel>) {
        model.tagIds = tags.map { it.randomId }
        bindTag()
    }

    /**
     * Dismissing a picker without a choice needs no change to the model.
     */
    override fun onDismissed() {
    }

    override fun onStatusPicked(pickedStatusId: Int) {
        model.status = pickedStatusId
        bindStatus()
    }

    override fun onLocationPicked(location: LocationModel) {
        model.location = location
        bindLocation()
    }

    /**
     * Any OK result hides the attach sheet, whatever the request code. A missing AttachFragment
     * makes this a no-op.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == RESULT_OK){
            findAttachmentFragment()?.hide()
        }
    }

    /**
     * Returns true only when the attach fragment exists and consumes the back press. Otherwise it
     * returns false.
     */
    fun onBackPressed(): Boolean {
        return findAttachmentFragment()?.onBackPressed() == true
    }

}
