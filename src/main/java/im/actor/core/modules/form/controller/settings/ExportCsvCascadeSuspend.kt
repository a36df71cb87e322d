/*
 * Turns a stored cascade value into a list of IDs and fetches the matching cascade entries through
 * the fragment's view model. The results go into a holder the caller shares.
 */
package im.actor.core.modules.form.controller.settings

import im.actor.core.modules.form.builder.model.FormElementCascadeComboBox
import im.actor.core.modules.form.entity.CascadeData

import kotlin.jvm.internal.Ref

internal class ExportCsvCascadeSuspend(
    private val value: Ref.ObjectRef<String>,
    private val selections: Ref.ObjectRef<ArrayList<CascadeData>>,
    private val cascadeField: FormElementCascadeComboBox,
    private val fragment: ExportFragment
) {
    suspend fun run() {
        // A blank value returns before the holder is reset, so the caller keeps its previous
        // selections.
        if (value.element.isBlank()) return
        // "[12, -, 7]" becomes [12, 7]. Dash entries are dropped and spaces removed, and any other
        // non-numeric part throws NumberFormatException.
        val selectedCascadeIds = value.element.removeSurrounding("[", "]")
            .split(",")
            .filter { it.trim() != "-" }
            .map { it.replace(" ", "").toLong() }

        selections.element = arrayListOf()
        val fetchURL = cascadeField.ext["fetchURL"]

        // Without a fetchURL the holder stays an empty list.
        fetchURL?.let {
            val selected = fragment.cascadeViewModel
                .getSelectedCascadeSync(it, selectedCascadeIds)
            selections.element.addAll(selected.filterNotNull())
        }
    }
}
