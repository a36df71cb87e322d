/*
 * Maps a form element to its title, giving an empty string when the title is null.
 */
package im.actor.core.modules.form.controller

import im.actor.core.modules.form.view.entity.FormElement

object FormElementTitle : (FormElement) -> CharSequence {
    override fun invoke(it: FormElement): CharSequence {
        return it.title ?: ""
    }
}
