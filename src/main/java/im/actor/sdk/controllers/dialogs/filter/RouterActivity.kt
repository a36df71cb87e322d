/*
 * Shows one of the three filter screens, chosen by the FRAGMENT_ID extra (0 when it is missing).
 * An id that matches none of the three shows no fragment.
 */
package im.actor.sdk.controllers.dialogs.filter

import android.os.Bundle
import im.actor.sdk.controllers.activity.BaseFragmentActivity

/**
 * Shows the screen of the chat filters that the FRAGMENT_ID extra names (DialogFilterIntent).
 */
class RouterActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the fragment manager restores the shown fragment itself, so adding
        // one again would stack a duplicate.
        if (savedInstanceState == null) {
            when (intent.getIntExtra("FRAGMENT_ID", 0)) {
                DialogFilterIntent.FRAG_EDIT_CUSTOM_FILTER -> showFragment(EditCustomFilterFragment(), false)
                DialogFilterIntent.FRAG_EDIT_CUSTOM_FILTER_ITEM -> showFragment(EditCustomFilterItemFragment(), false)
                DialogFilterIntent.FRAG_EDIT_CUSTOM_FILTER_SUBSET -> showFragment(EditCustomFilterSubsetFragment(), false)
            }
        }
    }
}
