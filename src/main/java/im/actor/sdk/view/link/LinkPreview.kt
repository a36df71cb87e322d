package im.actor.sdk.view.link

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The place of a link's preview under a text message.
 */
class LinkPreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs)
