/*
 * Live task search for the current project. Every text change cancels the previous search job. A
 * blank query hides the results. Otherwise a new coroutine starts on the main dispatcher within
 * the view lifecycle, queries the module with a pattern built from the text, and fills a
 * ProjectSearchAdapter that starts empty. The query also matches task numbers when the project's
 * special fields include taskNum.
 */
package im.actor.core.modules.project.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.project.ProjectModule
import im.actor.core.modules.project.view.adapter.ProjectSearchAdapter
import im.actor.sdk.databinding.ProjectSearchFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Finds the board's tasks whose title or description holds the typed text, and their number too
 * when the project numbers its tasks.
 */
class ProjectSearchFragment : EntityFragment<ProjectModule, ProjectSearchFragmentBinding>(
    ActorSDKMessenger.messenger().projectModule, false
) {

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ProjectSearchFragmentBinding =
        ProjectSearchFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = ProjectSearchAdapter(peer, requireActivity(), emptyList())
        binding.projectSearchRV.adapter = adapter
        // This lives in the listener's closure across text changes, so each change can cancel the
        // search that the previous change started.
        var searchJob: Job? = null
        binding.projectSearchET.doAfterTextChanged { text ->
            searchJob?.cancel()
            // Trimming makes whitespace-only input count as empty, so "  " hides the list and
            // starts no query. Any search already in flight has been cancelled just above.
            val query = text?.toString()?.trim().orEmpty()
            if (query.isEmpty()) {
                binding.projectSearchRV.gone()
                return@doAfterTextChanged
            }
            searchJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                // The text is wrapped in % on both sides, so "bug" becomes "%bug%".
                val pattern = "%$query%"
                val tasks = if (module.getSpecialFields(peer).contains("taskNum"))
                    module.getTasksByTitleAndDescAndTaskNumber(peer, pattern)
                else module.getTasksByTitleAndDesc(peer, pattern)
                // Results replace the adapter's items. A list hidden by an empty query keeps its
                // old items until the next results arrive.
                adapter.setItems(tasks)
                binding.projectSearchRV.visible()
            }
        }
    }
}
