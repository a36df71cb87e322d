/*
 * Lists performance entries for the group given by the fragment's peer, and lets the user start a
 * present for that group. onCreate fetches the home model for the peer, and onViewCreated builds
 * the display list, the adapter and the FAB handler from it. onResume, onPause and onDestroy pass
 * the lifecycle on to the adapter, so its list binding runs only while the screen is active. The
 * empty placeholder and the list swap visibility whenever the adapter reports a new item count,
 * and again on each resume.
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
import im.actor.core.modules.network.util.NetworkIntents
import im.actor.core.modules.network.view.adapter.PerformanceAdapter
import im.actor.core.modules.network.view.entity.HomeVM
import im.actor.core.modules.network.view.entity.PerformanceVM
import im.actor.core.modules.network.view.entity.PresentVM
import im.actor.core.util.RandomUtils
import im.actor.runtime.generic.mvvm.BindedDisplayList
import im.actor.sdk.R
import im.actor.sdk.databinding.NetworkPerformanceFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone
import im.actor.sdk.util.invisible
import im.actor.sdk.util.visible

class NetworkPerformanceFragment : EntityFragment<NetworkModule, NetworkPerformanceFragmentBinding>(ActorSDKMessenger.messenger().networkModule, true) {

    /**
     * Set in onCreate, which runs before onViewCreated, so the view setup can always use it.
     */
    private lateinit var model: HomeVM

    private lateinit var adapter: PerformanceAdapter
    private lateinit var displayList: BindedDisplayList<PerformanceVM>

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setTitle(R.string.net_performance)
        model = module.getHome(peer)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): NetworkPerformanceFragmentBinding {
        return NetworkPerformanceFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The admin-edit right of the current user is passed in, so the performance list returned
        // depends on that permission.
        val canEditAdmins = groupVM.isCanEditAdmins.get()
        displayList = model.getPerformance(canEditAdmins)
        binding.collection.layoutManager = LinearLayoutManager(context)
        changeElevationDuringScroll(binding.collection)
        // If the view is recreated while the fragment instance lives on, the old adapter is still
        // held here; it is disposed before being replaced so its list binding is not left running.
        if (::adapter.isInitialized) adapter.dispose()
        adapter = PerformanceAdapter(requireContext(), peer, displayList, object : PerformanceAdapter.EventListener {
            override fun onClick(model: PerformanceVM) {
                // Tapping an entry opens the presents screen for the user of that entry, keyed by
                // user id.
                startActivity(NetworkIntents.openPerformancePresents(activity, model.user.id))
            }

            override fun onItemCountChanged(itemCount: Int) {
                // For example, a count of 3 shows the list and hides the placeholder, while a
                // count of 0 shows the placeholder again.
                if (itemCount > 0) {
                    hideEmptyScreen()
                } else {
                    showEmptyScreen()
                }
            }

            override fun OnLongClick(model: PerformanceVM): Boolean {
                return false
            }
        })
        binding.collection.setAdapter(adapter)

        binding.fab.setOnClickListener {
            // activePresent is a single nullable value on the module, so an active present in any
            // group blocks starting a new one from here.
            val activePresent = module.activePresent
            if (activePresent != null) {
                // If the active present belongs to this group, the toast shows its start date;
                // otherwise the other group is looked up by peer_id to show its name.
                if (activePresent.peer_id == peer.peerId) {
                    toast(getString(R.string.net_performance_present_already_active, ActorSDKMessenger.messenger().formatter.formatDateFull(activePresent.date)))
                } else {
                    val vm = ActorSDKMessenger.groups().get(activePresent.peer_id)
                    toast(getString(R.string.net_performance_present_other_already_active, vm.name.get()))
                }
            } else {
                // With no active present, starting one needs a yes/no confirmation that names this
                // group.
                MaterialAlertDialogBuilder(requireContext())
                    .setMessage(getString(R.string.net_performance_present_start_confirm, groupVM.name.get()))
                    .setNegativeButton(R.string.dialog_no, null)
                    .setPositiveButton(R.string.dialog_yes) { dialog, which ->
                        model.getPerformancePresents(ActorSDKMessenger.myUid())
                        // The new present gets a fresh random id and the current user's uid, with
                        // 0L and null for the other two arguments. The notification is then shown
                        // and a toast gives the current time.
                        module.startPresent(peer, PresentVM(RandomUtils.nextRid(), ActorSDKMessenger.myUid(), 0L, null))
                        ActorSDKMessenger.messenger().networkModule.showPresentNotification(activity, groupVM)
                        toast(getString(R.string.net_performance_present_started, ActorSDKMessenger.messenger().formatter.now(true)))
                    }
                    .show()
            }
        }
    }

    private fun showEmptyScreen() {
        binding.netPerformanceEmptyListLL.visible()
        // The list is made invisible, so it keeps its layout space, while the placeholder uses
        // gone when hidden, so it leaves the layout.
        binding.collection.invisible()
    }

    private fun hideEmptyScreen() {
        binding.netPerformanceEmptyListLL.gone()
        binding.collection.visible()
    }

    override fun onResume() {
        super.onResume()
        // The empty state is worked out again from the current list size, so the screen is correct
        // on resume even if no count callback arrives.
        adapter.resume()
        if (displayList != null && displayList.size > 0) {
            hideEmptyScreen()
        } else {
            showEmptyScreen()
        }
    }

    override fun onPause() {
        super.onPause()
        adapter.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter is disposed when the fragment is destroyed, not when its view is, so it
        // lasts until this point or until onViewCreated replaces it.
        adapter.dispose()
    }
}
