/*
 * Builds a bottom sheet holding a vertical column of a 48dp icon, centred text and a button, with
 * 24dp padding on every side. Each setter returns the dialog, so a caller can chain them before
 * show(). The button dismisses the sheet until setActionClick replaces that listener; after that,
 * the given action receives the dialog and decides whether it closes.
 */
package im.actor.sdk.view

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import im.actor.sdk.R
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.Screen

/**
 * A bottom sheet that tells the user something: a warning or success mark, the text and a button
 * that closes it, or does the given action.
 */
class InfoBottomSheetDialog(context: Context) : BottomSheetDialog(context) {

    /**
     * Each type pairs a drawable resource with a colour resource; setInfoTypeIcon resolves the
     * colour and tints the icon with it.
     */
    enum class InfoType(val icon: Int, val color: Int) {
        WARNING(R.drawable.ic_error_micro, R.color.material_red_primary),
        SUCCESS(R.drawable.ic_check_circle, R.color.material_green_primary)
    }

    /**
     * These views are created before the init block runs, so init can place them and the setters
     * can change them later.
     */
    private val icon = ImageView(context)
    private val text = TextView(context)
    private val action = MaterialButton(context)

    init {
        val padding = Screen.dp(24f)
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
            addView(icon, LinearLayout.LayoutParams(Screen.dp(48f), Screen.dp(48f)))
            addView(text.apply {
                gravity = Gravity.CENTER
                typeface = Fonts.regular()
                setPadding(0, Screen.dp(16f), 0, Screen.dp(16f))
            })
            addView(action.apply {
                setText(R.string.ok)
                setOnClickListener { dismiss() }
            })
        })
    }

    fun setInfoText(textRes: Int): InfoBottomSheetDialog = setInfoText(context.getString(textRes))

    fun setInfoText(text: CharSequence): InfoBottomSheetDialog {
        this.text.text = text
        return this
    }

    fun setInfoTypeIcon(type: InfoType): InfoBottomSheetDialog {
        icon.setImageResource(type.icon)
        // Until this is called, the icon view has no image and leaves an empty 48dp space above
        // the text.
        icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, type.color))
        return this
    }

    fun setActionText(textRes: Int): InfoBottomSheetDialog {
        action.setText(textRes)
        return this
    }

    fun setActionClick(click: (InfoBottomSheetDialog) -> Unit): InfoBottomSheetDialog {
        // This replaces the default dismiss listener, so the sheet stays open unless click
        // dismisses it.
        action.setOnClickListener { click(this) }
        return this
    }
}
