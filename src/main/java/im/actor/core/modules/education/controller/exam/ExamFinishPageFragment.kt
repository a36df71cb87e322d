/*
 * Shows the exam's finish page in the same layout as the start page, with the start button hidden.
 * It observes the exam item and decodes its ext JSON into Exam.Ext. The finish_page field of that
 * value is itself a JSON string, decoded into Exam.ExamPage. Each change to the item redraws the
 * description and the document.
 */
package im.actor.core.modules.education.controller.exam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.education.EducationModule
import im.actor.core.modules.education.entity.Exam
import im.actor.core.modules.education.view.viewmodel.EducationViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.ExamHomeFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone

/**
 * The finish page of a course's exam (PARAM_1), shown once a submission is finished.
 */
class ExamFinishPageFragment : EntityFragment<EducationModule, ExamHomeFragmentBinding>(ActorSDKMessenger.messenger().educationModule, true) {

    init {
        setTitle(R.string.exam_settings_finish_page)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ExamHomeFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The shared layout's start button has no use on the finish page.
        binding.examStartBT.gone()
        ViewModelProvider(this)[EducationViewModel::class.java].getItemLive(peer, requireActivity().intent.getLongExtra("PARAM_1", 0L))
            .observe(viewLifecycleOwner) { item ->
                val page = item?.let { Gson().fromJson(it.ext, Exam.Ext::class.java).finish_page }?.let { Gson().fromJson(it, Exam.ExamPage::class.java) }
                binding.examStartDescTV.text = page?.desc
                binding.examStartFV.setDocument(peer, page?.f_id, false)
            }
    }
}
