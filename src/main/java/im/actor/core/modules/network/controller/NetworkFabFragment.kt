/*
 * Shows a floating action button that opens a bottom sheet listing general, team and channel
 * creation entries. Picking any entry logs an analytics event, starts a compose screen for the
 * entry's group type using the hosting activity's "group_id" extra, and closes the sheet. The
 * button hides while the sheet is open and comes back when it is dismissed. The showFab flag keeps
 * visibility requests made while no view exists, so onViewCreated can apply them later. When only
 * admins may create, showFab() hides the button for other users.
 */
package im.actor.core.modules.network.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialog
import im.actor.core.api.ApiStringValue
import im.actor.core.modules.network.util.NetworkIntents
import im.actor.core.util.StringUtil
import im.actor.core.viewmodel.UserVM
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.compose.ComposeFabFragment
import im.actor.sdk.controllers.compose.CreateDialogAdapter
import im.actor.sdk.controllers.compose.ItemListEntry
import im.actor.sdk.databinding.FragmentComposeFabBinding
import im.actor.sdk.databinding.FragmentComposeFabBottomSheetBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.brand.Brand

class NetworkFabFragment : BaseViewBindingFragment<FragmentComposeFabBinding>() {
    /**
     * Outlives the view; goneFab and showFab write it even while no view is bound.
     */
    private var showFab = true
    /**
     * Kept so onDestroyView can detach and dismiss the dialog; null before onViewCreated and after
     * onDestroyView.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentComposeFabBinding {
        return FragmentComposeFabBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bottomSheetDialog = BottomSheetDialog(requireContext())
        this.bottomSheetDialog = bottomSheetDialog
        val sheetBinding = FragmentComposeFabBottomSheetBinding.inflate(layoutInflater).apply {
            bottomSheetDialog.setContentView(root)
        }

        binding.fabButton.setOnClickListener {
            bottomSheetDialog.show()
            binding.fabButton.hide()
            AnalyticsEvents.AppOtherButtons.fabClicked("network")
        }

        // Brings the button back whenever the sheet closes, whether an entry was picked or the
        // user dismissed it.
        bottomSheetDialog.setOnDismissListener { binding.fabButton.show() }

        val generalAdapter = CreateDialogAdapter(
            ComposeFabFragment.createGeneralItems(
                requireContext(),
                true
            )
        )
        val teamAdapter = CreateDialogAdapter(ComposeFabFragment.createTeamItems(requireContext()))
        val channelAdapter =
            CreateDialogAdapter(ComposeFabFragment.createChannelItems(requireContext()))

        sheetBinding.newDialogsGeneral.adapter = generalAdapter
        sheetBinding.newDialogsTeam.adapter = teamAdapter
        sheetBinding.newDialogsChannel.adapter = channelAdapter

        val callback: (ItemListEntry) -> Unit = { entry ->
            AnalyticsEvents.Subsystems.networkFabClickOnCreateSubsystem(entry.groupType)
            val groupId = requireActivity().intent.getIntExtra("group_id", 0)
            startActivity(NetworkIntents.compose(requireActivity(), groupId, entry.groupType))
            bottomSheetDialog.dismiss()
        }

        generalAdapter.callback = callback
        // All three lists share one callback, so every entry follows the same path.
        teamAdapter.callback = generalAdapter.callback
        channelAdapter.callback = generalAdapter.callback

        // Applies any visibility request made before this view existed.
        if (showFab) {
            binding.fabButton.show()
        } else {
            binding.fabButton.hide()
        }
    }

    override fun onDestroyView() {
        // The listener is cleared first, so dismissing here does not call show on a button whose
        // binding is being torn down.
        bottomSheetDialog?.setOnDismissListener(null)
        bottomSheetDialog?.dismiss()
        bottomSheetDialog = null
        super.onDestroyView()
    }

    fun goneFab() {
        // Hides the button only while a view is bound; otherwise the flag alone carries the
        // request.
        if (isViewBounded()) binding.fabButton.hide()
        showFab = false
    }

    fun showFab() {
        showFab = true
        // When only admins may create, a non-admin goes through goneFab, which also resets showFab
        // to false.
        if (Brand.isJustAdminPermittedToCreate()) {
            if (isAdmin) {
                if (isViewBounded()) binding.fabButton.show()

            } else {
                goneFab()
            }
        } else {
            if (isViewBounded()) binding.fabButton.show()
        }
    }

    // True when the current user's "admin_roles" ext value mentions "admin"
    private val isAdmin: Boolean
        get() {
            val user = ActorSDKMessenger.users().get(ActorSDKMessenger.myUid()) as UserVM
            // A missing value or empty text means not admin; any text containing "admin" counts,
            // so "superadmin" also passes.
            val roles = BaseFragment.getValueFromExt(user.ext.get(), "admin_roles") as ApiStringValue?
            return roles != null && !StringUtil.isNullOrEmpty(roles.text) && roles.text.contains("admin")
        }
}
