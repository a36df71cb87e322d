/*
 * Moves the pager one item forward from its current position.
 */
package im.actor.core.modules.form.controller

internal fun EntryPagesEditorFragment.advancePage() =
    binding!!.entryPagesEditorVP.setCurrentItem(binding!!.entryPagesEditorVP.currentItem + 1)
