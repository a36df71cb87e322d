/*
 * Chat screen for a single task in the project module: it starts with a generic task title and,
 * once its view exists, loads the task and shows the task's title instead.
 */
package im.actor.core.modules.project.controller

import android.os.Bundle
import android.view.View

import androidx.lifecycle.lifecycleScope

import im.actor.core.modules.chats.controller.EntityDefaultChatFragment
import im.actor.core.modules.project.ProjectModule
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger.messenger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TaskChatFragment : EntityDefaultChatFragment<ProjectModule>(messenger().projectModule, true) {

    init {
        setTitle(R.string.project_task)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onActiveStateAware(true)

        // Tied to the view lifecycle, so the lookup is cancelled when the view is destroyed;
        // parentId must be set, and a task that is not found leaves the default title.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val entity = module.getTask(peer, parentId!!)
            if(entity != null) {
                setTitle(entity.title)
            }
        }
    }
}
