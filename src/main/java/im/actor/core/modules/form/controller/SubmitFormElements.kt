/*
 * Passes this fragment and the form elements on to submit, unchanged.
 */
package im.actor.core.modules.form.controller

import im.actor.core.modules.form.builder.model.BaseFormElement

internal fun EntryPagesEditorFragment.submitFormElements(dataElements: List<BaseFormElement<*>>) =
    submit(this, dataElements)
