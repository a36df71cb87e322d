package im.actor.core.modules.form.builder.model

/**
 * One-line text field. Hide-char and the input mask are kept in ext, like the number field's
 * hide-char; only "true" and a non-blank mask are stored.
 */
class FormElementTextSingleLine : BaseFormElement<FormElementTextSingleLine?>(), BaseElementText {

    val isHideChar: Boolean
        get() = getExt("hideChar").toBoolean()

    fun setIsHideChar(isHideChar: Boolean) {
        if (isHideChar) addExt("hideChar", "true") else removeExt("hideChar")
    }

    val mask: String?
        get() = getExt("mask")?.takeUnless { it.isBlank() }

    fun setMask(mask: String?) {
        if (mask.isNullOrBlank()) removeExt("mask") else addExt("mask", mask)
    }
}
