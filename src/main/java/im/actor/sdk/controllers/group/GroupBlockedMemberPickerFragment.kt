/*
 * Shows a full-height bottom sheet that hosts a MemberFragment. create stores the group id in the
 * arguments. onViewCreated sets the title font, flags the host activity's intent and adds the
 * child fragment.
 */
package im.actor.sdk.controllers.group

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import im.actor.sdk.R
import im.actor.sdk.controllers.media.sharedmedia.member.controller.MemberFragment
import im.actor.sdk.databinding.ProjectBlockedMembersPickerFragmentBinding
import im.actor.sdk.util.Fonts
import im.actor.sdk.view.FullBottomSheetFragment

class GroupBlockedMemberPickerFragment: FullBottomSheetFragment<ProjectBlockedMembersPickerFragmentBinding>() {

    companion object {
        @JvmStatic
        fun create(groupId: Int): GroupBlockedMemberPickerFragment {
            val bundle = Bundle()
            bundle.putInt("groupId", groupId)
            return GroupBlockedMemberPickerFragment().also {
                it.arguments = bundle
            }
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ProjectBlockedMembersPickerFragmentBinding {
        return ProjectBlockedMembersPickerFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.projectBlockedMemberTitleTV.typeface = Fonts.bold()
        // The flag is written to the activity's intent, not to either fragment's arguments, so it
        // stays on that intent after the sheet closes.
        requireActivity().intent.putExtra("show_blocked", true)
        // On recreation the child fragment manager restores the earlier MemberFragment, so adding
        // another would stack a second copy; commitNow attaches it before this method returns.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.projectBlockedMemberPickerMemberFragmentFL, MemberFragment())
                .commitNow()
        }
    }

}
