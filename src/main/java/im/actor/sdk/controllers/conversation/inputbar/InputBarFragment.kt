/*
 * Builds the input row in code (emoji, text field, extra, attach and send). Each user action is
 * forwarded to the parent fragment if it is an InputBarCallback, and dropped otherwise.
 * updateButtons derives the send and attach buttons from the current text and five flags. Each
 * setter stores its flag and then calls updateButtons, and so does every text edit. The setters
 * and the text-related accessors use views created in onCreateView, so they need the view to
 * exist. The emoji keyboard is released with the view.
 */
package im.actor.sdk.controllers.conversation.inputbar

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.controller.MessagesFragment
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Screen
import im.actor.sdk.view.emoji.keyboard.emoji.EmojiKeyboard

/**
 * The chat's input: emoji, text, extra messages, attach and send. What the user types and sends
 * goes to the parent screen (an InputBarCallback); with audio enabled and no text, the send
 * button gives way to the voice recorder over it.
 */
class InputBarFragment : BaseFragment(), MessagesFragment.NewMessageListener {

    /**
     * Readable by the parent screen but assigned only in onCreateView; any read before then
     * throws.
     */
    lateinit var messageEditText: AppCompatEditText
        private set
    lateinit var emojiKeyboard: EmojiKeyboard
        private set
    private lateinit var sendButton: AppCompatImageView
    private lateinit var attachButton: AppCompatImageView

    private var isAudioEnabled = true
    private var isAttachEnabled = true
    private var isDisableOnEmptyText = true
    private var isInEditMode = false
    private var isCaption = false

    /**
     * Never null: an absent Editable reads as "".
     */
    val text: String
        get() = messageEditText.text?.toString() ?: ""

    /**
     * Looked up on each use rather than cached, so it always follows the current parent.
     */
    private val callback: InputBarCallback?
        get() = parentFragment as? InputBarCallback

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val size = Screen.dp(48f)
        val padding = Screen.dp(12f)
        fun button(icon: Int) = AppCompatImageView(context).apply {
            setImageResource(icon)
            setPadding(padding, padding, padding, padding)
        }
        val emojiButton = button(R.drawable.ic_emoji)
        val extraButton = button(R.drawable.ic_plus).apply { id = R.id.extraButton }
        attachButton = button(R.drawable.ic_file).apply { id = R.id.attachButton }
        sendButton = button(R.drawable.ic_send).apply { id = R.id.send }
        messageEditText = AppCompatEditText(context).apply {
            hint = getString(R.string.chat_message_hint)
            maxLines = 5
            background = null
        }
        emojiKeyboard = EmojiKeyboard(requireActivity(), messageEditText, true)
        // The keyboard is closed before the sticker is handed to the parent.
        emojiKeyboard.onStickerClicked = {
            emojiKeyboard.dismiss()
            callback?.onStickerSent(it)
        }

        emojiButton.setOnClickListener { emojiKeyboard.toggle() }
        extraButton.setOnClickListener { callback?.onExtraMessagePressed() }
        attachButton.setOnClickListener { callback?.onAttachPressed() }
        sendButton.setOnClickListener { callback?.onTextSent(text) }
        // with "Send by Enter" on, Enter sends the text instead of starting a new line
        messageEditText.setOnKeyListener { _, keyCode, event ->
            val send = keyCode == KeyEvent.KEYCODE_ENTER && ActorSDKMessenger.messenger().isSendByEnterEnabled
            // Enter is consumed on both key down and key up whenever send-by-Enter is on, but it
            // sends only on key down, so one press sends once; with the setting off, false lets
            // Enter insert a new line.
            if (send && event.action == KeyEvent.ACTION_DOWN) callback?.onTextSent(text)
            send
        }
        messageEditText.setOnFocusChangeListener { _, hasFocus -> callback?.onTextFocusChanged(hasFocus) }
        messageEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // onTyping fires only for non-empty text, while onTextChanged fires on every
                // change, with "" for null.
                if (!s.isNullOrEmpty()) callback?.onTyping()
                callback?.onTextChanged(s?.toString() ?: "")
            }

            override fun afterTextChanged(s: Editable?) {
                callback?.afterTyping(s?.toString() ?: "")
                // The order is: the full text, then the word under the cursor for autocomplete,
                // then the button state.
                callback?.onAutoCompleteWordChanged(currentWord())
                updateButtons()
            }
        })

        return LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(emojiButton, LinearLayout.LayoutParams(size, size))
            addView(messageEditText, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(extraButton, LinearLayout.LayoutParams(size, size))
            addView(attachButton, LinearLayout.LayoutParams(size, size))
            addView(sendButton, LinearLayout.LayoutParams(size, size))
            // Sets the first button state once every view exists, before any text has been typed.
            updateButtons()
        }
    }

    /**
     * The keyboard is bound to this view's text field, so it is released along with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        emojiKeyboard.release()
    }

    private fun updateButtons() {
        val empty = text.isBlank()
        // with no text the voice recorder takes the send button's place
        sendButton.visibility = if (empty && isAudioEnabled && !isInEditMode) View.INVISIBLE else View.VISIBLE
        // Empty text with isDisableOnEmptyText on leaves the button visible but disabled; blank
        // text such as spaces counts as empty.
        sendButton.isEnabled = !(empty && isDisableOnEmptyText)
        // The check icon replaces the send icon while editing a message or writing a caption.
        sendButton.setImageResource(if (isInEditMode || isCaption) R.drawable.ic_check else R.drawable.ic_send)
        attachButton.visibility = if (isAttachEnabled) View.VISIBLE else View.GONE
    }

    /**
     * The word that the cursor ends, for mentions and bot commands.
     */
    private fun currentWord(): String {
        // With no cursor (selectionEnd below 0) there is no word.
        val end = messageEditText.selectionEnd.takeIf { it >= 0 } ?: return ""
        // The search runs back from the character before the cursor to the last space or new line,
        // and the word starts just after it. E.g. in "hi @bo" with the cursor at 6, the space at 2
        // gives start 3 and the word "@bo". With no separator, -1 + 1 gives 0.
        val start = text.lastIndexOfAny(charArrayOf(' ', '\n'), (end - 1).coerceAtLeast(0)) + 1
        // With the cursor at 0 and a space at index 0, start is 1 and end is 0, which yields "".
        return if (start <= end) text.substring(start, end) else ""
    }

    fun replaceCurrentWord(word: String) {
        // The same word bounds as currentWord, but a missing cursor falls back to the end of the
        // text, and start is clamped to end. E.g. "hi @bo" with "@bob" becomes "hi @bob".
        val end = messageEditText.selectionEnd.takeIf { it >= 0 } ?: text.length
        val start = text.lastIndexOfAny(charArrayOf(' ', '\n'), (end - 1).coerceAtLeast(0)) + 1
        messageEditText.text?.replace(start.coerceAtMost(end), end, word)
    }

    fun setText(text: String, requestFocus: Boolean = false) {
        // Setting the text runs the TextWatcher, so the parent's text callbacks fire and the
        // buttons update.
        messageEditText.setText(text)
        // Places the cursor after the new text.
        messageEditText.setSelection(messageEditText.length())
        if (requestFocus) messageEditText.requestFocus()
    }

    fun setHint(hint: String) {
        messageEditText.hint = hint
    }

    fun setInEditMode(inEditMode: Boolean) {
        isInEditMode = inEditMode
        updateButtons()
    }

    fun setIsCaption(caption: Boolean) {
        isCaption = caption
        updateButtons()
    }

    fun setDisableOnEmptyText(disable: Boolean) {
        isDisableOnEmptyText = disable
        updateButtons()
    }

    fun setAudioEnabled(enabled: Boolean) {
        isAudioEnabled = enabled
        updateButtons()
    }

    fun setAttachEnabled(enabled: Boolean) {
        isAttachEnabled = enabled
        updateButtons()
    }

    /**
     * 0 lifts the limit.
     */
    fun setTextMessageLimit(limit: Int) {
        // Replaces all of the field's filters; a limit of 0 or below leaves none.
        messageEditText.filters = if (limit > 0) arrayOf(InputFilter.LengthFilter(limit)) else arrayOf()
    }

    fun requestFocus() {
        messageEditText.requestFocus()
    }

    fun clearFocus() {
        messageEditText.clearFocus()
    }

    fun onBackPressed(): Boolean = emojiKeyboard.onBackPressed()

    /**
     * A message arrived in the chat; the input keeps what is being typed.
     */
    override fun onNewMessage(m: ChatItemModel) {}

    companion object {
        /**
         * The parent screen sends for the input bar, so the chat's peer and thread stay there.
         */
        @Suppress("UNUSED_PARAMETER")
        fun create(peer: Peer, isForcePublic: Boolean?, receiverUserId: Int?, parentId: Long?): InputBarFragment =
            InputBarFragment()
    }
}
