/*
 * Shows a pinned dialog as a list row: a DialogView followed by a column with an overflow button
 * above a pin icon, and an optional selection check box at the end. Any constructor builds the
 * view tree once through init. After that, bind or bindSelectable reconfigures the same child
 * views for each dialog. Both start by calling unbind, which clears the DialogView, detaches the
 * check box listener and unchecks it, so a reused row carries nothing over from the dialog it
 * showed before. The check box is removed from layout by bind and shown by bindSelectable.
 */
package im.actor.sdk.controllers.dialogs.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.CheckBox
import android.widget.LinearLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ImageViewCompat

import im.actor.core.entity.Dialog
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.dialogs.DialogsSource
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.util.invisible
import im.actor.sdk.util.visible

class PinnedDialogView : LinearLayout {
    /**
     * These children are created by property initializers, which run before any constructor body,
     * so init only has to arrange and style them.
     */
    private var dialogView = DialogView(context)
    private var moreBtn = AppCompatImageView(context).also {
        ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(ActorStyle.getDarkGreyColor(it.context)))
    }
    private var pinSign = AppCompatImageView(context)
    private var pinContainer = LinearLayout(context)
    private var checkBox = CheckBox(context)

    /**
     * Checked state of the selection check box
     */
    var isChecked: Boolean
        /**
         * JvmName gives Java callers getIsChecked(). Writing this property fires any listener
         * currently attached to checkBox, which is why the code detaches it before restoring a
         * state.
         */
        @JvmName("getIsChecked") get() = checkBox.isChecked
        set(value) {
            checkBox.isChecked = value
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


    /**
     * The addView order sets the row's left-to-right order: the dialog, then the button and pin
     * column, then the check box. All of it sits in ll, which carries the touch-feedback
     * background.
     */
    private fun init(context: Context) {
        setBackgroundColor(ActorStyle.getBackgroundVariantColor(context))

        val ll = LinearLayout(context).apply {
            setBackgroundResource(LayoutUtil.getSelectableItemBackground(context))
            orientation = LinearLayout.HORIZONTAL
        }
        val llParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        addView(ll, llParam)

        val dialogBaseLL = LinearLayout(context)
        // Color.TRANSPARENT is 0, and a resource id of 0 removes the background, so the dialog
        // does not hide ll's selectable background.
        dialogView.setBackgroundResource(Color.TRANSPARENT)
        dialogBaseLL.addView(dialogView)

        // A width of 0 with weight 1 gives the dialog all the width left after the fixed-size
        // column and check box.
        val dialogViewParam = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
            weight = 1f
        }
        ll.addView(dialogBaseLL, dialogViewParam)

        val pinContainerParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        pinContainer.orientation = LinearLayout.VERTICAL
        ll.addView(pinContainer, pinContainerParam)

        val moreBtnParam = LinearLayout.LayoutParams(Screen.dp(24f), Screen.dp(24f)).apply {
            setPadding(4, 4, 4, 4)
            LayoutUtil.setMargin(this, 0, Screen.dp(4f), Screen.dp(8f), 0)
        }
        moreBtn.apply {
            setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_more_vert))
            setBackgroundResource(LayoutUtil.getSelectableItemBackgroundBorderLess(context))
        }
        pinContainer.addView(moreBtn, moreBtnParam)

        val pinSignParam = LinearLayout.LayoutParams(Screen.dp(24f), Screen.dp(24f)).apply {
            LayoutUtil.setMargin(this, 0, Screen.dp(4f), Screen.dp(8f), 0)
        }
        pinSign.apply {
            setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_pin))
            ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(ActorStyle.getDarkGreyColor(context)))
        }
        pinContainer.addView(pinSign, pinSignParam)

        val checkBoxParam = LinearLayout.LayoutParams(Screen.dp(32f), Screen.dp(32f)).apply {
            gravity = Gravity.CENTER_VERTICAL
            setMarginEnd(Screen.dp(8f))
        }
        ll.addView(checkBox, checkBoxParam)
    }

    /**
     * Calls bind first and then shows the check box. The listener is detached before isItemChecked
     * is applied, so restoring the state does not report a change. The new listener is attached
     * last and captures this dialog.
     */
    fun bindSelectable(
        dialog: Dialog, source: DialogsSource, shouldShowMoreBtn: Boolean,
        onMoreClick: ((Dialog) -> Unit)?,
        isItemChecked: Boolean, onCheckedChangeListener: (Dialog, Boolean) -> Unit
    ) {
        bind(dialog, source, shouldShowMoreBtn, onMoreClick)
        checkBox.visible()

        checkBox.setOnCheckedChangeListener(null)
        isChecked = isItemChecked
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            onCheckedChangeListener(dialog, isChecked)
        }
    }

    fun bind(
        dialog: Dialog, source: DialogsSource, shouldShowMoreBtn: Boolean,
        onMoreClick: ((Dialog) -> Unit)?
    ) {
        bindInternal(dialog, source, shouldShowMoreBtn, onMoreClick)
        // gone rather than invisible, so the unused check box takes no width and the dialog gets
        // the space.
        checkBox.gone()
    }

    private fun bindInternal(
        dialog: Dialog, source: DialogsSource, shouldShowMoreBtn: Boolean,
        onMoreClick: ((Dialog) -> Unit)?
    ) {
        // Clears the previous binding before the new dialog is applied.
        unbind()
        dialogView.bind(dialog, source)


        pinSign.apply {
            // The pin icon is hidden only when the Share source shows the current user's own
            // dialog. Invisible keeps its space so the column width stays the same.
            if (source == DialogsSource.Share && dialog.peer.peerId == ActorSDKMessenger.myUid()) {
                invisible()
            } else {
                visible()
            }
        }

        // The button is made invisible rather than gone so the column keeps its layout. Its click
        // listener is cleared with it, so a hidden button never calls back with an earlier dialog.
        moreBtn.apply {
            if (shouldShowMoreBtn) {
                visible()
                setOnClickListener {
                    onMoreClick?.invoke(dialog)
                }
            } else {
                invisible()
                setOnClickListener(null)
            }
        }
    }

    /**
     * Runs at the start of every bind and leaves the row unchecked, with no check listener and an
     * unbound DialogView.
     */
    fun unbind() {
        dialogView.unbind()

        // drop the listener before resetting the check state
        checkBox.setOnCheckedChangeListener(null)
        isChecked = false
    }
}
