/*
 * Callback for the file-type picker: keeps only selections found in the allowed options, stores
 * them on the edit fragment and shows them comma-joined.
 */
package im.actor.core.modules.form.controller

import im.actor.sdk.databinding.FormBuilderEditFieldFragBinding

class EditFieldFileTypesCallback(
    private val fragment: EditFieldFragment,
    private val options: ArrayList<String>) : Function1<List<String>, Unit> {
    override fun invoke(selected: List<String>) {
        fragment.selectedFileFormat = ArrayList(selected.filter { options.contains(it) })
        fragment.binding.formBuilderFileTypesSelectedTV.text = fragment.selectedFileFormat.joinToString(", ")
    }
}
