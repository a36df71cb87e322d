/*
 * Lists the group kinds that the current brand enables so the user can pick one and read its help.
 * The list getter checks one brand feature flag per kind in a fixed order, and createItem turns
 * each kind into an entry with a localized title, an icon and an optional tint color.
 * setUpRecyclerView hands these entries to a CreateDialogAdapter whose callback logs the chosen
 * kind and opens its help screen through HelpIntents. The list is built when the view is created,
 * so the feature flags are read at that moment.
 */
package im.actor.sdk.controllers.activity.help.controllers

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import im.actor.core.entity.GroupType
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.compose.CreateDialogAdapter
import im.actor.sdk.controllers.compose.ItemListEntry
import im.actor.sdk.databinding.FragmentHelpListBinding
import im.actor.sdk.util.getColorCompat
import im.actor.sdk.util.brand.Brand

class HelpListFragment : BaseViewBindingFragment<FragmentHelpListBinding>() {
    /**
     * Held in a field so the callback can be attached after construction; a new adapter is created
     * on each onViewCreated.
     */
    private var adapter: CreateDialogAdapter? = null

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentHelpListBinding {
        return FragmentHelpListBinding.inflate(inflater, container, false)
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)

        setTitle(resources.getString(R.string.help_activity_title))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpRecyclerView()
    }

    private fun setUpRecyclerView() {
        adapter = CreateDialogAdapter(list)
        // `it` is the tapped ItemListEntry, and its groupType is the same enum passed to
        // createItem, so the kind named in the analytics event matches the help screen that opens.
        adapter!!.callback = {
            AnalyticsEvents.Help.helpOpenSubsystemFromList(it.groupType.name)
            HelpIntents.openSubSystemHelp(activity, it.groupType)
        }
        binding.helpFragmentHelpListRV.adapter = adapter
    }

    /**
     * Computed on every read, building a fresh list, and it needs an attached context because each
     * item uses requireContext. The order of the checks is the display order. A disabled feature
     * simply omits its kind, so the list can be empty.
     */
    private val list: ArrayList<ItemListEntry>
        get() {
            val list = ArrayList<ItemListEntry>()

            if (Brand.isSupportFeature("network")) {
                list.add(createItem(requireContext(), GroupType.NETWORK))
            }
            if (Brand.isSupportFeature("channel")) {
                list.add(createItem(requireContext(), GroupType.CHANNEL))
            }
            if (Brand.isSupportFeature("group")) {
                list.add(createItem(requireContext(), GroupType.GROUP))
            }
            if (Brand.isSupportFeature("form")) {
                list.add(createItem(requireContext(), GroupType.FORM))
            }
            // The finance kind is gated by the "ledger" flag, the same string HelpFragment uses as
            // its link key for FINANCE.
            if (Brand.isSupportFeature("ledger")) {
                list.add(createItem(requireContext(), GroupType.FINANCE))
            }
            if (Brand.isSupportFeature("project")) {
                list.add(createItem(requireContext(), GroupType.PROJECT))
            }
            if (Brand.isSupportFeature("workgroup")) {
                list.add(createItem(requireContext(), GroupType.WORKGROUP))
            }
            // Here the flag is "meeting", while HelpFragment's link key for MEETING is
            // "meetingbox".
            if (Brand.isSupportFeature("meeting")) {
                list.add(createItem(requireContext(), GroupType.MEETING))
            }
            if (Brand.isSupportFeature("education")) {
                list.add(createItem(requireContext(), GroupType.EDUCATION))
            }
            if (Brand.isSupportFeature("exam")) {
                list.add(createItem(requireContext(), GroupType.EXAM))
            }
            if (Brand.isSupportFeature("survey")) {
                list.add(createItem(requireContext(), GroupType.SURVEY))
            }
            if (Brand.isSupportFeature("shop")) {
                list.add(createItem(requireContext(), GroupType.SHOP))
            }
            if (Brand.isSupportFeature("forum")) {
                list.add(createItem(requireContext(), GroupType.FORUM))
            }
            if (Brand.isSupportFeature("web")) {
                list.add(createItem(requireContext(), GroupType.WEBCHANNEL))
            }

            return list
        }

    private fun createItem(context: Context, type: GroupType): ItemListEntry {
        @StringRes
        val title: Int
        @DrawableRes
        val icon: Int
        @ColorRes
        val tintColor: Int

        // Tints fall into three families: blue for GROUP and CHANNEL; green for PROJECT, FINANCE,
        // FORM, MEETING and WORKGROUP; red for SURVEY, EXAM, EDUCATION, SHOP, FORUM and
        // WEBCHANNEL. NETWORK gets 0, which means no tint.
        when (type) {
            GroupType.GROUP -> {
                title = R.string.group
                icon = R.drawable.ic_group
                tintColor = R.color.material_blue_primary
            }
            GroupType.CHANNEL -> {
                title = R.string.channel
                icon = R.drawable.ic_channel
                tintColor = R.color.material_blue_primary
            }
            GroupType.NETWORK -> {
                title = R.string.network
                icon = R.drawable.ic_network_active
                // 0 is a sentinel that the color step below checks in order to skip resolving a
                // color.
                tintColor = 0
            }
            GroupType.PROJECT -> {
                title = R.string.project
                icon = R.drawable.ic_project
                tintColor = R.color.material_primary_green
            }
            GroupType.FINANCE -> {
                title = R.string.finance
                icon = R.drawable.ic_finance
                tintColor = R.color.material_primary_green
            }
            GroupType.FORM -> {
                title = R.string.form
                icon = R.drawable.ic_form
                tintColor = R.color.material_primary_green
            }
            GroupType.MEETING -> {
                title = R.string.meeting_box
                icon = R.drawable.ic_meeting
                tintColor = R.color.material_primary_green
            }
            GroupType.WORKGROUP -> {
                title = R.string.workgroup
                icon = R.drawable.ic_workgroup
                tintColor = R.color.material_primary_green
            }
            GroupType.SURVEY -> {
                title = R.string.survey
                icon = R.drawable.ic_survey
                tintColor = R.color.material_primary_red
            }
            GroupType.EXAM -> {
                title = R.string.exam
                icon = R.drawable.ic_exam
                tintColor = R.color.material_primary_red
            }
            GroupType.EDUCATION -> {
                title = R.string.education
                icon = R.drawable.ic_education
                tintColor = R.color.material_primary_red
            }
            GroupType.SHOP -> {
                title = R.string.shop_channel
                icon = R.drawable.ic_education
                tintColor = R.color.material_primary_red
            }
            GroupType.FORUM -> {
                title = R.string.forum
                icon = R.drawable.ic_forum
                tintColor = R.color.material_primary_red
            }
            GroupType.WEBCHANNEL -> {
                title = R.string.web_channel
                icon = R.drawable.ic_web
                tintColor = R.color.material_primary_red
            }
            else -> {
                title = 0
                icon = 0
                tintColor = R.color.material_blue_primary
            }
        }

        // Turns the color resource into a color int only when one is set. For example, PROJECT
        // resolves material_primary_green, while NETWORK keeps 0 and getColorCompat is not called.
        val color = if (tintColor == 0) 0 else getColorCompat(context, tintColor)
        val displayName = context.getString(title)
        // The entry carries the kind back to the adapter callback, which reads groupType from it.
        return ItemListEntry(type, displayName, icon, color)
    }
}
