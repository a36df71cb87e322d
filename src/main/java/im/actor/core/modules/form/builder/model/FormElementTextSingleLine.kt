package im.actor.core.modules.form.builder.model

class FormElementTextSingleLine : BaseFormElement<FormElementTextSingleLine?>()
