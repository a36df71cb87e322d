/*
 * Shows the current peer's survey submissions in a vertical list. The title is set at
 * construction, and the layout is inflated from view binding. Once the view exists, the
 * RecyclerView gets a linear layout and a SubmissionsAdapter. A SurveyViewModel then supplies an
 * observable list, and each emitted list is handed to the adapter.
 */
package im.actor.core.modules.survey.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.survey.SurveyModule
import im.actor.core.modules.survey.view.adapter.SubmissionsAdapter
import im.actor.core.modules.survey.view.viewmodel.SurveyViewModel
import im.actor.sdk.databinding.SurveySettingSubmissionsFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

class SubmissionsFragment : EntityFragment<SurveyModule, SurveySettingSubmissionsFragmentBinding>(
    ActorSDKMessenger.messenger().surveyModule, true) {
    init {
        setTitle(im.actor.sdk.R.string.survey_submissions)
    }
    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): SurveySettingSubmissionsFragmentBinding {
        return SurveySettingSubmissionsFragmentBinding.inflate(inflater, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.surveyAnswerSubmissionRV.layoutManager = LinearLayoutManager(requireContext())
        changeElevationDuringScroll(binding.surveyAnswerSubmissionRV)
        val adapter = SubmissionsAdapter(requireActivity())
        binding.surveyAnswerSubmissionRV.adapter = adapter
        // ViewModelProvider(this) scopes the view model to this fragment, not the activity, so it
        // is kept across configuration changes but not shared with sibling fragments.
        val surveyViewModel = ViewModelProvider(this).get(SurveyViewModel::class.java)
        // The flag is read from the hosting activity's intent extra "PARAM_1" and is false when
        // that extra is absent.
        val submissionsFlow =
            surveyViewModel.getSubmissions(peer, requireActivity().intent.getBooleanExtra("PARAM_1", false))
        // Binding to viewLifecycleOwner stops delivery once the view is destroyed, so the adapter
        // and binding are not touched after that.
        submissionsFlow.observe(viewLifecycleOwner) {
            adapter.submitList(it)
        }
    }
}
