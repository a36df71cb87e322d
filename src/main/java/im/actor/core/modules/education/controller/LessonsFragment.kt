/*
 * Lists a course's lessons from EducationViewModel's live items, keeping only "lesson" rows in
 * sort_key order, and opens a tapped lesson for the member id read from the activity's PARAM_1
 * extra.
 */
package im.actor.core.modules.education.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.education.EducationModule
import im.actor.core.modules.education.storage.ItemModel
import im.actor.core.modules.education.util.EducationIntents
import im.actor.core.modules.education.view.adapter.RowsAdapter
import im.actor.core.modules.education.view.viewmodel.EducationViewModel
import im.actor.sdk.databinding.EducationListFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

/**
 * The course's lessons, each opening its chat with the member of PARAM_1 (a member's profile).
 */
class LessonsFragment : EntityFragment<EducationModule, EducationListFragmentBinding>(ActorSDKMessenger.messenger().educationModule, false) {

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        EducationListFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing extra gives 0, the same value HomeFragment passes when it opens a lesson.
        val userId = requireActivity().intent.getIntExtra("PARAM_1", 0)
        val adapter = RowsAdapter<ItemModel>({ it.title }, { it.description }, {
            startActivity(EducationIntents.openLesson(requireActivity(), it.randomId, userId))
        })
        binding.eduListRV.adapter = adapter
        ViewModelProvider(this)[EducationViewModel::class.java].getItemsLive(peer).observe(viewLifecycleOwner) { items ->
            adapter.items = items.orEmpty().filter { it.type == "lesson" }.sortedBy { it.sort_key }
            // Runs on every change of the items; unlike HomeFragment, the empty text follows the
            // filtered lessons, so a course with items but no lessons shows it.
            binding.eduListEmptyTV.visibility = if (adapter.items.isEmpty()) View.VISIBLE else View.GONE
        }
    }
}
