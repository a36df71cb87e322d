/*
 * Table field whose value is a JSON array of rows.
 */
package im.actor.core.modules.form.builder.model

class FormElementTable : BaseFormElement<FormElementTable?>()
