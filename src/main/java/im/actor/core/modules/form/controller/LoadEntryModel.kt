/*
 * Loads the entry, keeps its data as the old content and fills the form from it; a missing entry
 * finishes the activity.
 */
package im.actor.core.modules.form.controller

internal suspend fun EntryPagesEditorFragment.loadEntryModel() {
    module.getEntry(peer, entryId)?.apply {
        model = this
        // Null data is recorded as "[]".
        oldContentField = data ?: "[]"

        initFormData(data)
    } ?: run {
        finishActivity()
    }
}
