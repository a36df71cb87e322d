package im.actor.sdk.controllers.conversation.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The wallpaper behind a chat, as the wallpaper picker previews it: the app has one plain chat
 * background, so this is an empty view that shows the background it is given.
 */
class ChatBackgroundView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
