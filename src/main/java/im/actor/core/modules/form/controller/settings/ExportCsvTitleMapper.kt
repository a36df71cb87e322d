/*
 * Function object that returns a form element's title, usable wherever a (BaseFormElement) ->
 * CharSequence transform is expected.
 */
package im.actor.core.modules.form.controller.settings

import im.actor.core.modules.form.builder.model.BaseFormElement

internal object ExportCsvTitleMapper : (BaseFormElement<*>) -> CharSequence {
    override fun invoke(it: BaseFormElement<*>): CharSequence {
        return it.title
    }
}
