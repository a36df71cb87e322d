/*
 * Shows one user's profile, found by the uid argument that create sets. onViewCreated binds the
 * avatar and the name to the user's values. The nick and about text are updated through callbacks,
 * with a missing value shown as empty text. The message button opens the private dialog with that
 * user.
 */
package im.actor.sdk.controllers.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.Intents
import im.actor.sdk.databinding.FragmentProfileBinding
import im.actor.sdk.util.ActorSDKMessenger.users
import im.actor.sdk.util.Screen

/**
 * A user's profile: avatar, name, nick and about; the button opens the private chat with the user.
 */
class ProfileFragment : BaseViewBindingFragment<FragmentProfileBinding>() {

    init {
        setRootFragment(true)
        setHomeAsUp(true)
        setShowHome(true)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FragmentProfileBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws unless the fragment came with arguments, such as those create
        // sets. The int uid is widened to Long for the lookup.
        val user = users()[requireArguments().getInt("uid").toLong()]
        binding.profileAvatarAV.init(Screen.dp(96f), 40f)
        binding.profileAvatarAV.bind(user)
        bind(binding.profileNameTV, user.completeName)
        // An empty or missing nick shows nothing rather than a bare "@".
        bind(user.nick) { binding.profileNickTV.text = if (it.isNullOrEmpty()) "" else "@$it" }
        bind(user.about) { binding.profileAboutTV.text = it ?: "" }
        binding.profileMessageBT.setOnClickListener {
            startActivity(Intents.openPrivateDialog(user.id, true, requireContext()))
        }
    }

    companion object {
        @JvmStatic
        fun create(uid: Int) = ProfileFragment().apply { arguments = Bundle().apply { putInt("uid", uid) } }
    }
}
