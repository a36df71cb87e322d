/*
 * Hosts one meeting screen, chosen by the integer "FRAGMENT_ID" extra of the launching intent.
 * onCreate builds three full-size FrameLayouts (content, content_frame, overlay) in code, then
 * shows the matching fragment. An id that matches none of the constants leaves the containers
 * empty. Back presses and activity results are passed to whatever fragment sits in content_frame.
 */
package im.actor.core.modules.meeting.controller

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.RelativeLayout
import im.actor.core.modules.meeting.controller.settings.TagAddFragment
import im.actor.core.modules.meeting.controller.settings.TagsFragment
import im.actor.core.modules.meeting.util.MeetingConstants
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseFragmentActivity

class RouterActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The children have no positioning rules, so they stack, and later ones draw above earlier
        // ones: overlay ends up on top.
        val rootLayout = RelativeLayout(this)

        rootLayout.addView(FrameLayout(this).apply {
            id = R.id.content
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
            )
        })
        rootLayout.addView(FrameLayout(this).apply {
            id = R.id.content_frame
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
            )
        })
        rootLayout.addView(FrameLayout(this).apply {
            id = R.id.overlay
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
            )
        })

        // The layout is set before any fragment is shown so that the container ids already exist
        // in the view hierarchy.
        setContentView(rootLayout)

        // Fragment ids passed in the launching intent
        when(intent.getIntExtra("FRAGMENT_ID",0)){
            MeetingConstants.FRAG_MEETING_SETTINGS_TAGS -> showFragment(TagsFragment(), false)
            MeetingConstants.FRAG_MEETING_SETTINGS_TAGS_ADD -> showFragment(TagAddFragment(), false)
            MeetingConstants.FRAG_MEETING -> showFragment(MeetingReadOnlyFragment(), false)
            MeetingConstants.FRAG_MEETING_CHAT -> showFragment(MeetingChatFragment(),false)
            MeetingConstants.FRAG_MEETING_EDIT -> showFragment(MeetingEditFragment(), false)
            MeetingConstants.FRAG_MEETING_EXPORT_PDF -> showFragment(MeetingExportPDF(), false)
        }
    }

    /**
     * The edit and chat fragments get the first say: if their onBackPressed returns true the press
     * is consumed and the activity stays; otherwise default back handling runs.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.content_frame)
        if (fragment is MeetingEditFragment) {
            if (!fragment.onBackPressed()) super.onBackPressed()
        } else if (fragment is MeetingChatFragment) {
            if (!fragment.onBackPressed()) super.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * After super, the result is also handed to the fragment in content_frame; the safe call skips
     * this when no fragment is there.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.findFragmentById(R.id.content_frame)
            ?.onActivityResult(requestCode, resultCode, data)
    }
}
