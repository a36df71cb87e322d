/*
 * Full-screen host for a single TaskChatFragment, entered with a slide-up animation. On creation
 * it builds two stacked full-size containers in code, opens a disclosure screen when read/write
 * permission is missing, and adds the chat fragment to the content container. Back presses and
 * activity results are then forwarded to that fragment.
 */
package im.actor.core.modules.project.controller

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseFragmentActivity
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity.Companion.READ_WRITE_PERMISSION
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity.Companion.hasReadWritePermission

class TaskChatActivity : BaseFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so that enter_bottom applies to this activity's entrance,
        // and 0 gives the outgoing screen no animation.
        overridePendingTransition(R.anim.enter_bottom, 0)
        super.onCreate(savedInstanceState)
        title = "task"
        setContentView(RelativeLayout(this).apply {
            addView(FrameLayout(this@TaskChatActivity).apply {
                id = R.id.content
                layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
            })
            addView(FrameLayout(this@TaskChatActivity).apply {
                id = R.id.overlay
                layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
            })
        })
        // The disclosure activity is started on top without waiting for a result, so the chat
        // fragment below is added whether or not permission is granted.
        if (!hasReadWritePermission(this, false)) {
            val permissions = READ_WRITE_PERMISSION.toTypedArray()
            startActivity(PermissionDisclosureActivity.launch(this, permissions, permissions, null))
        }

        // replace only on first creation, so recreation keeps the restored fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.content, TaskChatFragment())
                .commit()
        }

    }

    override fun onBackPressed() {
        // The fragment handles back first, and only when its onBackPressed returns false does the
        // default back handling run.
        val topFragment = supportFragmentManager.findFragmentById(R.id.content)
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
        val frag = supportFragmentManager.findFragmentById(R.id.content)
        frag?.onActivityResult(requestCode, resultCode, data)
    }
}
