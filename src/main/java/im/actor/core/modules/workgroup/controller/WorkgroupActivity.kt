/*
 * Activity that hosts a workgroup chat. It builds its layout in code, passes the workgroup module
 * and WorkgroupChatFragment to EntityActivity.initialize, and sends back presses and activity
 * results to the fragment in content_frame. The layout is a RelativeLayout holding three full-size
 * FrameLayouts, and later children draw over earlier ones, so overlay sits on top.
 */
package im.actor.core.modules.workgroup.controller

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import im.actor.core.entity.GroupType
import im.actor.core.modules.common.controller.EntityActivity
import im.actor.core.modules.workgroup.WorkgroupModule
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger

class WorkgroupActivity : EntityActivity<WorkgroupModule>(GroupType.WORKGROUP) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = RelativeLayout(this)

        val container = FrameLayout(this)
        container.id = R.id.content
        container.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        root.addView(container)

        val content = FrameLayout(this)
        content.id = R.id.content_frame
        content.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        root.addView(content)

        val overlay = FrameLayout(this)
        overlay.id = R.id.overlay
        overlay.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        root.addView(overlay)

        // The three containers and their ids exist before initialize is called below.
        setContentView(root)

        initialize(ActorSDKMessenger.messenger().workgroupModule, WorkgroupChatFragment::class.java, true, R.menu.workgroup)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back goes to the chat fragment first; default handling runs only if that fragment
        // returns false or a different fragment is on top.
        val top: Fragment? = supportFragmentManager.findFragmentById(R.id.content_frame)
        if (top is WorkgroupChatFragment) {
            if (!top.onBackPressed()) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results are passed to whatever fragment is in content_frame; if there is none, they stop
        // here.
        val topFragment = supportFragmentManager.findFragmentById(R.id.content_frame)
        topFragment?.onActivityResult(requestCode, resultCode, data)
    }
}
