/*
 * Bottom sheet that asks how to clone a group project before opening the group creation screen.
 * onCreate resolves the group from the "groupId" argument, which create() puts in the bundle, and
 * derives its peer. Pressing next passes that peer id and the two switch states to the creation
 * intent. It then finishes the host activity and dismisses itself.
 */
package im.actor.core.modules.project.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import im.actor.core.entity.Peer
import im.actor.core.modules.project.util.ProjectIntents
import im.actor.core.viewmodel.GroupVM
import im.actor.sdk.databinding.ProjectClonePickerFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.view.FullBottomSheetFragment

class ProjectClonePickerFragment : FullBottomSheetFragment<ProjectClonePickerFragmentBinding>() {
    private var groupVM: GroupVM? = null
    private var peer: Peer? = null

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        // requireArguments throws if the fragment was built without a bundle, so instances should
        // come from create(), which always supplies "groupId".
        groupVM = ActorSDKMessenger.messenger().getGroup(requireArguments().getInt("groupId"))
        peer = Peer.group(groupVM!!.id)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ProjectClonePickerFragmentBinding {
        return ProjectClonePickerFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.projectClonePickerTitleTV.setTypeface(Fonts.bold())
        binding.projectClonePickerNextBtnIV.setOnClickListener { next() }
    }

    /**
     * peer is non-null here only because onCreate always runs before the view and its click
     * listener exist.
     */
    private fun next() {
        startActivity(
            ProjectIntents.openCreateGroup(
                requireActivity(),
                peer!!.peerId,
                binding.projectClonePickerTagSW.isChecked,
                binding.projectClonePickerTaskSW.isChecked
            )
        )
        // The host activity is finished after the new screen is started, so back navigation from
        // group creation does not return to it.
        if (activity != null) {
            activity!!.finish()
        }
        dismiss()
    }

    companion object {
        @JvmStatic
        fun create(groupId: Int): ProjectClonePickerFragment {
            val bundle = Bundle()
            bundle.putInt("groupId", groupId)
            val fragment = ProjectClonePickerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
