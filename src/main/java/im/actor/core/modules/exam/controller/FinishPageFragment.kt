/*
 * Shows the exam's finish page as read-only content. It reuses the start page layout, fills the
 * description and attached file from the schema's finish_page, and hides the start button.
 */
package im.actor.core.modules.exam.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.exam.ExamModule
import im.actor.sdk.R
import im.actor.sdk.databinding.ExamHomeFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone

/**
 * The exam's finish page, shown once a submission is finished.
 */
class FinishPageFragment : EntityFragment<ExamModule, ExamHomeFragmentBinding>(ActorSDKMessenger.messenger().examModule, true) {

    init {
        setTitle(R.string.exam_settings_finish_page)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ExamHomeFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // finish_page may be null; the description is then cleared and setDocument receives a null
        // file id.
        val page = module.getSchema(peer).finish_page
        binding.examStartDescTV.text = page?.desc
        binding.examStartFV.setDocument(peer, page?.f_id, false)
        // The button is hidden because this page only displays content and offers no action.
        binding.examStartBT.gone()
    }
}
