/*
 * Single host activity for showcase screens. It builds its layout in code, picks the first
 * fragment from the FRAGMENT_ID int extra and passes activity results on to the fragment in
 * content_frame.
 */
package im.actor.core.modules.showcase.controller

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.RelativeLayout
import im.actor.core.modules.showcase.controller.settings.BannerItemEditFragment
import im.actor.core.modules.showcase.controller.settings.ListEditFragment
import im.actor.core.modules.showcase.controller.settings.PickUsernameFragment
import im.actor.core.modules.showcase.controller.settings.ShowcaseEditFragment
import im.actor.core.modules.showcase.controller.settings.SliderEditFragment
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseFragmentActivity

/**
 * Hosts the showcase screen that ShowcaseIntents names in the int extra FRAGMENT_ID.
 */
class RouterActivity : BaseFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Three full-size frames with the ids content, content_frame and overlay are stacked in a
        // RelativeLayout, so fragments can be placed by those ids. Later children draw over
        // earlier ones.
        setContentView(RelativeLayout(this).apply {
            for (frame in intArrayOf(R.id.content, R.id.content_frame, R.id.overlay)) {
                addView(FrameLayout(this@RouterActivity).apply {
                    id = frame
                    layoutParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    )
                })
            }
        })

        // Runs only on first creation. After a configuration change the fragment manager restores
        // the existing fragment, and showing another one would add a duplicate.
        if (savedInstanceState == null) {
            // A missing extra (default 0) or an id with no branch, such as 102, shows no fragment
            // at all.
            when (intent.getIntExtra("FRAGMENT_ID", 0)) {
                101 -> showFragment(ListDetailFragment(), false)
                103 -> showFragment(PickUsernameFragment(), false)
                104 -> showFragment(BannerItemEditFragment(), false)
                105 -> showFragment(SliderEditFragment(), false)
                106 -> showFragment(ShowcaseEditFragment(), false)
                107 -> showFragment(ListEditFragment(), false)
                108 -> showFragment(ShowcaseViewFragment(), false)
                109 -> showFragment(RowItemDetailTextFragment(), false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed on to whichever fragment sits in content_frame; if none is there,
        // nothing else receives them.
        supportFragmentManager.findFragmentById(R.id.content_frame)?.onActivityResult(requestCode, resultCode, data)
    }
}
