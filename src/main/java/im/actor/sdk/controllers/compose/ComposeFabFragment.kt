/*
 * Shows a floating action button that, in home mode, opens a bottom sheet with three lists of
 * conversation types the user can create, and lets other callers reuse the same button with their
 * own icon and click action. A caller may call showHomeFab before the view exists.
 * showHomeFragment remembers that request, and onViewCreated replays it once the sheet and the
 * button layout are ready. Home mode first checks whether creation is limited to admins, using the
 * current user's "admin_roles" ext value, then hides the button or fills the sheet. The companion
 * functions build each list from the brand's feature flags.
 */
package im.actor.sdk.controllers.compose

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.bottomsheet.BottomSheetDialog

import im.actor.core.api.ApiStringValue
import im.actor.core.entity.GroupType
import im.actor.core.util.StringUtil
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.contacts.ContactsActivity
import im.actor.sdk.databinding.FragmentComposeFabBinding
import im.actor.sdk.databinding.FragmentComposeFabBottomSheetBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Screen
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.getColorCompat

class ComposeFabFragment : BaseViewBindingFragment<FragmentComposeFabBinding>() {
    /**
     * Created in onViewCreated together with bottomSheet. initHomeFab and initCreateDialog use
     * both, so they can only run after the view is created, which showHomeFab checks through
     * isViewBounded.
     */
    private lateinit var bottomSheetViewBinding: FragmentComposeFabBottomSheetBinding
    private lateinit var bottomSheet: BottomSheetDialog

    /**
     * Pending home-mode request. showHomeFab sets it, goneFab clears it, and onViewCreated reads
     * it, so a call made while no view exists still takes effect later.
     */
    private var showHomeFragment = false

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentComposeFabBinding {
        return FragmentComposeFabBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bottomSheet = BottomSheetDialog(requireContext(), R.style.AppBottomSheetDialogTheme)
        bottomSheetViewBinding = FragmentComposeFabBottomSheetBinding.inflate(layoutInflater)
        bottomSheet.setContentView(bottomSheetViewBinding.root)
        val params = CoordinatorLayout.LayoutParams(
            CoordinatorLayout.LayoutParams.WRAP_CONTENT,
            CoordinatorLayout.LayoutParams.WRAP_CONTENT
        )
        // The bottom margin is 76dp when Brand.needTabs() is true and 16dp otherwise, which
        // matches the side margins.
        params.bottomMargin = Screen.dp(if (Brand.needTabs()) 76f else 16f)
        params.leftMargin = Screen.dp(16f)
        params.rightMargin = Screen.dp(16f)
        params.gravity = Gravity.END or Gravity.BOTTOM
        // The new params pin the button to the bottom-end corner of the CoordinatorLayout.
        binding.fabButton.layoutParams = params

        // Replays a showHomeFab call that arrived before the view existed, or that was made for an
        // earlier view.
        if (showHomeFragment) {
            showHomeFab()
        }
    }

    /**
     * The flag is set before the isViewBounded check, so an early return still leaves the request
     * recorded for onViewCreated.
     */
    fun showHomeFab() {
        showHomeFragment = true
        if (!isViewBounded) return

        val isRestrict = bindIfFabIsRestrictedToAdmin()
        if (isRestrict) {
            goneFab()
            return
        }

        initHomeFab()
    }

    /**
     * Returns false at once when the brand does not limit creation to admins. Otherwise it returns
     * true unless the user's "admin_roles" text contains "admin". For example, "admin,editor" is
     * not restricted, while a missing value, an empty text or "editor" is restricted. It also
     * binds to user.ext, so later changes hide or set up the button without another showHomeFab
     * call.
     */
    private fun bindIfFabIsRestrictedToAdmin(): Boolean {
        if (!Brand.isJustAdminPermittedToCreate()) return false

        val user = ActorSDKMessenger.users().get(ActorSDKMessenger.myUid())


        val permission = BaseFragment.getValueFromExt(user.ext.get(), "admin_roles")

        val isRestrict =  if (permission != null) {
            // The value is cast unchecked. A value that is not an ApiStringValue throws
            // ClassCastException here.
            val permissions = permission as ApiStringValue
            if (StringUtil.isNullOrEmpty(permissions.text)) true else !permissions.text.contains("admin")
        } else  true

        // Re-evaluate the admin role whenever the user's ext data changes
        bind(user.ext) { v, _ ->
            val permissions = BaseFragment.getValueFromExt(v, "admin_roles")
            // This is the same rule as the initial check. A non-restricted result calls
            // initHomeFab again, which resets the icon and listeners but does not rebuild the
            // lists, because initCreateDialog runs once.
            val restricted =  if (permissions != null && !StringUtil.isNullOrEmpty((permissions as ApiStringValue).text)) {
                !permissions.text.contains("admin")
            } else  true
            if (restricted) {
                goneFab()
            } else {
                initHomeFab()
            }
        }
        return isRestrict
    }

    /**
     * The sheet may never have been created if the view was torn down early. Its dismiss listener
     * is cleared first, so dismissing does not run the listener that shows the button during
     * teardown.
     */
    override fun onDestroyView() {
        if (::bottomSheet.isInitialized) {
            bottomSheet.setOnDismissListener(null)
            bottomSheet.dismiss()
        }
        super.onDestroyView()
    }

    /**
     * The icon is swapped while the button is hidden. A click hides the button while the sheet is
     * open, and the dismiss listener shows it again, so the two do not appear together.
     */
    private fun initHomeFab() {
        binding.fabButton.hide()
        binding.fabButton.setImageResource(R.drawable.ic_plus)
        binding.fabButton.show()
        binding.fabButton.setOnClickListener {
            bottomSheet.show()
            binding.fabButton.hide()
            AnalyticsEvents.AppOtherButtons.fabClicked("root")
        }
        bottomSheet.setOnDismissListener { binding.fabButton.show() }

        initCreateDialog()
    }

    /**
     * Reuses the button for another screen's action without touching showHomeFragment. It uses
     * binding directly with no isViewBounded check, so it must be called only while the view
     * exists. The sheet's dismiss listener, if set earlier, stays attached.
     */
    fun showFabButton(drawableId: Int, onClickListener: View.OnClickListener) {
        binding.fabButton.hide()
        binding.fabButton.setImageResource(drawableId)
        binding.fabButton.show()
        binding.fabButton.setOnClickListener(onClickListener)
    }

    /**
     * Clearing the flag stops a recreated view from bringing the home button back.
     */
    fun goneFab() {
        showHomeFragment = false
        if (!isViewBounded) return
        binding.fabButton.hide()
    }

    /**
     * The null-adapter check makes the three lists build only once per sheet binding. They reflect
     * the brand flags and the admin role at that moment, and later ext changes do not refresh
     * them.
     */
    private fun initCreateDialog() {
        if (bottomSheetViewBinding.newDialogsGeneral.adapter == null) {
            val adapterGeneral = CreateDialogAdapter(createGeneralItems(requireContext()))
            val adapterTeam = CreateDialogAdapter(createTeamItems(requireContext()))
            val adapterChannel = CreateDialogAdapter(createChannelItems(requireContext()))

            bottomSheetViewBinding.newDialogsGeneral.adapter = adapterGeneral
            bottomSheetViewBinding.newDialogsTeam.adapter = adapterTeam
            bottomSheetViewBinding.newDialogsChannel.adapter = adapterChannel

            // One callback is shared by all three adapters. GroupType.OTHER opens contacts. Any
            // other type opens CreateGroupActivity with the type's value under "type". Identity
            // comparison works here because enum constants are single instances.
            adapterGeneral.callback = {
                bottomSheet.dismiss()
                binding.fabButton.show()
                if (it.groupType !== GroupType.OTHER) {
                    AnalyticsEvents.Subsystems.rootFabClickOnCreateSubsystem(it.groupType)
                    val intent = Intent(requireActivity(), CreateGroupActivity::class.java)
                    // The host activity's extras are copied first, so the "type" extra added next
                    // replaces any extra with the same key.
                    intent.putExtras(requireActivity().intent)
                    intent.putExtra("type", it.groupType.value)

                    startActivity(intent)

                } else {
                    startActivity(Intent(requireActivity(), ContactsActivity::class.java))
                }
            }
            adapterTeam.callback = adapterGeneral.callback
            adapterChannel.callback = adapterGeneral.callback
        }
    }

    companion object {
        /**
         * The order is GROUP, CHANNEL, then NETWORK. inNetwork=true always drops NETWORK. Without
         * full feature support, NETWORK also needs the "network" feature. For example,
         * inNetwork=false with "network" enabled gives 3 items, and inNetwork=true gives 2.
         */
        fun createGeneralItems(context: Context, inNetwork: Boolean = false): ArrayList<ItemListEntry> {
            val res = ArrayList<ItemListEntry>()


            if (Brand.isSupportAllFeatures) {
                res.add(createItem(context, GroupType.GROUP))
                res.add(createItem(context, GroupType.CHANNEL))
                if (!inNetwork) {
                    res.add(createItem(context, GroupType.NETWORK))
                }
            } else {
                res.add(createItem(context, GroupType.GROUP))
                res.add(createItem(context, GroupType.CHANNEL))
                if (!inNetwork && Brand.isSupportFeature("network")) {
                    res.add(createItem(context, GroupType.NETWORK))
                }
            }

            return res
        }


        /**
         * Without full support, each team type is gated by its own feature key. Some keys differ
         * from the type names, such as "ledger" for FINANCE. If no keys match, the list is empty.
         */
        fun createTeamItems(context: Context): ArrayList<ItemListEntry> {
            val res = ArrayList<ItemListEntry>()

            if (Brand.isSupportAllFeatures) {
                res.add(createItem(context, GroupType.PROJECT))
                res.add(createItem(context, GroupType.FINANCE))
                res.add(createItem(context, GroupType.FORM))
                res.add(createItem(context, GroupType.MEETING))
                res.add(createItem(context, GroupType.WORKGROUP))
            } else {
                if (Brand.isSupportFeature("project")) {
                    res.add(createItem(context, GroupType.PROJECT))
                }
                if (Brand.isSupportFeature("ledger")) {
                    res.add(createItem(context, GroupType.FINANCE))
                }
                if (Brand.isSupportFeature("form")) {
                    res.add(createItem(context, GroupType.FORM))
                }
                if (Brand.isSupportFeature("meeting")) {
                    res.add(createItem(context, GroupType.MEETING))
                }
                if (Brand.isSupportFeature("workgroup")) {
                    res.add(createItem(context, GroupType.WORKGROUP))
                }
            }
            return res
        }

        /**
         * Filtering by feature keys happens first, with "web" gating WEBCHANNEL. The admin check
         * below can then remove WEBCHANNEL even when full support is on.
         */
        fun createChannelItems(context: Context): ArrayList<ItemListEntry> {
            val res = ArrayList<ItemListEntry>()

            if (Brand.isSupportAllFeatures) {
                res.add(createItem(context, GroupType.EDUCATION))
                res.add(createItem(context, GroupType.SURVEY))
                res.add(createItem(context, GroupType.EXAM))
                res.add(createItem(context, GroupType.SHOP))
                res.add(createItem(context, GroupType.FORUM))
                res.add(createItem(context, GroupType.WEBCHANNEL))
            } else {
                if (Brand.isSupportFeature("education")) {
                    res.add(createItem(context, GroupType.EDUCATION))
                }
                if (Brand.isSupportFeature("survey")) {
                    res.add(createItem(context, GroupType.SURVEY))
                }
                if (Brand.isSupportFeature("exam")) {
                    res.add(createItem(context, GroupType.EXAM))
                }
                if (Brand.isSupportFeature("shop")) {
                    res.add(createItem(context, GroupType.SHOP))
                }
                if (Brand.isSupportFeature("forum")) {
                    res.add(createItem(context, GroupType.FORUM))
                }
                if (Brand.isSupportFeature("web")) {
                    res.add(createItem(context, GroupType.WEBCHANNEL))
                }
            }


            // Web channels are offered only to admins
            val guser = ActorSDKMessenger.users().get(ActorSDKMessenger.myUid())
            // Reads the ext items directly. If the ext data or the "admin_roles" entry is missing,
            // the value is null and WEBCHANNEL is removed.
            val rawUserAdminValue = guser.ext.get()?.items
                ?.firstOrNull { it.key == "admin_roles" }?.value
            if (rawUserAdminValue != null) {
                val adminRoles = rawUserAdminValue as? ApiStringValue
                // This requires the text to equal "admin" exactly, unlike the contains check in
                // bindIfFabIsRestrictedToAdmin. For example, "admin,editor" keeps WEBCHANNEL out.
                // A non-string value becomes null through the safe cast and also removes it.
                if (!adminRoles?.text.isNullOrBlank() && adminRoles?.text == "admin") {
                    return res
                }
            }
            res.removeAll{ it.groupType == GroupType.WEBCHANNEL }
            return res
        }

        /**
         * Maps each type to a title string, an icon and a color resource. Most groups share a
         * color: blue for group and channel, green for team types, red for channel types. An
         * unlisted type gets 0 for its title and icon, and blue for its color.
         */
        private fun createItem(context: Context, type: GroupType): ItemListEntry {

            val name: Int;
            val imgRes: Int;
            val clrRes: Int;

            when (type) {
                GroupType.GROUP -> {
                    name = R.string.group
                    imgRes = R.drawable.ic_group
                    clrRes = R.color.material_blue_primary
                }
                GroupType.CHANNEL -> {
                    name = R.string.channel
                    imgRes = R.drawable.ic_channel
                    clrRes = R.color.material_blue_primary
                }
                GroupType.NETWORK -> {
                    name = R.string.network
                    imgRes = R.drawable.ic_network_active
                    clrRes = Color.TRANSPARENT
                }
                GroupType.PROJECT -> {
                    name = R.string.project
                    imgRes = R.drawable.ic_project
                    clrRes = R.color.material_primary_green
                }
                GroupType.FINANCE -> {
                    name = R.string.finance
                    imgRes = R.drawable.ic_finance
                    clrRes = R.color.material_primary_green
                }
                GroupType.FORM -> {
                    name = R.string.form
                    imgRes = R.drawable.ic_form
                    clrRes = R.color.material_primary_green
                }
                GroupType.MEETING -> {
                    name = R.string.meeting_box
                    imgRes = R.drawable.ic_meeting
                    clrRes = R.color.material_primary_green
                }
                GroupType.WORKGROUP -> {
                    name = R.string.workgroup
                    imgRes = R.drawable.ic_workgroup
                    clrRes = R.color.material_primary_green
                }
                GroupType.SURVEY -> {
                    name = R.string.survey
                    imgRes = R.drawable.ic_survey
                    clrRes = R.color.material_primary_red
                }
                GroupType.EXAM -> {
                    name = R.string.exam
                    imgRes = R.drawable.ic_exam
                    clrRes = R.color.material_primary_red
                }
                GroupType.EDUCATION -> {
                    name = R.string.education
                    imgRes = R.drawable.ic_education
                    clrRes = R.color.material_primary_red
                }
                GroupType.SHOP -> {
                    name = R.string.shop_channel
                    imgRes = R.drawable.ic_education
                    clrRes = R.color.material_primary_red
                }
                GroupType.FORUM -> {
                    name = R.string.forum
                    imgRes = R.drawable.ic_forum
                    clrRes = R.color.material_primary_red
                }
                GroupType.WEBCHANNEL -> {
                    name = R.string.web_channel
                    imgRes = R.drawable.ic_web
                    clrRes = R.color.material_primary_red
                }
                else -> {
                    name = 0
                    imgRes = 0
                    clrRes = R.color.material_blue_primary
                }
            }

            // Color.TRANSPARENT is 0 and acts as a "no color" marker, used by NETWORK. Any clrRes
            // of 0 yields color 0 instead of a resolved resource.
            val color = if (clrRes == Color.TRANSPARENT) 0 else context.getColorCompat(clrRes)
            val title = context.getString(name)

            return ItemListEntry(type, title, imgRes, color)
        }
    }
}
