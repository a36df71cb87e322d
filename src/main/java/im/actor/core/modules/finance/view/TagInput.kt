/*
 * Shows a horizontally scrolling row of coloured tag chips and, when editable, opens a tag picker
 * on tap. bind() rebuilds the chips from a list and stores that list in tags. updateLayout() runs
 * from init and on every readonly assignment, and either clears the row or rebinds it and attaches
 * pick(). The picker's callback feeds the checked items back into bind() and then notifies the
 * change listener, so peer must be set before the first tap.
 */
package im.actor.core.modules.finance.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import im.actor.core.entity.Peer
import im.actor.core.modules.finance.controller.dialogs.TagPicker
import im.actor.core.modules.finance.storage.TagModel
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.util.getColorCompat

class TagInput : LinearLayout {

    // peer is mandatory for getting tags
    var peer: Peer? = null
    /**
     * The initializer writes the backing field directly, so the setter and updateLayout() do not
     * run before init() has created container.
     */
    var readonly: Boolean =false
        set(value) {
            field=value
            // Readonly clears the row and detaches the tap handler. Editable rebinds the current tags
            // (with the placeholder chip when empty) and attaches pick() again.
            updateLayout()
        }

    /**
     * Assigning this directly does not redraw; bind() both stores the list and rebuilds the chips,
     * and pick() seeds the picker with it.
     */
    var tags: List<TagModel> = emptyList()

    private lateinit var container: LinearLayout

    private var listener: TagInputListener? =null

    private fun init(context: Context) {
        gravity = Gravity.CENTER_VERTICAL

        val l=ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)

        val scroll=HorizontalScrollView(context).apply {
            isFillViewport=true
            isHorizontalScrollBarEnabled=false
        }
        val container=LinearLayout(context).apply {
            // clicks on the tag row are forwarded to the whole input
            setOnClickListener{this@TagInput.performClick()}
        }
        this.container=container
        scroll.addView(container)

        addView(scroll,l)
        updateLayout()
    }

    private fun pick() {
        // Copied into a local so the null check smart-casts, which the mutable property itself
        // cannot do.
        val peer=peer
        if (peer==null){
            Toast.makeText(context,"Please set peer to load tags",Toast.LENGTH_SHORT).show()
        } else {
            val picker= TagPicker(context, peer, tags)
            // On confirmation the checked items replace the shown tags before the listener fires,
            // so onChange() already sees the new tags value.
            picker.show{
               bind(picker.getCheckedItems())
               listener?.onChange()
            }
        }
    }

    fun bind(list: List<TagModel>){
        // Clearing first keeps repeated calls from stacking chips.
        container.removeAllViews()
        tags=list
        list.forEach {
            generateTag(it.title,it.color)
        }
        // The placeholder chip appears only in editable mode with no tags, and it is never stored
        // in tags. Called while readonly, bind() still shows the given tags, just without a
        // placeholder.
        if (!readonly && list.isEmpty()){
            val title=context.getString(R.string.finance_select_tag)
            generateTag(title,null)
        }

    }

    private fun generateTag(tag: String, color:String?){
        val view=TextView(context).apply {
            typeface=Fonts.light()
            text=tag
            // Default background, kept for the placeholder and for blank colours; a non-blank
            // colour replaces it with a rounded rectangle.
            setBackgroundResource(R.drawable.entity_tag_bg)
            if (!color.isNullOrBlank()){
                val c=LayoutUtil.parseColor(color)
                background=ActorStyle.getRectangle2dp(context,c)
                // White text on dark backgrounds and black on light ones, for contrast.
                val tc=if (ActorStyle.isColorDark(c)){
                    getColorCompat(context,R.color.md_white_1000)
                } else{
                    getColorCompat(context,R.color.md_black_1000)
                }
                setTextColor(tc)
            }
        }
        val lp=LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            setMargins(Screen.dp(5f),Screen.dp(5f),Screen.dp(5f),Screen.dp(5f))
        }
        view.layoutParams=lp
        view.setPadding(Screen.dp(5f),0,Screen.dp(5f),0)

        container.addView(view)
    }

    private fun updateLayout() {
        if (readonly){
            container.removeAllViews()
            setOnClickListener(null)
        } else {
            bind(tags)
            setOnClickListener{pick()}
        }
    }

    interface TagInputListener{
        fun onChange()
    }

    fun setOnChangeListener(listener: TagInputListener?){
        this.listener=listener
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }
}
