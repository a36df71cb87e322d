/*
 * Lists the project's tags from ProjectViewModel's live data and offers an add item in the menu.
 * Each new emission replaces the adapter with a ProjectTagAdapter over the new list, and that
 * adapter handles taps on single tags. The add item opens the tag form with id 0, which
 * TagsAddFragment reads as a new tag.
 */
package im.actor.core.modules.project.controller.settings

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
import im.actor.core.modules.project.ProjectModule
import im.actor.core.modules.project.util.ProjectIntents
import im.actor.core.modules.project.view.adapter.ProjectTagAdapter
import im.actor.core.modules.project.view.viewmodel.ProjectViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.MeetingTagFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

/**
 * The project's tags; a tap edits one, the add item opens the tag form.
 */
class TagsFragment : EntityFragment<ProjectModule, MeetingTagFragmentBinding>(ActorSDKMessenger.messenger().projectModule, true) {

    init {
        setTitle(R.string.project_settings_tags)
        setHasOptionsMenu(true)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): MeetingTagFragmentBinding {
        return MeetingTagFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tagItems.layoutManager = LinearLayoutManager(context)
        // The view model belongs to this fragment, and observing with viewLifecycleOwner stops
        // updates once the view is destroyed; each list builds a new adapter instead of updating
        // the old one.
        ViewModelProvider(this).get(ProjectViewModel::class.java).getTagsLive(peer).observe(viewLifecycleOwner) {
            binding.tagItems.adapter = ProjectTagAdapter(requireActivity(), it)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.add, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.add) {
            // Id 0 tells the tag form to add a tag rather than edit one.
            startActivity(ProjectIntents.openSettingsAddTag(requireActivity(), 0L))
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
