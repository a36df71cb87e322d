/*
 * Hosts the long post editor as the only fragment of a fragment activity.
 */
package im.actor.sdk.controllers.activity.longpost

import android.os.Bundle
import im.actor.sdk.controllers.activity.BaseFragmentActivity

/**
 * Writes or edits a long post (LongpostIntents.editLongpost).
 */
class LongPostEditActivity : BaseFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the restored editor stays; showFragment would replace it with a fresh
        // one and lose its state.
        if (savedInstanceState == null) {
            showFragment(LongPostEditFragment(), false)
        }
    }
}
