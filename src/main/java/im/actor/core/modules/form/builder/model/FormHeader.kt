/*
 * Title element starting a section, with one mutable flag, justShowForNonAdmin.
 */
package im.actor.core.modules.form.builder.model

class FormHeader : BaseFormElement<FormHeader?>() {
    var justShowForNonAdmin = false
}
