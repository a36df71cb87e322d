/*
 * Builds one message out of the optional lists and shows it in a Material alert dialog with a
 * single OK button. An argument that is null or empty adds nothing. The others are appended in a
 * fixed order, separated by blank lines: the six title lists, then the errors, then the elements,
 * then the text.
 */
package im.actor.core.modules.form.view

import android.content.Context
import android.os.Bundle
import androidx.annotation.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.entity.validation.Error
import im.actor.sdk.R

/**
 * One dialog listing what is wrong: the titles of the elements that failed each check, the
 * validation errors (field code and messages), the given elements, or a text shown in full.
 * args may hold a "title"; without it the dialog is titled form_invalid unless it shows a text.
 */
object FormErrorDialog {

    fun show(
        context: Context,
        emptyRequiredElements: List<BaseFormElement<*>>? = null,
        notValidElements: List<BaseFormElement<*>>? = null,
        notAllowedTypeElements: List<BaseFormElement<*>>? = null,
        invalidSizeElements: List<BaseFormElement<*>>? = null,
        invalidDurationElements: List<BaseFormElement<*>>? = null,
        invalidCountElements: List<BaseFormElement<*>>? = null,
        errors: List<Error>? = null,
        text: String? = null,
        elements: List<BaseFormElement<*>>? = null,
        args: Bundle? = null
    ) {
        val message = StringBuilder()
        // Appends one bulleted block. The blank-line separator goes only before blocks after the
        // first, and a null header leaves the bullets without a heading line.
        fun section(@StringRes header: Int?, lines: List<String?>?) {
            if (lines.isNullOrEmpty()) return
            if (message.isNotEmpty()) message.append("\n\n")
            header?.let { message.append(context.getString(it)).append('\n') }
            message.append(lines.joinToString("\n") { "• $it" })
        }
        section(R.string.form_error_dialog_required, emptyRequiredElements?.map { it.title })
        section(R.string.form_error_dialog_not_valid, notValidElements?.map { it.title })
        section(R.string.form_error_dialog_type_not_allowed, notAllowedTypeElements?.map { it.title })
        section(R.string.form_error_dialog_size_invalid, invalidSizeElements?.map { it.title })
        section(R.string.form_error_dialog_duration_invalid, invalidDurationElements?.map { it.title })
        section(R.string.form_error_dialog_count_invalid, invalidCountElements?.map { it.title })
        // Each error becomes one bullet: its code first, then its message parts, each on its own
        // indented line. For example, code "age" with the message "too small" gives "• age", a
        // newline, then "  too small".
        section(null, errors?.map { (listOf(it.code) + it.message).joinToString("\n  ") })
        section(null, elements?.map { it.title })
        // The free text is appended as it is, without a bullet.
        if (text != null) {
            if (message.isNotEmpty()) message.append("\n\n")
            message.append(text)
        }
        // A "title" in args always wins. Without one, the dialog has no title whenever text is
        // given, even if lists were given as well. Every other case uses form_invalid.
        MaterialAlertDialogBuilder(context)
            .setTitle(args?.getString("title") ?: if (text == null) context.getString(R.string.form_invalid) else null)
            .setMessage(message)
            .setPositiveButton(R.string.dialog_ok, null)
            .show()
    }
}
