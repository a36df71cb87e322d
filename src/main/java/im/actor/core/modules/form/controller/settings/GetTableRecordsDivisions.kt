/*
 * Loads the divisions to export for the given template name from the divisions database, as an
 * ArrayList.
 */
package im.actor.core.modules.form.controller.settings

import im.actor.runtime.android.storage.divisionsStorage.DivisionModel
import im.actor.runtime.android.storage.divisionsStorage.DivisionsStorage

internal fun getTableRecordsDivisions(currentTemplateName: String): ArrayList<DivisionModel> {
    return DivisionsStorage.getDatabase().getDivisionsExport(currentTemplateName)

}
