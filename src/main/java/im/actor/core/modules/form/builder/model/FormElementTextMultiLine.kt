/*
 * Multi-line text; ext bounds minValidation/maxValidation limit its character count.
 */
package im.actor.core.modules.form.builder.model

class FormElementTextMultiLine : BaseFormElement<FormElementTextMultiLine?>(), BaseElementText
