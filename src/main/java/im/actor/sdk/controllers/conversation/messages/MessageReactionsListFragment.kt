/*
 * A bottom sheet listing who reacted to a message and with which reaction. The message comes in as
 * a parcelable argument set by create. Each user of each reaction is flattened into one adapter
 * row. The back button hands the message to the parent fragment, if it implements OnReactionBack,
 * and then closes the sheet.
 */
package im.actor.sdk.controllers.conversation.messages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.sdk.databinding.MessageReactionsFragmentBinding
import im.actor.sdk.view.FullBottomSheetFragment

class MessageReactionsListFragment: FullBottomSheetFragment<MessageReactionsFragmentBinding>() {
    companion object {
        /**
         * Use this factory, because onViewCreated reads the "message" argument and dismisses the
         * sheet at once if it is missing.
         */
        fun create(message: ChatItemModel.MessageModel) = MessageReactionsListFragment().apply {
            arguments = Bundle().apply {
                putParcelable("message", message)
            }
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): MessageReactionsFragmentBinding = MessageReactionsFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val message: ChatItemModel.MessageModel = requireArguments().getParcelable<ChatItemModel.MessageModel>("message") ?: return dismiss()

        binding.messageReactionsBackBtn.setOnClickListener {
            (parentFragment as? OnReactionBack)?.onReactionBack(message)
            dismiss()
        }

        val adapter = MessageReactionsListAdapter()
        binding.messageReactionsListRV.adapter = adapter
        // Rows follow reaction order, then user order. For example, A with users 1 and 2, then B
        // with user 3, gives (1,A), (2,A), (3,B). Null reactions give an empty list.
        adapter.items = mutableListOf<PeopleWithReaction>().apply {
            message.reactions?.forEach {reaction ->
                reaction.users.forEach {
                    add(PeopleWithReaction(it, reaction.code))
                }
            }
        }
    }
}
