/*
 * Queries the divisions database with the shared string value. The returned export rows are placed
 * into the caller's shared list holder.
 */
package im.actor.core.modules.form.controller.settings

import im.actor.runtime.android.storage.divisionsStorage.DivisionModel
import im.actor.runtime.android.storage.divisionsStorage.DivisionsStorage

import kotlin.jvm.internal.Ref

internal class ExportCsvDivisionsSuspend(
    private val divList: Ref.ObjectRef<ArrayList<DivisionModel>>,
    private val value: Ref.ObjectRef<String>
) {
    fun run() {
        divList.element = DivisionsStorage.getDatabase().getDivisionsExport(value.element)
    }
}
