package im.actor.sdk.controllers.conversation

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The root of the screens whose content sits above the soft keyboard; the window's resizing makes
 * room for the keyboard.
 */
class KeyboardLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
