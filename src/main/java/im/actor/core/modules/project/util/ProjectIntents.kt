package im.actor.core.modules.project.util

import android.app.Activity
import android.content.Intent

import im.actor.core.entity.GroupType
import im.actor.core.modules.common.util.EntityIntents

class ProjectIntents : EntityIntents() {
    companion object {
        /**
         * The screens are named, as in Intents, so that their callers do not wait for every screen
         * to build; the extras of the project screen, "chat_peer" among them, go along.
         */
        private fun named(activity: Activity, target: String): Intent {
            return Intent().setClassName(activity, target).putExtras(activity.intent)
        }

        /**
         * RouterActivity shows the screen that FRAGMENT_ID names.
         */
        private fun route(activity: Activity, fragmentId: Int): Intent {
            return named(activity, "im.actor.core.modules.project.controller.RouterActivity").apply {
                putExtra(FRAGMENT_ID, fragmentId)
            }
        }

        /**
         * A new task goes into the list under PARAM_1; an edited task travels under PARAM_2, as
         * the task screens read it.
         */
        fun newTask(activity: Activity, listId: Long): Intent {
            return named(activity, "im.actor.core.modules.project.controller.TaskEditActivity").apply {
                putExtra(PARAM_1, listId)
            }
        }

        fun editTask(activity: Activity, taskId: Long): Intent {
            return named(activity, "im.actor.core.modules.project.controller.TaskEditActivity").apply {
                putExtra(PARAM_2, taskId)
            }
        }

        fun openTask(activity: Activity, taskId: Long): Intent {
            return route(activity, 211).apply {
                putExtra(PARAM_2, taskId)
            }
        }

        fun openTaskAndScroll(activity: Activity, taskId: Long, messageId: Long): Intent {
            return openTask(activity, taskId).apply {
                putExtra("message_id_to_scroll", messageId)
            }
        }

        /**
         * A task forwarded into another chat: its JSON under PARAM_1 and that chat's peer id under
         * PARAM_3.
         */
        fun openForwardedTask(activity: Activity, json: String, peerId: Int): Intent {
            return route(activity, 211).apply {
                putExtra(PARAM_1, json)
                putExtra(PARAM_3, peerId)
            }
        }

        /**
         * The chat screen reads the task id from "parent_id".
         */
        fun openTaskChat(activity: Activity, taskId: Long): Intent {
            return named(activity, "im.actor.core.modules.project.controller.TaskChatActivity").apply {
                putExtra("parent_id", taskId)
            }
        }

        fun openTaskChatAndScroll(activity: Activity, taskId: Long, messageId: Long): Intent {
            return openTaskChat(activity, taskId).apply {
                putExtra("message_id_to_scroll", messageId)
            }
        }

        fun openProjectChat(activity: Activity): Intent = route(activity, 215)

        fun openAdministrative(activity: Activity): Intent = route(activity, 216)

        fun openGeneralSetting(activity: Activity): Intent = route(activity, 217)

        fun openAdvancedSetting(activity: Activity): Intent = route(activity, 218)

        fun openSettingsTaskLists(activity: Activity): Intent = route(activity, 203)

        /**
         * With no list id the screen adds a new list.
         */
        fun openSettingsAddTaskList(activity: Activity, listId: Long?): Intent {
            return route(activity, 204).apply {
                if (listId != null) putExtra(PARAM_1, listId)
            }
        }

        fun openSettingsTags(activity: Activity): Intent = route(activity, 205)

        fun openSettingsAddTag(activity: Activity, tagId: Long): Intent {
            return route(activity, 206).apply {
                putExtra(PARAM_1, tagId)
            }
        }

        fun openSettingsAdvancedFeatures(activity: Activity): Intent = route(activity, 207)

        fun openSettingsAdvancedFeaturesCustomFields(activity: Activity): Intent = route(activity, 208)

        /**
         * A new project group that copies the lists of the group peerId, with its tags and tasks
         * when asked.
         */
        fun openCreateGroup(activity: Activity, peerId: Int, tags: Boolean, tasks: Boolean): Intent {
            return Intent().setClassName(activity, "im.actor.sdk.controllers.compose.CreateGroupActivity").apply {
                putExtra("type", GroupType.PROJECT.apiGroupType.value)
                putExtra("ext_peer", peerId)
                putExtra("ext_tag", tags)
                putExtra("ext_task", tasks)
            }
        }
    }
}
