/*
 * Shows one user's profile within the education module. onCreate reads the user id from the
 * PARAM_1 extra and finishes the activity when the id is 0; otherwise it stores a user Peer. Once
 * the view exists, a chat toolbar for that peer with the profile menu and a LessonsFragment are
 * added as child fragments in one transaction.
 */
package im.actor.core.modules.education.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import im.actor.core.entity.Peer
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.education.EducationModule
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.toolbar.ChatToolbarFragment
import im.actor.sdk.databinding.EducationProfileInfoFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

class EducationProfileInfoFragment :
    EntityFragment<EducationModule, EducationProfileInfoFragmentBinding>(
        ActorSDKMessenger.messenger().educationModule,
        false
    ) {

    /**
     * Set only in onCreate, and onViewCreated reads it with a non-null assertion.
     */
    private var userPeer: Peer? = null

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        val userId = requireActivity().intent.getIntExtra("PARAM_1", 0)
        // 0 is both the default for a missing extra and the rejected value, so an absent id
        // finishes the activity and leaves userPeer null.
        if (userId == 0) {
            finishActivity()
            return
        }
        userPeer = Peer.user(userId)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): EducationProfileInfoFragmentBinding {
        return EducationProfileInfoFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Adding through childFragmentManager ties the toolbar and the lessons list to this
        // fragment's lifecycle, and one commit adds both together.
        childFragmentManager
            .beginTransaction()
            .add(
                R.id.eduProInfoToolbar,
                ChatToolbarFragment.create(
                    userPeer!!,
                    R.menu.education_profile_info_menu
                )
            )
            .add(R.id.eduProInfoContent, LessonsFragment())
            .commit()

    }

}
