/*
 * Lists the member profiles of the current education peer. On view creation it builds an
 * EducationMembersAdapter wired to the click and long-click handlers. It observes paged profiles
 * from EducationViewModel, switches between the empty-state label and the list, and hands each
 * emitted list to the adapter. A host can call onReselect to scroll the list back to the top.
 */
package im.actor.core.modules.education.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.education.EducationModule
import im.actor.core.modules.education.storage.ProfileInfoModel
import im.actor.core.modules.education.util.EducationIntents
import im.actor.core.modules.education.view.adapter.EducationMembersAdapter
import im.actor.core.modules.education.view.viewmodel.EducationViewModel
import im.actor.core.viewmodel.UserVM
import im.actor.sdk.databinding.EducationMembersFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class EducationMembersFragment : EntityFragment<EducationModule, EducationMembersFragmentBinding>(ActorSDKMessenger.messenger().educationModule, false) {


    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): EducationMembersFragmentBinding {
        return EducationMembersFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both ViewModelProvider lookups use this fragment as owner, so the adapter and the
        // profile feed share one EducationViewModel instance.
        val adapter = EducationMembersAdapter(peer, ::onClick, ::onLongClick, ViewModelProvider(this)[EducationViewModel::class.java])


        val students = ViewModelProvider(this)[EducationViewModel::class.java].getPagedProfiles(peer)
        // Tying the observer to viewLifecycleOwner removes it when the view is destroyed, so later
        // emissions do not reach a dead binding.
        students.observe(viewLifecycleOwner) {

            if (it.isEmpty()) {
                binding.profilesEmptyTV.visible()
                binding.profilesMemberList.gone()
            } else {
                binding.profilesEmptyTV.gone()
                binding.profilesMemberList.visible()
            }

            adapter.submitList(it)

        }
        binding.profilesMemberList.adapter = adapter

    }

    fun onReselect() {
        // The scroll is skipped when no view is bound.
        if (isViewBounded) {
            binding.profilesMemberList.smoothScrollToPosition(0)
        }
    }

    /**
     * The Int the adapter passes goes straight to openProfileInfo as the profile to open.
     */
    private fun onClick(model: Int) {
        startActivity(EducationIntents.openProfileInfo(requireActivity(), model))
    }

    /**
     * Returns true, which marks the long click as consumed without doing anything else.
     */
    private fun onLongClick(user: UserVM, info: ProfileInfoModel): Boolean {
        return true
    }

}
