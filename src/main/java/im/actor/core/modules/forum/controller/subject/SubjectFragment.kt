/*
 * Shows a forum subject's chat, where admins can mark one message as the question and one as the
 * best answer. The subject LiveData from ForumViewModel drives the title, the cached subject, and
 * two pinned headers, and each header observes its marked message by rid. Context menu actions and
 * header close buttons change the cached subject and send it through module.updateItem. These
 * calls do not touch the headers themselves, which are redrawn only from the subject LiveData. Row
 * badges come from getMessageBadge and are refreshed by rebinding the rows of the old and new
 * rids.
 */
package im.actor.core.modules.forum.controller.subject

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.distinctUntilChanged
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.controller.EntityDefaultChatFragment
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.forum.ForumModule
import im.actor.core.modules.forum.storage.ItemModel
import im.actor.core.modules.forum.util.ForumConstants
import im.actor.core.modules.forum.util.ForumIntents
import im.actor.core.modules.forum.view.viewmodel.ForumViewModel
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.messages.MessageBadgeView
import im.actor.sdk.controllers.conversation.messages.MessageMenuItemAction
import im.actor.sdk.controllers.conversation.view.CallBacks
import im.actor.sdk.controllers.conversation.view.ChatHeaderView
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class SubjectFragment : EntityDefaultChatFragment<ForumModule>(ActorSDKMessenger.messenger().getForumModule(), true) {

    /**
     * The latest subject from the LiveData. It is null until the first emission, and the menu,
     * badge and removal paths bail out while it is null.
     */
    private var subject: ItemModel? = null

    /**
     * These are the rids the headers currently show. They are kept apart from subject so the
     * previously marked rows can still be found and rebound after subject is replaced.
     */
    private var questionId: Long? = null
    private var answerId: Long? = null

    /**
     * These hold the LiveData each header currently observes, so its observer can be removed
     * before the header switches to another rid.
     */
    private var questionMessageLive: LiveData<ChatItemModel.MessageModel>? = null
    private var answerMessageLive: LiveData<ChatItemModel.MessageModel>? = null

    init {
        setTitle(R.string.forum_subject)
        setUnbindOnPause(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onActiveStateAware(true)
        val viewModel = ViewModelProvider(this)[ForumViewModel::class.java]
        // parentId must be set before the view is created, or this throws.
        val subjectLive = viewModel.getSubjectLive(peer, parentId!!)
        subjectLive.observe(viewLifecycleOwner) { model ->
            if (model == null) {
                // A null subject closes the screen instead of showing an empty one.
                finishActivity()
                return@observe
            }

            setTitle(model.title)
            subject = model

            // The rows of the old question and answer are rebound here, before the header updates
            // overwrite those ids. For example, if the question moves from rid 5 to rid 9, row 5
            // rebinds here and loses its badge, and row 9 rebinds in updateQuestionHeader.
            updateMessagesHolder(questionId)
            updateMessagesHolder(answerId)

            updateQuestionHeader(model.questionId)
            updateAnswerHeader(model.answerId)
        }

        // This keeps both headers' close buttons in step with the admin edit right after they have
        // been bound.
        bind(groupVM.isCanEditAdmins) { isEditable ->
            (getHeaderWithTag(QUESTION_HEADER_TAG) as? ChatHeaderView)?.setCloseVisibility(isEditable)
            (getHeaderWithTag(ANSWER_HEADER_TAG) as? ChatHeaderView)?.setCloseVisibility(isEditable)
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateMenu(menu, menuInflater)

        menuInflater.inflate(R.menu.forum_subject_fragment_menu, menu)
        val editItem = menu.findItem(R.id.forum_subject_edit)
        // The edit item's visibility is read once, when the menu is built, and is not bound to
        // later changes.
        val isEditable = groupVM.isCanEditAdmins.get()
        editItem.isVisible = isEditable
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.forum_subject_edit) {
            startActivity(
                ForumIntents.openEditItem(
                    requireActivity(),
                    ForumConstants.ForumItemType.SUBJECT.ordinal,
                    parentId!!
                )
            )
            return true
        }

        return super.onMenuItemSelected(menuItem)
    }

    override fun shouldShowContextMenuItem(message: ChatItemModel.MessageModel, itemAction: MessageMenuItemAction): Boolean {
        // The local copy lets the nullable property be used without repeated null checks.
        val subject = subject ?: return false
        val isGuest = groupVM.isGuest.get()

        // Guests and non-admins never see any of the four marking actions.
        if (isGuest || !groupVM.isCanEditAdmins.get()) {
            return false
        }

        when (itemAction) {
            // A message cannot hold both roles, so SET is hidden when the message is already the
            // question or the answer. UNSET is shown only on the message that currently holds that
            // role.
            MessageMenuItemAction.QUESTION_SET ->
                return message.rid != subject.questionId && message.rid != subject.answerId
            MessageMenuItemAction.QUESTION_UNSET ->
                return subject.questionId != null && subject.questionId == message.rid
            MessageMenuItemAction.ANSWER_SET ->
                return message.rid != subject.answerId && message.rid != subject.questionId
            MessageMenuItemAction.ANSWER_UNSET ->
                return subject.answerId != null && subject.answerId == message.rid
            else -> return false
        }
    }

    override fun onContextMenuItemClicked(message: ChatItemModel.MessageModel, itemAction: MessageMenuItemAction): Boolean {
        val subject = subject ?: return false

        when (itemAction) {
            MessageMenuItemAction.QUESTION_SET -> {
                // The cached subject is changed in place before it is sent, so
                // shouldShowContextMenuItem and getMessageBadge see the new id at once.
                subject.questionId = message.rid
                execute(module.updateItem(peer, subject))
            }
            MessageMenuItemAction.QUESTION_UNSET -> removeQuestion()
            MessageMenuItemAction.ANSWER_SET -> {
                subject.answerId = message.rid
                execute(module.updateItem(peer, subject))
            }
            MessageMenuItemAction.ANSWER_UNSET -> removeAnswer()
            else -> return false
        }

        return true
    }

    override fun getMessageBadge(message: ChatItemModel, index: Int): View? {
        // With no context the fragment is detached, and no badge view can be built.
        context ?: return null

        if (message !is ChatItemModel.MessageModel) {
            return null
        }

        val rid = message.rid

        // The question is checked first, so a rid matching both ids would get the question badge.
        subject?.questionId?.let { id ->
            if (rid == id) {
                return MessageBadgeView(requireContext()).apply {
                    bind(
                        getString(R.string.forum_question),
                        R.color.material_blue_primary
                    )
                    setTextSize(ActorStyle.getTextSizeNano(context))
                    setTextColor(Color.WHITE)
                }
            }
        }

        subject?.answerId?.let { id ->
            if (rid == id) {
                return MessageBadgeView(requireContext()).apply {
                    bind(
                        getString(R.string.forum_best_answer),
                        R.color.material_green_primary
                    )
                    setTextSize(ActorStyle.getTextSizeNano(context))
                    setTextColor(Color.WHITE)
                }
            }
        }

        // Messages with neither role fall back to the base badge.
        return super.getMessageBadge(message, index)
    }

    // Rebinds the row of the given message so its badge is refreshed
    private fun updateMessagesHolder(rid: Long?) {
        // A null rid means nothing was marked, so there is no row to refresh.
        rid ?: return

        // Only the adapter's currently loaded snapshot is searched. A message that is not loaded
        // gives -1 and is left alone.
        val position = messagesAdapter.snapshot().items.indexOfFirst {
            when (it) {
                is ChatItemModel.MessageModel ->
                    it.rid.let { chatRid -> rid != null && chatRid == rid }
                else -> false
            }
        }

        if (position != -1) {
            messagesAdapter.notifyItemChanged(position)
        }
    }

    private fun updateQuestionHeader(id: Long?) {
        questionId = id
        updateMessagesHolder(id)

        // The header is created once per tag and reused on later subject emissions.
        var questionHeader = getHeaderWithTag(QUESTION_HEADER_TAG)
        if (questionHeader == null) {
            questionHeader = ChatHeaderView(requireContext())
            addHeader(questionHeader, QUESTION_HEADER_TAG)
        }
        // The old observer is dropped so updates for a previous rid cannot overwrite the header.
        questionMessageLive?.removeObservers(viewLifecycleOwner)
        if (id == null) {
            questionHeader.gone()
        } else {
            // distinctUntilChanged skips rebinding the header when an equal message is emitted
            // again.
            questionMessageLive = viewModel.getMessageByRidLive(id).distinctUntilChanged()
            questionMessageLive!!.observe(viewLifecycleOwner) { model ->
                if (model == null) {
                    // When the lookup for the rid yields null, the header is hidden.
                    questionHeader.gone()
                } else {
                    (questionHeader as ChatHeaderView).run {
                        visible()
                        // The close button uses the edit right at bind time. Later changes come
                        // through the bind in onViewCreated.
                        setCloseVisibility(groupVM.isCanEditAdmins.get())
                        setMessage(
                            model,
                            peer,
                            R.drawable.ic_question,
                            R.color.material_blue_primary,
                            null,
                            object : CallBacks {
                                override fun onCloseClicked(peer: Peer, message: ChatItemModel.MessageModel?) {
                                    removeQuestion()
                                }

                                override fun onContentClick(peer: Peer, message: ChatItemModel.MessageModel?) {
                                    // Tapping the header scrolls the chat to the marked message.
                                    message?.let { onScrollToMessage(it,true) }
                                }
                            })
                    }
                }
            }
        }
    }

    /**
     * This mirrors updateQuestionHeader but uses the answer tag, a green check and the best-answer
     * label.
     */
    private fun updateAnswerHeader(id: Long?) {
        answerId = id
        updateMessagesHolder(id)

        var answerHeader = getHeaderWithTag(ANSWER_HEADER_TAG)
        if (answerHeader == null) {
            answerHeader = ChatHeaderView(requireContext())
            addHeader(answerHeader, ANSWER_HEADER_TAG)
        }
        answerMessageLive?.removeObservers(viewLifecycleOwner)
        if (id == null) {
            answerHeader.gone()
        } else {
            answerMessageLive = viewModel.getMessageByRidLive(id).distinctUntilChanged()
            // The observer is replaced on every subject emission that reaches here, even if the
            // rid is unchanged.
            answerMessageLive!!.observe(viewLifecycleOwner) { model ->
                if (model == null) {
                    answerHeader.gone()
                } else {
                    (answerHeader as ChatHeaderView).run {
                        visible()
                        setCloseVisibility(groupVM.isCanEditAdmins.get())
                        setMessage(
                            model,
                            peer,
                            R.drawable.ic_check,
                            R.color.material_green_primary,
                            getString(R.string.forum_best_answer),
                            object : CallBacks {
                                override fun onCloseClicked(peer: Peer, message: ChatItemModel.MessageModel?) {
                                    removeAnswer()
                                }

                                override fun onContentClick(peer: Peer, message: ChatItemModel.MessageModel?) {
                                    message?.let { onScrollToMessage(it,true) }
                                }
                            })
                    }
                }
            }
        }
    }

    private fun removeQuestion() {
        // Because subject is a mutable property it cannot be smart-cast, so !! is used after the
        // null check.
        subject ?: return
        subject!!.questionId = null
        execute(module.updateItem(peer, subject!!))
    }

    private fun removeAnswer() {
        // Only answerId is cleared, and the question stays as it is.
        subject ?: return
        subject!!.answerId = null
        execute(module.updateItem(peer, subject!!))
    }

    companion object {
        /**
         * These tags are the keys getHeaderWithTag uses to find each header again.
         */
        const val QUESTION_HEADER_TAG = "QUESTION_HEADER_TAG"
        const val ANSWER_HEADER_TAG = "ANSWER_HEADER_TAG"
    }
}
