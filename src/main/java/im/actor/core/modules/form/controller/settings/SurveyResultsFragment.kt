/*
 * Shows the report screen for a form. The screen's only work is to attach a ResultAdapter to the
 * results list. The adapter is built from this fragment's peer and its host activity, and the
 * fragment shares the EntityFragment setup used by the settings screen.
 */
package im.actor.core.modules.form.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.form.FormModule
import im.actor.core.modules.form.view.adapter.ResultAdapter
import im.actor.sdk.R
import im.actor.sdk.databinding.SurveySettingResultsFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger

class SurveyResultsFragment :
    EntityFragment<FormModule, SurveySettingResultsFragmentBinding>(messenger().formModule, true) {

    init {
        setTitle(R.string.form_report)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = SurveySettingResultsFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireActivity throws when the fragment is not attached, but the fragment is attached
        // during onViewCreated.
        binding.surveyResultRV.adapter  = ResultAdapter(peer, requireActivity())
    }
}
