/*
 * Shows the finish button, makes next gone and previous invisible; the expression returns the
 * binding itself.
 */
package im.actor.core.modules.form.controller

import im.actor.sdk.util.gone
import im.actor.sdk.util.invisible
import im.actor.sdk.util.visible

internal fun EntryPagesEditorFragment.showLastPageButtons() = binding!!.apply {
    entryPagesEditorFinishBT.visible()
    entryPagesEditorNextPageBT.gone()
    entryPagesEditorPreviousPageBT.invisible()
}
