/*
 * Workgroup version of the public chat fragment. It starts with an empty local load filter and
 * adds a workgroup menu whose items open filter, stream, time-tracking report and help screens.
 */
package im.actor.core.modules.workgroup.controller

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import im.actor.core.entity.GroupType
import im.actor.core.modules.chats.controller.EntityPublicChatFragment
import im.actor.core.modules.chats.view.viewmodel.EntityPublicChatViewModel.Companion.EntityPublicChatLocalLoadFilterModel
import im.actor.core.modules.workgroup.util.WorkgroupIntents
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.activity.help.controllers.HelpIntents
import im.actor.sdk.util.brand.Brand

class WorkgroupChatFragment : EntityPublicChatFragment() {
    override fun getInitialLocalLoadFilterModel(): EntityPublicChatLocalLoadFilterModel {
        return EntityPublicChatLocalLoadFilterModel(listOf())
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateMenu(menu, menuInflater)
        menuInflater.inflate(R.menu.workgroup, menu)

        // findItem returns null if the menu has no such item, hence the safe call; otherwise the
        // item is shown only when the brand has help.
        val helpIcon = menu.findItem(R.id.wg_help)
        helpIcon?.isVisible = Brand.hasHelp()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.wg_filter_task ->
                startActivity(WorkgroupIntents.openTaskFilter(requireActivity()))
            R.id.wg_filter_trans ->
                startActivity(WorkgroupIntents.openTransFilter(requireActivity()))
            R.id.wg_stream ->
                startActivity(WorkgroupIntents.openStream(requireActivity()))
            R.id.wg_help -> {
                // The analytics event is logged before the help screen opens.
                AnalyticsEvents.Help.subsystemOpenHelp(GroupType.WORKGROUP.toString())
                HelpIntents.openSubSystemHelp(requireActivity(), GroupType.WORKGROUP)
            }

            R.id.wg_report_time_track -> {
                startActivity(WorkgroupIntents.openReportTimeTrack(requireActivity()))
                return true
            }

            else -> return super.onMenuItemSelected(menuItem)
        }

        // Every branch handled above reports the item as consumed.
        return true
    }
}
