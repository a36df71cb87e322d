/*
 * Loads the exam schema into the settings form. When the next item is tapped, it reads the form
 * back into the schema, saves it with setSchema, and closes once that succeeds. Start and end
 * times go through Formatter in both directions. Empty or non-numeric limits are stored as 0.
 */
package im.actor.core.modules.exam.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.exam.ExamModule
import im.actor.core.modules.exam.util.Formatter
import im.actor.sdk.R
import im.actor.sdk.databinding.ExamSettingsFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import java.text.ParseException

/**
 * The exam's settings: submissions per user (0: any number), minutes per submission (0: no
 * limit), the pass score, the question order, and what participants may see of their results.
 */
class SettingsFragment : EntityFragment<ExamModule, ExamSettingsFragmentBinding>(ActorSDKMessenger.messenger().examModule, true) {

    init {
        setTitle(R.string.exam_settings)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ExamSettingsFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val schema = module.getSchema(peer)
        // A null limit is shown as 0, the same value that is written back for "no limit".
        binding.examSettingsLimitET.setText((schema.submission_limit ?: 0).toString())
        binding.examSettingsDurationET.setText((schema.duration_limit ?: 0).toString())
        binding.examSettingsStartTimeET.setText(Formatter.formatTime(schema.start_time))
        binding.examSettingsEndTimeET.setText(Formatter.formatTime(schema.end_time))
        // With no pass score the field is left empty, and an empty field is saved back as null.
        binding.examSettingsMinPassScoreET.setText(schema.min_pass_score?.toString() ?: "")
        // Compared with true so that a null flag shows unchecked.
        binding.examSettingsRandomOrderCB.isChecked = schema.random_question_order == true
        binding.examSettingsDenyFinishResultCB.isChecked = schema.deny_finish_result == true
        binding.examSettingsDenySubmissionResultCB.isChecked = schema.deny_submission_result == true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.next) return super.onOptionsItemSelected(item)
        // The connection check runs before any field is read, so nothing changes while offline.
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return true
        }
        // If either time fails to parse, the method returns before setSchema, so nothing is saved.
        val schema = module.getSchema(peer).apply {
            // Empty or non-numeric text, such as "abc", gives 0, meaning any number of
            // submissions.
            submission_limit = binding.examSettingsLimitET.text.toString().toIntOrNull() ?: 0
            duration_limit = binding.examSettingsDurationET.text.toString().toIntOrNull() ?: 0
            try {
                start_time = Formatter.parseTime(binding.examSettingsStartTimeET.text.toString())
                end_time = Formatter.parseTime(binding.examSettingsEndTimeET.text.toString())
            } catch (e: ParseException) {
                toast(R.string.exam_settings_time_error)
                return true
            }
            // Unlike the limits, an unparseable pass score becomes null rather than 0.
            min_pass_score = binding.examSettingsMinPassScoreET.text.toString().toDoubleOrNull()
            random_question_order = binding.examSettingsRandomOrderCB.isChecked
            deny_finish_result = binding.examSettingsDenyFinishResultCB.isChecked
            deny_submission_result = binding.examSettingsDenySubmissionResultCB.isChecked
        }
        // The screen closes only after setSchema succeeds.
        execute(module.setSchema(peer, schema)).then { finishActivity() }
        return true
    }
}
