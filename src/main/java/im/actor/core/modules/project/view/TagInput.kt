/*
 * Shows a row of colored tag chips in a horizontally scrolling strip and lets the user change them
 * through a picker dialog. bind rebuilds the chips from a list and remembers that list in tags.
 * updateLayout ties the chips to the view's own enabled flag, which starts false, so a new
 * instance shows nothing and ignores clicks until setEnabled(true). Once enabled, a click on the
 * view or on the chip strip calls pick. pick needs peer set and a non-null tags list, opens
 * TagPicker, binds the checked items and then calls the change listener.
 */
package im.actor.core.modules.project.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import im.actor.core.entity.Peer
import im.actor.core.modules.project.controller.dialogs.TagPicker
import im.actor.core.modules.project.storage.TagModel
import im.actor.core.util.StringUtil
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen

class TagInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val container: LinearLayout
    private var listener: TagInputListener? = null
    /**
     * Kept apart from View's own enabled state: setEnabled does not call super, so only this field
     * drives isEnabled and updateLayout.
     */
    private var enabled = false
    var tags: List<TagModel>? = null
        private set
    var peer: Peer? = null

    init {
        gravity = Gravity.CENTER_VERTICAL

        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val scrollView = HorizontalScrollView(context)
        scrollView.isFillViewport = true
        scrollView.isHorizontalScrollBarEnabled = false
        container = LinearLayout(context)
        // Forwards taps on the chip strip to TagInput's own click listener, so they reach pick
        // while the view is enabled.
        container.setOnClickListener { performClick() }
        scrollView.addView(container)
        addView(scrollView, layoutParams)

        updateLayout()
    }

    private fun pick() {
        val tid = peer
        if (tid != null) {
            // While tags is still null the click does nothing, and bind(null) stores null, so a
            // list, even an empty one, must be bound before picking works.
            if (tags != null) {
                val picker = TagPicker(context, tid, tags!!)
                picker.show {
                    // Rebinding first means tags already holds the new selection when onChange
                    // runs.
                    bind(picker.checkedItems)
                    listener?.onChange()
                }
            }
        } else {
            Toast.makeText(context, "Please set peer to load tags", Toast.LENGTH_SHORT).show()
        }
    }

    fun bind(tags: List<TagModel>?) {
        container.removeAllViews()
        this.tags = tags
        // Null and empty lists both show one placeholder chip with no color, so it keeps the
        // default tag background.
        if (tags.isNullOrEmpty()) {
            val selectTag = context.getString(R.string.finance_select_tag)
            generateTag(selectTag, null)
        } else {
            for (item in tags) {
                generateTag(item.title, item.color)
            }
        }
    }

    fun hasTag(): Boolean {
        return !tags.isNullOrEmpty()
    }

    private fun generateTag(tag: String?, color: String?) {
        val tv = TextView(context)
        tv.typeface = Fonts.light()
        tv.text = tag
        tv.setBackgroundResource(R.drawable.entity_tag_bg)

        // Text turns white on dark colors and black on light ones so it stays readable; with no
        // color the chip keeps entity_tag_bg and the default text color.
        if (!StringUtil.isNullOrEmpty(color)) {
            val bg = LayoutUtil.parseColor(color!!)
            tv.background = ActorStyle.getRectangle2dp(context, bg)

            if (ActorStyle.isColorDark(bg)) {
                tv.setTextColor(Color.WHITE)
            } else {
                tv.setTextColor(Color.BLACK)
            }
        }

        val tvLayoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tvLayoutParams.setMargins(Screen.dp(5f), Screen.dp(5f), Screen.dp(5f), Screen.dp(5f))
        tv.layoutParams = tvLayoutParams
        tv.setPadding(Screen.dp(5f), 0, Screen.dp(5f), 0)
        container.addView(tv)
    }

    /**
     * Enabling shows the current tags again (the placeholder chip when there are none); disabling
     * removes every chip and the click listener.
     */
    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        updateLayout()
    }

    override fun isEnabled(): Boolean {
        return this.enabled
    }

    private fun updateLayout() {
        if (this.enabled) {
            bind(tags)
            this.setOnClickListener {
                pick()
            }
        } else {
            container.removeAllViews()
            this.setOnClickListener(null)
        }
    }

    interface TagInputListener {
        fun onChange()
    }

    fun setOnChangeListener(listener: TagInputListener) {
        this.listener = listener
    }
}
