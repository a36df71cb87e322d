/*
 * E-mail field; FormBuilder matches filled values against Android's address pattern.
 */
package im.actor.core.modules.form.builder.model

class FormElementTextEmail : BaseFormElement<FormElementTextEmail?>(), BaseElementText
