/*
 * Shows the network's chat list with a floating action button, both as child fragments in
 * R.id.content. The children are added on first creation only. After a recreation the fab field is
 * pointed at the restored button fragment. Each resume shows the button and closes the screen once
 * the group is deleted.
 */
package im.actor.core.modules.network.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.network.NetworkModule
import im.actor.sdk.R
import im.actor.sdk.databinding.NetworkHomeFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger

/**
 * The network's home: the chats of its groups, with the button that creates a group in it.
 */
class HomeFragment : EntityFragment<NetworkModule, NetworkHomeFragmentBinding>(messenger().networkModule, false) {

    /**
     * A fresh instance is used on first creation and replaced by the restored one after
     * recreation.
     */
    private var fab = NetworkFabFragment()

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        // Restored state already brings back the children, so adding them again would duplicate
        // them.
        if (saveInstance == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.content, NetworkFragment())
                .add(R.id.content, fab)
                .commit()
        } else {
            // Without this, showFab would reach an instance that is not attached to the screen.
            childFragmentManager.fragments.filterIsInstance<NetworkFabFragment>().firstOrNull()?.let { fab = it }
        }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): NetworkHomeFragmentBinding =
        NetworkHomeFragmentBinding.inflate(inflater, container, false)

    override fun onResume() {
        super.onResume()
        fab.showFab()
        // Bound again on every resume. Deletion of the group closes the whole activity.
        bind(groupVM.isDeleted) { deleted: Boolean -> if (deleted) finishActivity() }
    }
}
