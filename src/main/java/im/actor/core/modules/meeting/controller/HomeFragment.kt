/*
 * Hosts the meeting module's home screen: a tabbed pager with a meetings list and an
 * agendas-and-decisions list, plus intent extras that jump straight to a meeting. When the view is
 * created it may show a settings tour, opens a meeting named by the launching intent, then builds
 * the pager and commits it into R.id.content. On each resume it checks the intent for a message
 * id, finds that message in the group's conversation and opens its meeting detail scrolled to it.
 * Both extras are reset to 0 after use, so a later resume or view recreation does not open the
 * same screen again.
 */
package im.actor.core.modules.meeting.controller

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout
import im.actor.core.entity.GroupType
import im.actor.core.entity.Message
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.meeting.MeetingModule
import im.actor.core.modules.meeting.util.MeetingIntents
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.activity.help.controllers.HelpIntents
import im.actor.sdk.controllers.fragment.tabs.SimpleTabAdapter
import im.actor.sdk.controllers.fragment.tabs.Tab
import im.actor.sdk.controllers.fragment.tabs.TabsFragment
import im.actor.sdk.databinding.MeetingHomeFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.tour.Tour

class HomeFragment : EntityFragment<MeetingModule?, MeetingHomeFragmentBinding>(ActorSDKMessenger.messenger().meetingModule, false) {

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): MeetingHomeFragmentBinding {
        return MeetingHomeFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tour is shown only when the group's isCanEditAdmins value is true. The !! throws if
        // that value is null.
        if (groupVM.isCanEditAdmins.get()!!) {
            Tour.show(requireActivity(), "tour.meeting.settings", null)
        }
        // Handle deep links
        autoOpen()

        // Creating pager
        val fragment = TabsFragment.create(false, true)
        fragment.setWithBadge(true)

        // Tab order: index 0 is the meetings list and index 1 is agendas and decisions.
        val tabs = Array<Tab?>(2) { null }
        tabs[0] = Tab(getString(R.string.meetings), R.drawable.ic_meeting, MeetingsFragment())
        tabs[1] = Tab(getString(R.string.meeting_agendas_decisions), R.drawable.ic_longpost, MeetingsDecisionsFragment())
        // The child fragment manager is used because the tab pages are nested inside this
        // fragment.
        fragment.setAdapter(SimpleTabAdapter(childFragmentManager, tabs))
        fragment.onTabSelected(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                val index = tab.position
            }
        })
        childFragmentManager.beginTransaction()
            .replace(R.id.content, fragment)
            .commit()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val helpItem = menu.findItem(R.id.meeting_help)
        // Hides the help entry when the brand has no help. The safe call copes with a menu that
        // lacks the item.
        helpItem?.isVisible = Brand.hasHelp()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.meeting_help) {
            AnalyticsEvents.Help.subsystemOpenHelp("MEETING")
            HelpIntents.openSubSystemHelp(activity, GroupType.MEETING)
        }
        // Returns true for every item, so the event counts as handled even for items other than
        // help.
        return true
    }

    override fun onResume() {
        super.onResume()

        val activity = getActivity()
        if (activity != null) {
            val intent = activity.intent

            if (intent != null) {
                // The default of 0 means no message was requested.
                val messageRid = intent.getLongExtra("message_id_to_scroll", 0)
                if (messageRid != 0L) {
                    // Cleared in place so the next onResume on the same intent does nothing.
                    intent.putExtra("message_id_to_scroll", 0L)
                    // Looks up the message by its rid in this fragment's peer conversation. A null
                    // result skips navigation.
                    val message: Message? = ActorSDKMessenger.messenger().moduleContext.messagesModule
                        .getConversationEngine(peer).getValue(messageRid)

                    if (message != null) {
                        if (getActivity() != null) {
                            // Passes the message's parentId together with its rid, so the detail
                            // screen opens scrolled to that message.
                            startActivity(
                                MeetingIntents.openMeetingDetailAndScroll(
                                    requireActivity() as Activity, message.parentId, message.rid)
                            )
                        }
                    }
                }
            }
        }

        // Forces onPrepareOptionsMenu to run again so the help item's visibility is refreshed.
        getActivity()?.invalidateOptionsMenu()
    }

    private fun autoOpen() {
        // Open the meeting requested by the launching intent
        val autoOpenCallId = requireActivity().intent.getLongExtra("AUTO_OPEN_MEETING_ID", 0)
        if (autoOpenCallId != 0L) {
            // Reset before starting the detail activity so that recreating this fragment does not
            // open the meeting a second time.
            requireActivity().intent.putExtra("AUTO_OPEN_MEETING_ID", 0L)
            requireActivity().startActivity(MeetingIntents.openMeetingDetail(requireActivity() as Activity, autoOpenCallId))
        }
    }
}
