/*
 * Hosts one of several project screens, chosen by an integer intent extra, inside three stacked
 * full-size containers built in code. On first creation onCreate maps FRAGMENT_ID to a fragment
 * and hands it to showFragment; after recreation the fragment manager's restored state is used
 * instead. Back presses and activity results are routed to the fragment in the content_frame
 * container, and a task chat fragment there may consume back first.
 */
package im.actor.core.modules.project.controller

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import im.actor.core.modules.chats.controller.EntityPublicChatFragment
import im.actor.core.modules.project.controller.settings.AdvFeaturesFragment
import im.actor.core.modules.project.controller.settings.CustomFieldsFragment
import im.actor.core.modules.project.controller.settings.TagsAddFragment
import im.actor.core.modules.project.controller.settings.TagsFragment
import im.actor.core.modules.project.controller.settings.TaskListsAddFragment
import im.actor.core.modules.project.controller.settings.TaskListsFragment
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseFragmentActivity

class RouterActivity : BaseFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All three FrameLayouts fill the parent and are added in order, so a later one, overlay
        // last, draws above the earlier ones.
        setContentView(RelativeLayout(this).apply {
            addView(FrameLayout(context).apply {
                id = R.id.content
                layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
            })
            addView(FrameLayout(context).apply {
                id = R.id.content_frame
                layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
            })
            addView(FrameLayout(context).apply {
                id = R.id.overlay
                layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
            })
        })

        // Skipped on recreation so that a restored fragment is not joined by a second new
        // instance.
        if (savedInstanceState == null) {
            // A missing extra defaults to 0, which matches no branch, as does any unlisted value;
            // the activity then shows only the empty containers.
            when (intent.getIntExtra("FRAGMENT_ID", 0)) {
                203 -> showFragment(TaskListsFragment(), false)
                204 -> showFragment(TaskListsAddFragment(), false)
                205 -> showFragment(TagsFragment(), false)
                206 -> showFragment(TagsAddFragment(), false)
                207 -> showFragment(AdvFeaturesFragment(), false)
                208 -> showFragment(CustomFieldsFragment(), false)
                211 -> showFragment(TaskReadOnlyFragment(), false)
                212 -> {
                    // PARAM_1 is required, and if it is absent the !! throws a
                    // NullPointerException during onCreate, while PARAM_2 may be null and is
                    // passed through as is.
                    val key = intent.getStringExtra("PARAM_1")!!
                    val value = intent.getStringExtra("PARAM_2")
                    showFragment(CustomFieldsFragment.createForTable(key, value), false)
                }
                213 -> showFragment(TaskChatFragment(), false)
                214 -> showFragment(ProjectInfoFragment(), false)
                215 -> showFragment(EntityPublicChatFragment(), false)
                216 -> showFragment(ProjectAdministrationFragment(), false)
                217 -> showFragment(ProjectGeneralSettingsFragment(), false)
                218 -> showFragment(ProjectAdvancedSettingsFragment(), false)
            }
        }
    }

    override fun onBackPressed() {
        // Only content_frame is checked; a TaskChatFragment there handles back first, and when it
        // returns false the activity's default back handling runs.
        val topFragment = supportFragmentManager.findFragmentById(R.id.content_frame)
        if (topFragment is TaskChatFragment) {
            if (!topFragment.onBackPressed()) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded explicitly to the fragment in content_frame, and nothing happens
        // when that container is empty.
        val frag = supportFragmentManager.findFragmentById(R.id.content_frame)
        frag?.onActivityResult(requestCode, resultCode, data)
    }

}
