package im.actor.sdk.controllers.conversation.inputbar

import android.net.Uri
import im.actor.core.entity.Sticker

/**
 * The chat screen under the input bar, the voice recorder and the attach sheet: told what the
 * user types and sends.
 */
interface InputBarCallback {
    fun onTyping()
    fun afterTyping(text: String)
    fun onAutoCompleteWordChanged(word: String)
    fun onTextSent(originalText: String)
    fun onAudioSent(duration: Int, descriptor: String, waveForm: ByteArray?)
    fun onDocSent()
    fun onStickerSent(sticker: Sticker)
    fun onAttachPressed()
    fun onExtraMessagePressed()
    fun onUriSent(uri: Uri)
    fun onTextChanged(text: String)
    fun onTextFocusChanged(hasFocus: Boolean)
}
