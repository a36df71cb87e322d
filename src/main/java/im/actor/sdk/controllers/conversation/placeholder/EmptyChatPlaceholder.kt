/*
 * Keeps the text in a field as well as in the view, so setText works before the view exists and
 * after it is destroyed. onCreateView applies the kept text, and onDestroyView drops the view
 * reference.
 */
package im.actor.sdk.controllers.conversation.placeholder

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.util.Screen

/**
 * What an empty chat shows in place of messages (a bot's about text).
 */
class EmptyChatPlaceholder : BaseFragment() {

    private var textView: AppCompatTextView? = null
    private var text: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        AppCompatTextView(requireContext()).apply {
            gravity = Gravity.CENTER
            val padding = Screen.dp(24f)
            setPadding(padding, padding, padding, padding)
            // Until setText has been called this is null, and the view starts empty.
            setText(this@EmptyChatPlaceholder.text)
            textView = this
        }

    override fun onDestroyView() {
        super.onDestroyView()
        textView = null
    }

    fun setText(text: String) {
        this.text = text
        // With no view this only stores the text, which the next onCreateView shows.
        textView?.text = text
    }
}
