/*
 * When the view is created, it reads the finish page from the survey schema and shows its
 * description and attached document. If the schema has no finish page, the views stay empty.
 */
package im.actor.core.modules.survey.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.survey.SurveyModule
import im.actor.sdk.R
import im.actor.sdk.databinding.SurveyFinishPageFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

/**
 * The survey's finish page, shown once the answers are sent.
 */
class FinishPageFragment : EntityFragment<SurveyModule, SurveyFinishPageFragmentBinding>(
    ActorSDKMessenger.messenger().surveyModule, true
) {

    init {
        // The title is set in init, before the fragment is attached.
        setTitle(R.string.survey_settings_finish_page)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        SurveyFinishPageFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val page = module.getSchema(peer).finish_page ?: return
        binding.surveyFinishPageDescTV.text = page.desc
        binding.surveyFinishPageFV.setDocument(peer, page.f_id, false)
    }
}
