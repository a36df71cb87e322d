package im.actor.core.modules.workgroup.controller

import android.os.Bundle
import im.actor.core.modules.common.util.EntityIntents
import im.actor.sdk.controllers.activity.BaseFragmentActivity

/**
 * Shows the workgroup screen that the "FRAGMENT_ID" extra names (see WorkgroupIntents).
 */
class RouterActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the screen already shown.
        if (savedInstanceState == null) {
            when (val id = intent.getIntExtra(EntityIntents.FRAGMENT_ID, 0)) {
                101, 102, 103 -> showFragment(WgFilterFragment.create(id), false)
                104, 105 -> showFragment(WgRecordFragment(), false)
                106 -> showFragment(WgTimeTrackFragment(), false)
                107 -> showFragment(WgReportTimeTrackFragment(), false)
            }
        }
    }
}
