/*
 * Identical to submitFormElements: hands this fragment and the elements to submit.
 */
package im.actor.core.modules.form.controller

import im.actor.core.modules.form.builder.model.BaseFormElement

internal fun EntryPagesEditorFragment.submitFormElementsAgain(dataElements: List<BaseFormElement<*>>) =
    submit(this, dataElements)
