/*
 * Wraps a dialog row in a horizontal layout with a checkbox on its end side, and keeps that
 * checkbox in step with a selection state supplied from outside. Each constructor builds the same
 * child tree: a weighted container holding the dialog row, then the fixed-size checkbox. bind sets
 * the checked state first and only then installs a listener tied to the given dialog. unbind
 * detaches that listener and clears the box, so a recycled view carries no stale state.
 */
package im.actor.sdk.controllers.dialogs.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.CheckBox
import android.widget.LinearLayout
import im.actor.core.entity.Dialog
import im.actor.sdk.controllers.dialogs.DialogsSource
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen

/**
 * Wrapper view for Dialog View. Attaches CheckBox View Item to the right of the Dialog View.
 */
class SelectableDialogView : LinearLayout {

    /**
     * Both children are created once per view and reused across every bind, so their state has to
     * be reset on each bind and unbind.
     */
    private val dialogView = DialogView(context)
    private val checkBox = CheckBox(context)

    constructor(context: Context) : super(context) {
        orientation = LinearLayout.HORIZONTAL
        val contentView = LinearLayout(context)
        // Width 0 with weight 1 lets this container take all the width left over after the
        // checkbox, which keeps its fixed 32dp size.
        var layout = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
        layout.gravity = Gravity.CENTER_VERTICAL
        layout.weight = 1f
        addView(contentView, layout)

        layout = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        // The inner row's own background is cleared so that only the pressed-state background set
        // on this outer view shows.
        dialogView.setBackgroundResource(0)
        contentView.addView(dialogView, layout)

        layout = LinearLayout.LayoutParams(Screen.dp(32f), Screen.dp(32f))
        layout.gravity = Gravity.CENTER_VERTICAL
        layout.marginEnd = Screen.dp(8f)
        addView(this.checkBox, layout)

        setBackgroundResource(LayoutUtil.getSelectableItemBackground(context))
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = LinearLayout.HORIZONTAL
        val contentView = LinearLayout(context)
        var layout = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
        layout.gravity = Gravity.CENTER_VERTICAL
        layout.weight = 1f
        addView(contentView, layout)

        layout = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        dialogView.setBackgroundResource(0)
        contentView.addView(dialogView, layout)

        layout = LinearLayout.LayoutParams(Screen.dp(32f), Screen.dp(32f))
        layout.gravity = Gravity.CENTER_VERTICAL
        layout.marginEnd = Screen.dp(8f)
        addView(this.checkBox, layout)

        setBackgroundResource(LayoutUtil.getSelectableItemBackground(context))
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        orientation = LinearLayout.HORIZONTAL
        val contentView = LinearLayout(context)
        var layout = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
        layout.gravity = Gravity.CENTER_VERTICAL
        layout.weight = 1f
        addView(contentView, layout)

        layout = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        dialogView.setBackgroundResource(0)
        contentView.addView(dialogView, layout)

        layout = LinearLayout.LayoutParams(Screen.dp(32f), Screen.dp(32f))
        layout.gravity = Gravity.CENTER_VERTICAL
        layout.marginEnd = Screen.dp(8f)
        addView(checkBox, layout)

        setBackgroundResource(LayoutUtil.getSelectableItemBackground(context))
    }

    @get:JvmName("getIsChecked")
    val isChecked: Boolean
        get() = this.checkBox.isChecked

    fun setChecked(isChecked: Boolean) {
        this.checkBox.isChecked = isChecked
    }

    fun bind(dialog: Dialog, source: DialogsSource, isItemChecked: Boolean, onCheckedChangeListener: (dialog: Dialog, isChecked: Boolean) -> Unit) {
        dialogView.bind(dialog, source)
        // The old listener is removed before the state is set. Otherwise a change of the box would
        // be reported for the previously bound dialog; for example, binding an unchecked item over
        // a checked one would drop that earlier dialog from the selection.
        this.checkBox.setOnCheckedChangeListener(null)
        setChecked(isItemChecked)
        this.checkBox.setOnCheckedChangeListener { buttonView, isChecked -> onCheckedChangeListener(dialog, isChecked) }
    }

    fun unbind() {
        dialogView.unbind()
        // The listener goes first, so clearing the box does not tell the adapter to drop this
        // dialog from its selection.
        this.checkBox.setOnCheckedChangeListener(null)
        setChecked(false)
    }

}
