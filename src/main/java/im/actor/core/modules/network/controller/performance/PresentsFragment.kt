/*
 * Shows the presents recorded for one user in the current peer's group, and lets the viewer delete
 * them. onCreate reads the user id from the host activity's intent, loads that user to set the
 * title, and fetches the home model for the peer. onViewCreated binds that user's presents list to
 * an adapter, and the lifecycle methods pass resume, pause and dispose on to it. Tapping a present
 * asks for confirmation and then deletes it as a message in the peer's conversation, using its
 * random id.
 */
package im.actor.core.modules.network.controller.performance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.network.NetworkModule
import im.actor.core.modules.network.view.adapter.PresentListAdapter
import im.actor.core.modules.network.view.entity.HomeVM
import im.actor.core.modules.network.view.entity.PresentVM
import im.actor.core.viewmodel.UserVM
import im.actor.sdk.R
import im.actor.sdk.databinding.NetworkPerformancePresentsFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

class PresentsFragment : EntityFragment<NetworkModule, NetworkPerformancePresentsFragmentBinding>(ActorSDKMessenger.messenger().networkModule, true) {
    private lateinit var model: HomeVM
    private var user: UserVM? = null
    private lateinit var adapter: PresentListAdapter

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        // The user id comes from the "PARAM_1" extra and falls back to 0 when the extra is
        // missing.
        val userId = requireActivity().intent.getIntExtra("PARAM_1", 0)
        user = ActorSDKMessenger.users().get(userId)
        setTitle(user?.completeName?.get())
        model = module.getHome(peer)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): NetworkPerformancePresentsFragmentBinding {
        return NetworkPerformancePresentsFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.collection.layoutManager = LinearLayoutManager(context)
        // This relies on onCreate having set user; the list holds only the presents for that
        // user's id.
        adapter = PresentListAdapter(context, model.getPerformancePresents(user!!.id), object : PresentListAdapter.EventListener {
            override fun onClick(vm: PresentVM) {
                MaterialAlertDialogBuilder(context!!)
                    .setMessage(getString(R.string.net_performance_present_delete))
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .setPositiveButton(R.string.dialog_delete) { dialog, which ->
                        module.deleteMessages(peer, longArrayOf(vm.random_id))
                    }
                    .show()
            }

            override fun OnLongClick(model: PresentVM): Boolean {
                return false
            }
        })
        binding.collection.setAdapter(adapter)
        changeElevationDuringScroll(binding.collection)
    }

    override fun onResume() {
        super.onResume()
        adapter.resume()
    }

    override fun onPause() {
        super.onPause()
        adapter.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here releases the adapter's list binding when the fragment is destroyed.
        adapter.dispose()
    }
}
