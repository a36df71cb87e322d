/*
 * Lists the meeting tags of the current peer and opens the add-tag screen from the menu.
 * MeetingViewModel supplies the tags as live data. The list is observed with the view's lifecycle,
 * so every change is pushed into TagAdapter until the view is destroyed.
 */
package im.actor.core.modules.meeting.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.meeting.MeetingModule
import im.actor.core.modules.meeting.util.MeetingIntents
import im.actor.core.modules.meeting.view.adapter.TagAdapter
import im.actor.core.modules.meeting.view.viewmodel.MeetingViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.MeetingTagFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

class TagsFragment : EntityFragment<MeetingModule, MeetingTagFragmentBinding>(ActorSDKMessenger.messenger().meetingModule, true) {

    init {
        // Runs at construction, before any lifecycle callback.
        setTitle(R.string.meeting_settings_tags)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): MeetingTagFragmentBinding {
        return MeetingTagFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.tagItems.layoutManager = LinearLayoutManager(context)
        val adapter = TagAdapter(requireActivity())
        binding.tagItems.adapter = adapter
        // Scoped to this fragment, so it survives configuration changes together with the
        // fragment.
        val model = ViewModelProvider(this).get(MeetingViewModel::class.java)
        // Observing with viewLifecycleOwner stops updates when the view is destroyed, so a
        // recreated view does not get duplicate observers.
        model.getAllTagsLive(peer).observe(viewLifecycleOwner) {
            // A null emission is ignored, and the adapter keeps showing its previous list.
            if (it != null)
                adapter.setTags(it)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.add, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.add) {
            add()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun add() {
        startActivity(MeetingIntents.openSettingsAddTag(requireActivity()))
    }
}
