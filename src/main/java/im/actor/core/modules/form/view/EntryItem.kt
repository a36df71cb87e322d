/*
 * Renders one stored entry or draft as a three-line row. bind reads the form's schema from the
 * form module, merges the entry's saved data into it with Formatter.mergeJson, and turns the
 * result into elements through FormBuilder before choosing which ones to show. The view keeps no
 * entry state of its own, so a reused row has to be bound again. unbind clears the click and
 * long-click listeners so a reused row keeps no old handler.
 */
package im.actor.core.modules.form.view

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import im.actor.core.entity.Peer
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.storage.EntryModel
import im.actor.core.modules.form.util.Formatter
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Screen
import im.actor.sdk.util.getColorCompat

/**
 * One entry (or draft) in a list: its sender, its date, and the fields marked for the summary
 * (the first three filled fields when none is marked). Selected rows are tinted.
 */
class EntryItem(context: Context) : LinearLayout(context) {

    private val title = TextView(context).apply { setTypeface(typeface, Typeface.BOLD) }
    private val date = TextView(context)
    private val summary = TextView(context)

    init {
        orientation = VERTICAL
        setPadding(Screen.dp(16f), Screen.dp(8f), Screen.dp(16f), Screen.dp(8f))
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(title)
        addView(date)
        addView(summary)
    }

    fun bind(
        peer: Peer,
        isAdmin: Boolean,
        model: EntryModel,
        canSelect: Boolean = false,
        isInSelectionMode: Boolean = false,
        selection: Collection<EntryModel>? = null
    ) {
        val module = ActorSDKMessenger.messenger().formModule
        title.text = ActorSDKMessenger.users().get(model.senderId.toLong()).name.get()
        date.text = ActorSDKMessenger.messenger().formatter.formatDateFull(model.date)
        // Blank values are dropped first, so a field with no answer never reaches the summary.
        // Fields meant for admins are also dropped unless isAdmin is true.
        val fields = FormBuilder.extractElementFromJson(Formatter.mergeJson(module.getSchema(peer), model.data))
            .filter { it.value.isNotBlank() && (isAdmin || !it.forAdmin()) }
        // Marked fields win. Only when none of them survive the filter are the first three kept.
        // For example, five filled fields with none marked give the first three, one per line as
        // "title: value".
        summary.text = (fields.filter { it.inSummary() }.ifEmpty { fields.take(3) })
            .joinToString("\n") { "${it.title}: ${it.value}" }
        // All three conditions are needed for the tint: selection is allowed, selection mode is
        // on, and the model is in selection. A null selection counts as not selected. Colour 0
        // clears any earlier tint left on a reused row.
        val selected = canSelect && isInSelectionMode && selection?.contains(model) == true
        setBackgroundColor(if (selected) getColorCompat(context, R.color.selector_selected) else 0)
    }

    fun unbind() {
        setOnClickListener(null)
        setOnLongClickListener(null)
    }
}
