/*
 * Note element; like FormHeader, it carries the flag justShowForNonAdmin.
 */
package im.actor.core.modules.form.builder.model

class FormNote : BaseFormElement<FormNote?>() {
    var justShowForNonAdmin = false
}
