/*
 * Fills the settings form once from the exam item's ext JSON. On the next action it decodes that
 * JSON again from the same item, overwrites the edited fields and sends the result through the
 * module, closing the activity once the update succeeds. Fields of Exam.Ext that the form does not
 * show are carried over untouched from the decoded value. Start and end times pass through the
 * exam module's Formatter in both directions, and a time that cannot be parsed stops the save.
 */
package im.actor.core.modules.education.controller.exam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.education.EducationModule
import im.actor.core.modules.education.entity.Exam
import im.actor.core.modules.education.storage.ItemModel
import im.actor.core.modules.education.view.viewmodel.EducationViewModel
import im.actor.core.modules.exam.util.Formatter
import im.actor.sdk.R
import im.actor.sdk.databinding.ExamSettingsFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone
import java.text.ParseException

/**
 * The settings of a course's exam (PARAM_1): submissions per member (0: any number), minutes per
 * submission (0: no limit), and what members may see of their results.
 */
class ExamSettingsFragment : EntityFragment<EducationModule, ExamSettingsFragmentBinding>(ActorSDKMessenger.messenger().educationModule, false) {

    /**
     * Set by the first non-null item only, so later updates of the item do not overwrite what the
     * user has typed; the save step uses this copy's ext.
     */
    private var exam: ItemModel? = null

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ExamSettingsFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().title = getString(R.string.exam_settings)
        // These two settings are hidden and never read here, so their stored values stay as
        // decoded.
        binding.examSettingsMinPassScoreET.gone()
        binding.examSettingsRandomOrderCB.gone()
        ViewModelProvider(this)[EducationViewModel::class.java].getItemLive(peer, requireActivity().intent.getLongExtra("PARAM_1", 0L))
            .observe(viewLifecycleOwner) { item ->
                if (item == null || exam != null) return@observe
                exam = item
                val ext = Gson().fromJson(item.ext, Exam.Ext::class.java)
                // Missing limits are shown as 0.
                binding.examSettingsLimitET.setText((ext.submission_limit ?: 0).toString())
                binding.examSettingsDurationET.setText((ext.duration_limit ?: 0).toString())
        binding.examSettingsStartTimeET.setText(Formatter.formatTime(ext.start_time))
        binding.examSettingsEndTimeET.setText(Formatter.formatTime(ext.end_time))
                binding.examSettingsDenyFinishResultCB.isChecked = ext.deny_finish_result == true
                binding.examSettingsDenySubmissionResultCB.isChecked = ext.deny_submission_result == true
            }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.next) return super.onOptionsItemSelected(item)
        val model = exam ?: return true
        val ext = Gson().fromJson(model.ext, Exam.Ext::class.java).apply {
            // Empty or non-numeric input is saved as 0.
            submission_limit = binding.examSettingsLimitET.text.toString().toIntOrNull() ?: 0
            duration_limit = binding.examSettingsDurationET.text.toString().toIntOrNull() ?: 0
            // Both times are parsed before anything is sent; if either fails, the toast shows and
            // the save is abandoned, because return leaves onOptionsItemSelected from inside the
            // inline apply.
            try {
                start_time = Formatter.parseTime(binding.examSettingsStartTimeET.text.toString())
                end_time = Formatter.parseTime(binding.examSettingsEndTimeET.text.toString())
            } catch (e: ParseException) {
                toast(R.string.exam_settings_time_error)
                return true
            }
            // Checkboxes are stored as plain true or false, while loading treats a missing value
            // as false.
            deny_finish_result = binding.examSettingsDenyFinishResultCB.isChecked
            deny_submission_result = binding.examSettingsDenySubmissionResultCB.isChecked
        }
        // The activity closes only in the success callback of the update.
        execute(module.updateExamExt(peer, model, ext)).then { finishActivity() }
        return true
    }
}
