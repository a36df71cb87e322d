/*
 * Counts the answers one question received across all entries of the form and shows them as text.
 * onViewCreated reads the question's tag, finds the field in the schema and sets the title. A
 * coroutine then loads the entries, gathers their answers and writes one line per option, plus a
 * no-answer line.
 */
package im.actor.core.modules.form.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.form.FormModule
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.builder.model.FormElementPickerMulti
import im.actor.core.modules.form.builder.model.FormElementPickerSingle
import im.actor.core.modules.form.util.Formatter
import im.actor.runtime.json.JSONArray
import im.actor.sdk.R
import im.actor.sdk.databinding.FormQuestionResultBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.LayoutUtil
import kotlinx.coroutines.launch

/**
 * How the entries answered one choice or switch question (FormIntents.openQuestionResult, PARAM_1
 * its tag): each answer with the number and share of the entries that gave it.
 */
class QuestionResultFragment : EntityFragment<FormModule, FormQuestionResultBinding>(messenger().formModule, true) {

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FormQuestionResultBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a tag, or when the schema has no such field, the screen stays empty.
        val tag = requireActivity().intent.getStringExtra("PARAM_1") ?: return
        val field = FormBuilder.findObjectFromJsonByTag(tag, module.getSchema(peer)) ?: return
        setTitle(field.title)
        // Runs in the fragment's lifecycle scope, so the work stops when the fragment is
        // destroyed.
        lifecycleScope.launch {
            val entries = module.getEntries(peer)
            // A multi-choice value is split on ", " and each choice counts on its own. Any other
            // value counts once, and a missing value counts as "".
            val answers = entries.flatMap { entry ->
                val value = Formatter.findFieldByTag(JSONArray(entry.data ?: "[]"), tag)?.optString("value").orEmpty()
                if (field is FormElementPickerMulti) value.split(", ").filter { it.isNotEmpty() } else listOf(value)
            }
            // Picker questions list all their declared options, including ones nobody chose. Other
            // questions list the distinct non-empty answers.
            val options = when (field) {
                is FormElementPickerSingle -> field.options.orEmpty()
                is FormElementPickerMulti -> field.options.orEmpty()
                else -> answers.distinct().filter { it.isNotEmpty() }
            }
            // The appended "" adds a final line for entries with no answer.
            binding.formQuestionResultTV.text = (options + "").joinToString("\n") { option ->
                val count = answers.count { it == option }
                val title = option.ifEmpty { getString(R.string.form_no_answer) }
                // The percentage is of entries, with integer division, so 3 of 8 gives 37. For
                // multi-choice questions one entry can count under several options, so the shares
                // can add up to more than 100.
                val percent = if (entries.isEmpty()) 0 else count * 100 / entries.size
                "$title: ${LayoutUtil.formatNumber(count)} (${LayoutUtil.formatNumber(percent)}%)"
            }
        }
    }
}
