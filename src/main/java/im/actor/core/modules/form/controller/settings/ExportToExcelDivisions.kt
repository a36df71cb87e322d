/*
 * Fetches the export divisions for the given template name from the divisions database and returns
 * them.
 */
package im.actor.core.modules.form.controller.settings

import im.actor.runtime.android.storage.divisionsStorage.DivisionModel
import im.actor.runtime.android.storage.divisionsStorage.DivisionsStorage

internal fun exportToExcelDivisions(currentTemplateName: String):ArrayList<DivisionModel> {
    return DivisionsStorage.getDatabase().getDivisionsExport(currentTemplateName)
}
