/*
 * Lists survey submissions for the current peer in a RecyclerView. After the view is created,
 * init() attaches a ResultAdapter built from the peer and the hosting activity. It also passes the
 * list to changeElevationDuringScroll so the elevation follows scrolling.
 */
package im.actor.core.modules.survey.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.survey.SurveyModule
import im.actor.core.modules.survey.view.adapter.ResultAdapter
import im.actor.sdk.R
import im.actor.sdk.databinding.SurveySettingResultsFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

class ResultsFragment : EntityFragment<SurveyModule, SurveySettingResultsFragmentBinding>(
    ActorSDKMessenger.messenger().surveyModule, true
) {

    init {
        setTitle(R.string.survey_submissions)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): SurveySettingResultsFragmentBinding {
        return SurveySettingResultsFragmentBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        binding.surveyResultRV.let {
            // The adapter receives the activity, not the fragment, so it is tied to the hosting
            // activity's context.
            it.adapter = ResultAdapter(peer, requireActivity())

            changeElevationDuringScroll(it)
        }
    }
}
