/*
 * Password field sharing BaseElementText's autocomplete address and header settings.
 */
package im.actor.core.modules.form.builder.model

class FormElementTextPassword : BaseFormElement<FormElementTextPassword?>(), BaseElementText
