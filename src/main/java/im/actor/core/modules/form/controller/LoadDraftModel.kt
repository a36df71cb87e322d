/*
 * Loads the draft by id and fills the form from its data, or finishes the activity when none is
 * found.
 */
package im.actor.core.modules.form.controller

internal suspend fun EntryPagesEditorFragment.loadDraftModel() {
    module.getDraft(peer, initialDraftId)?.apply {
        draftModel = this
        initFormData(data)
    } ?: run {
        finishActivity()
    }
}
