/*
 * Builds a form from the info_schema JSON. On Next, it checks the required fields and exports the
 * entries as JSON. When the info page comes first, it creates the submission and waits for the
 * stored row to stop being pending before it opens the answers. Otherwise it saves the info into
 * the existing submission, then opens the finish page if the schema has one. In both paths, the
 * activity closes only after its step has completed.
 */
package im.actor.core.modules.survey.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.controller.BaseEntryEditorFragment
import im.actor.core.modules.survey.entity.Submission
import im.actor.core.modules.survey.storage.SubmissionModel
import im.actor.core.modules.survey.util.SurveyIntents
import im.actor.core.modules.survey.view.viewmodel.SurveyViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.SurveyInfoEntryDetailsBinding
import im.actor.sdk.util.ActorSDKMessenger
import java.util.Date
import kotlinx.coroutines.launch

/**
 * The participant's information (the schema's info_schema) for the submission in PARAM_1: before
 * the answers it starts the submission with it, after them it is added to the finished one.
 */
class InformationFragment : BaseEntryEditorFragment<SurveyInfoEntryDetailsBinding>(true) {

    private val survey = ActorSDKMessenger.messenger().surveyModule
    /**
     * Read from the activity intent's PARAM_1, and 0 when that extra is missing. On the first path
     * it becomes the rid of the new submission.
     */
    private var submissionId = 0L
    /**
     * Blocks a second tap from creating another submission while the first is still pending. It is
     * never reset.
     */
    private var isSubmitting = false

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setHasOptionsMenu(true)
        setTitle(R.string.survey_info_page)
        submissionId = requireActivity().intent.getLongExtra("PARAM_1", 0)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        SurveyInfoEntryDetailsBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        collection = binding.collection
        // Fields are editable when the group lets this user edit admins; the form is built from
        // the schema string that getInfoPageJsonSchema returns.
        builder = FormBuilder.buildFromJson(context, collection, FormBuilder.extractElementFromJson(survey.getInfoPageJsonSchema(peer)),
            groupVM.isCanEditAdmins.get(), false, null, null, true, null)
        builder.peer = peer
        builder.fragment = this
        builder.pickListener = this
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.next) return super.onOptionsItemSelected(item)
        // If any required element is empty, its error is shown and nothing is saved.
        val empty = FormBuilder.getEmptyRequiredElements(builder.elements, null, false)
        if (empty.isNotEmpty()) {
            builder.setErrorMsg(empty, null, null, null, null, null)
            return true
        }
        val info = FormBuilder.exportToJson(builder.elements, true).toString()
        if (survey.getIsInfoPageFirst(peer)) {
            if (isSubmitting) return true
            isSubmitting = true
            survey.addSubmission(peer, Submission(0, Date().time, info = info), submissionId)
            // addSubmission writes the pending row before it returns, so the first value observed
            // is pending. The answers screen opens only when updateMessages stores the row as on
            // the server, which makes it not pending.
            val submission = ViewModelProvider(this)[SurveyViewModel::class.java].getSubmissionLive(peer, submissionId)
            submission.observe(this, Observer<SubmissionModel?> {
                if (it != null && !it.isPending) {
                    startActivity(SurveyIntents.openAnswer(requireActivity(), submissionId))
                    finishActivity()
                }
            })
        } else {
            lifecycleScope.launch {
                val submission = survey.getSubmission(peer, submissionId)
                submission.info = info
                // The finish page opens, and the activity closes, only after the save resolves.
                execute(survey.updateSubmission(peer, submission, false)).then {
                    if (survey.getSchema(peer).finish_page != null) {
                        startActivity(SurveyIntents.openFinishPage(requireActivity()))
                    }
                    finishActivity()
                }
            }
        }
        return true
    }
}
