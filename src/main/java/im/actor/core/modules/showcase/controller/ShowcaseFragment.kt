/*
 * Shows a showcase home tab that fills a list from the loaded showcase data, or shows an empty
 * state when there is none. Calling active() starts the load, and its completion sets isLoaded,
 * builds the view through initView and notifies the LoadHistoryCallBack. onViewCreated builds the
 * view straight away if that load has already finished. showRVIfPossible decides whether the list
 * or a permission prompt is visible; it runs on resume, when the permission screen returns and
 * after an adapter is set. Showcase shortcuts are added in onCreate and removed in onDestroy.
 */
package im.actor.core.modules.showcase.controller

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager

import im.actor.core.api.ApiUserOutPeer
import im.actor.core.entity.GroupType
import im.actor.core.modules.showcase.util.ShowcaseDefaultLoadCallback
import im.actor.core.modules.showcase.util.ShowcaseIntents
import im.actor.core.modules.showcase.view.adapter.view.OldViewRowAdapter
import im.actor.core.modules.showcase.view.adapter.view.ViewRowAdapter
import im.actor.sdk.ActorStyle
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.controllers.root.RootFragment
import im.actor.sdk.databinding.ShowcaseHomeFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import im.actor.sdk.util.brand.Brand

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ShowcaseFragment :
    BaseShowcaseFragment<ShowcaseHomeFragmentBinding>(root = false) {

    // region Members

    private var isLoaded = false
    /**
     * Single listener; setLoadHistoryCallback replaces any earlier one, and it is called from the
     * load-completion coroutine each time that coroutine's STARTED block runs.
     */
    private var loadHistoryCallBack: LoadHistoryCallBack? = null
    /**
     * Kept so that a new onComplete cancels the previous coroutine, leaving at most one
     * repeatOnLifecycle loop running.
     */
    private var loadCompleteJob: Job? = null
    /**
     * Registered while the fragment is constructed, which registerForActivityResult requires. The
     * result code is ignored and the permission is checked again directly.
     */
    private val permissionLauncher: ActivityResultLauncher<Intent> =
        this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val isGranted = PermissionDisclosureActivity.hasReadWritePermission(context)
            if (isGranted) {
                showRVIfPossible()
            }
        }

    init {
        setUnbindOnPause(true)
        this.needMediaHeader = false
    }

    // endregion

    // region Lifecycle callbacks

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)

        // Shortcuts are only added when the fragment has a peer, and they are filed under
        // GroupType.SHOWCASE so onDestroy can remove them as a group.
        if (hasPeer) {
            ActorSDKMessenger.messenger().groupShortcuts.addShortcuts(
                module.getGroupShortcuts(
                    requireActivity(),
                    requirePeer()
                ), GroupType.SHOWCASE
            )
        }
    }

    // endregion

    // region Initialization

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ShowcaseHomeFragmentBinding {
        return ShowcaseHomeFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If permission is missing, the disclosure screen opens through permissionLauncher. If
        // this check already reports it granted, the system app-details settings page opens
        // instead.
        binding.showcasePermissionReqBT.setOnClickListener {
            val isGranted = PermissionDisclosureActivity.hasReadWritePermission(context)
            if (!isGranted) {
                // The same array is passed for all three permission arguments of the disclosure
                // launch.
                val permissions = PermissionDisclosureActivity.READ_WRITE_PERMISSION.toTypedArray()
                permissionLauncher.launch(
                    PermissionDisclosureActivity.launch(
                        this.requireContext(),
                        permissions,
                        permissions,
                        permissions
                    )
                )
                return@setOnClickListener
            }
            val intent =
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // Builds a package URI for this app; if the context is gone, the package name part is
            // null.
            val uri =
                Uri.fromParts("package", context?.packageName, null)
            intent.data = uri
            startActivity(intent)
        }

        // While the tab shows, the showcase's admin finds its settings in the menu: they open the
        // showcase editor.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(im.actor.sdk.R.menu.main, menu)
                // Settings is shown only to showcase super admins, and syncCalendar from the
                // shared menu is always hidden on this tab.
                menu.findItem(im.actor.sdk.R.id.showcaseSettings).isVisible = RootFragment.isShowcaseSuperAdmin()
                menu.findItem(im.actor.sdk.R.id.syncCalendar).isVisible = false
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // Returning false for other items lets other menu providers handle them.
                if (menuItem.itemId != im.actor.sdk.R.id.showcaseSettings) return false
                startActivity(ShowcaseIntents.openEditShowcase(requirePeer(), requireActivity()))
                return true
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)

        // Covers a view that is created after the load has completed, for example when the view is
        // recreated. Otherwise the onComplete coroutine in active() calls initView.
        if (isLoaded) {
            initView()
        }
    }

    private fun initView() {
        // Picks the empty-state image by brand; nothing is set while the fragment has no context.
        if (Brand.isOfficial) {
            this.context?.let {
                binding.showcaseFragmentEmptyImageIV.setImageDrawable(
                    AppCompatResources.getDrawable(
                        it,
                        im.actor.sdk.R.drawable.official_empty_showcase
                    )
                )
            }
        } else {
            this.context?.let {
                binding.showcaseFragmentEmptyImageIV.setImageDrawable(
                    AppCompatResources.getDrawable(
                        it,
                        im.actor.sdk.R.drawable.empty_showcase
                    )
                )
            }
        }

        // With no peer, the empty state is shown at once and no data is queried.
        if (hasPeer) {
            // Observed with viewLifecycleOwner, so the observer stops when the view is destroyed.
            viewModel.getRootShowcasesLive(requirePeer()).observe(viewLifecycleOwner) {
                if (it.isNotEmpty()) {
                    // Only the first root showcase id is used, even if several are returned.
                    val showcaseId = it.first()
                    binding.showcaseRV.layoutManager = LinearLayoutManager(requireContext())
                    binding.showcaseRV.adapter = ViewRowAdapter(this, showcaseId)
                    showRVIfPossible()
                    binding.showcaseEmptyRootLL.gone()
                    // Resource 0 clears the background that the empty state had set.
                    view?.setBackgroundResource(0)
                } else {
                    // Fallback when there are no root showcases: it reads items of row 1 and keeps
                    // only those with an imageId, then reads rows of 0. For example, 3 items with
                    // one missing an image give 2 slides. Zero slides and zero categories lead to
                    // the empty state.
                    lifecycleScope.launch {
                        val slides = viewModel.getRowItems(
                            requirePeer(),
                            1,
                        ).filter { slide -> slide.imageId != null }
                        val categories = viewModel.getRows(requirePeer(), 0)
                        // View changes are made on the main dispatcher.
                        lifecycleScope.launch(Dispatchers.Main) {
                            if (slides.isEmpty() && categories.isEmpty()) {
                                binding.showcaseEmptyRootLL.visible()
                                view?.setBackgroundColor(
                                    ActorStyle.getBackgroundVariantColor(
                                        context
                                    )
                                )
                                binding.showcaseRV.gone()
                            } else {
                                binding.showcaseRV.layoutManager = LinearLayoutManager(
                                    requireContext()
                                )
                                // this@ShowcaseFragment is needed because `this` inside the
                                // coroutine is the CoroutineScope.
                                binding.showcaseRV.adapter = OldViewRowAdapter(this@ShowcaseFragment, slides, categories)
                                showRVIfPossible()
                                binding.showcaseEmptyRootLL.gone()
                                view?.setBackgroundResource(0)
                            }
                        }
                    }
                }
            }
        } else {
            binding.showcaseEmptyRootLL.visible()
            view?.setBackgroundColor(
                ActorStyle.getBackgroundVariantColor(
                    context
                )
            )
            binding.showcaseRV.gone()
        }
    }

    // endregion

    // region Life cycle

    override fun onDestroy() {
        super.onDestroy()
        ActorSDKMessenger.messenger().groupShortcuts.removeShortcutGroup(GroupType.SHOWCASE)
    }

    override fun onResume() {
        super.onResume()
        // Checks again on every resume, because the user may have changed the permission in system
        // settings while away.
        showRVIfPossible()
    }

    // endregion

    // region Utils

    private fun showRVIfPossible() {
        // Does nothing when detached from a context.
        this.context?.let { c ->
            val isGranted = PermissionDisclosureActivity.hasReadWritePermission(c, false)
            if (isGranted) {
                binding.showcasePermissionRootLL.gone()
                binding.showcaseRV.visible()
            } else {
                // Only the prompt is shown here; the list's visibility is not changed in this
                // branch.
                binding.showcasePermissionRootLL.visible()
            }
        }
    }

    // endregion

    // region Application Life cycles

    fun active() {
        // Forces a load of the current user's own peer with access hash 0. This runs on every
        // call, even when the fragment is hidden or has no peer.
        ActorSDKMessenger.messenger().moduleContext.updatesModule.loadRequiredPeersForce(
            listOf(
                ApiUserOutPeer(
                    ActorSDKMessenger.myUid(),
                    0
                )
            ), listOf()
        )

        // The conversation is opened and the showcase is loaded only when a peer exists and the
        // fragment is visible.
        if (hasPeer && isVisible) {
            ActorSDKMessenger.messenger().onConversationOpenWithoutStartLoading(requirePeer())
            module.loadShowcase(null, object :
                ShowcaseDefaultLoadCallback(requireContext(), null, true, null) {
                override fun onComplete() {
                    super.onComplete()
                    loadCompleteJob?.cancel()
                    loadCompleteJob = lifecycleScope.launch(Dispatchers.Main) {
                        activity?.invalidateOptionsMenu()
                        // The block runs again each time the fragment reaches STARTED. The first
                        // run marks the load done and builds the view. Every later run only
                        // notifies loadHistoryCallBack.
                        this@ShowcaseFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                            if (!isLoaded) {
                                isLoaded = true
                                // isLoaded stays true even when the view is missing, so
                                // onViewCreated builds the view later. The callback is not
                                // notified on this pass.
                                if (!hasPeer || view == null) {
                                    return@repeatOnLifecycle
                                }
                                initView()
                                loadHistoryCallBack?.onLoadHistoryComplete()
                            } else {
                                loadHistoryCallBack?.onLoadHistoryComplete()
                            }
                        }
                    }
                }

                override fun onFailed() {
                    super.onFailed()
                    // The error toast is shown on the main dispatcher because load callbacks may
                    // arrive on another thread.
                    lifecycleScope.launch(Dispatchers.Main) {
                        toast(im.actor.sdk.R.string.error_connection)
                    }
                }
            })
        }
    }

    fun deActive() {
        // Closes the conversation that active() opened for the same peer.
        if (hasPeer) {
            ActorSDKMessenger.messenger().onConversationClosed(requirePeer())
        }
    }

    // endregion

    // region Public API

    fun tabReselect() {
        // Scrolls only while the fragment is visible.
        if (isVisible) {
            binding.showcaseRV.smoothScrollToPosition(0)
        }
    }

    fun setLoadHistoryCallback(loadHistoryCallBack: LoadHistoryCallBack) {
        this.loadHistoryCallBack = loadHistoryCallBack
    }

    // endregion

    // region Interfaces

    interface LoadHistoryCallBack {
        fun onLoadHistoryComplete()
    }

    // endregion

}
