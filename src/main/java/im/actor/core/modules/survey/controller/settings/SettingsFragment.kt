/*
 * Shows and edits a survey's settings: a submission limit, a duration limit picked in an hour and
 * minute dialog, and whether the survey is enabled. onViewCreated loads the schema for the peer
 * and fills the views. The duration button's tag carries the chosen total minutes from the dialog
 * to next(). Choosing the next menu item copies the views back into the schema, saves it only when
 * it differs from a freshly fetched schema, and then closes the activity.
 */
package im.actor.core.modules.survey.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.meeting.util.Formatter
import im.actor.core.modules.survey.SurveyModule
import im.actor.core.modules.survey.entity.Schema
import im.actor.sdk.R
import im.actor.sdk.databinding.DialogDurationBinding
import im.actor.sdk.databinding.SurveySettingFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil

class SettingsFragment : EntityFragment<SurveyModule, SurveySettingFragmentBinding>(
        ActorSDKMessenger.messenger().surveyModule,true
) {

    /**
     * Assigned in onViewCreated and changed in place by next(), so next() depends on the view
     * having been created first.
     */
    private lateinit var schema: Schema

    init {
        setTitle(R.string.survey_settings)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): SurveySettingFragmentBinding {
        return SurveySettingFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        schema = module.getSchema(peer)

        binding.surveySettingSubmissionLimits.setText(LayoutUtil.formatNumber(schema.submission_limit ?: 0))
        val duration = (schema.duration_limit ?: 0)
        // Splits total minutes into hours and minutes for display, e.g. 135 becomes 2 hours and 15
        // minutes; a missing limit shows as 0.
        binding.surveySettingDurationBT.text = LayoutUtil.formatNumber(Formatter.formatDuration(requireContext(), duration / 60, duration % 60))
        // The button's tag holds the selected duration in minutes
        binding.surveySettingDurationBT.tag = duration
        // The checkbox means "enabled", the inverse of schema.disabled; next() inverts it back.
        binding.surveySettingDisabledCB.isChecked = !schema.disabled
        // Makes the whole row a tap target for the checkbox.
        binding.surveySettingDisabledContainerCL.setOnClickListener {
            binding.surveySettingDisabledCB.toggle()
        }

        binding.surveySettingSubmissionLimitsTIL.helperText = LayoutUtil.wrapInCustomFont(getString(R.string.survey_settings_submission_limit_help))

        binding.surveySettingDurationBT.setOnClickListener {
            val dialogViewBinding = DialogDurationBinding.inflate(LayoutInflater.from(context))
            dialogViewBinding.durationMinuteNP.minValue = 0
            dialogViewBinding.durationMinuteNP.maxValue = 59
            dialogViewBinding.durationHourNP.minValue = 0
            dialogViewBinding.durationHourNP.maxValue = 23
            // The tag is set to an Int in onViewCreated, so the pickers open on the current value,
            // e.g. 90 gives hour 1 and minute 30.
            if (binding.surveySettingDurationBT.tag != null) {
                val dur = binding.surveySettingDurationBT.tag as Int
                val duri = dur / 60
                val durm = dur % 60
                dialogViewBinding.durationHourNP.value = duri
                dialogViewBinding.durationMinuteNP.value = durm
            }
            MaterialAlertDialogBuilder(requireActivity())
                    .setMessage(getString(R.string.meeting_duration))
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .setPositiveButton(R.string.dialog_accept) { _, _ ->
                        val durh = dialogViewBinding.durationHourNP.value
                        val durm = dialogViewBinding.durationMinuteNP.value
                        // Stores total minutes, e.g. 2 hours 5 minutes gives 125, which next()
                        // saves as duration_limit.
                        binding.surveySettingDurationBT.tag = durh * 60 + durm
                        binding.surveySettingDurationBT.text = LayoutUtil.formatNumber(Formatter.formatDuration(requireContext(), durh, durm))
                    }
                    .setView(dialogViewBinding.root)
                    .show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the next item is handled here; other items go to the base class.
        if (item.itemId == R.id.next) {
            next()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun next() {
        // Returns before any field is copied, so the schema stays unchanged while connecting.
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }
        (binding.surveySettingSubmissionLimits.text.toString().let {
            // A blank field clears the limit to null instead of storing 0.
            if (it.isNotBlank()) {
                schema.submission_limit = it.toInt()
            } else {
                schema.submission_limit = null
            }
        })

        // Any tag that is not an Int clears the duration limit.
        schema.duration_limit = when (val dur = binding.surveySettingDurationBT.tag) {
            is Int -> dur
            else -> null
        }

        schema.disabled = !binding.surveySettingDisabledCB.isChecked

        // Skips the save when nothing changed; after a save, the activity closes only in the
        // success callback.
        if (schema != module.getSchema(peer)) {
            execute(module.setSchema(peer, schema)).then {
                finishActivity()
            }

        } else {
            finishActivity()
        }
    }

}
