/*
 * Same step as advancePage: moves the pager one item forward.
 */
package im.actor.core.modules.form.controller

internal fun EntryPagesEditorFragment.showNextPage() =
    binding!!.entryPagesEditorVP.setCurrentItem(binding!!.entryPagesEditorVP.currentItem + 1)
