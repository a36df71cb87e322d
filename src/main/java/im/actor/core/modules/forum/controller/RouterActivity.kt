/*
 * Hosts one forum screen, chosen by the FRAGMENT_ID intent extra: 101, 102 and 103 open the
 * create, subject and item management fragments, and any other value leaves the screen empty.
 * onCreate builds the layout in code, then calls showFragment to place the chosen fragment in the
 * content container. Back presses and activity results are explicitly forwarded to a
 * SubjectFragment in that container, so it can take over back navigation and receive results.
 */
package im.actor.core.modules.forum.controller

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import im.actor.core.modules.forum.controller.subject.SubjectFragment
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseFragmentActivity

/**
 * Fragments by FRAGMENT_ID:
 *
 *      101: CreateItemFragment
 *      102: SubjectFragment
 *      103: ItemManagementFragment
 */
class RouterActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)

        // Initializing view
        val layout = RelativeLayout(this).apply {
            // Both frames fill the RelativeLayout; the overlay is added second, so it draws above
            // the content.
            addView(FrameLayout(this@RouterActivity).apply {
                id = R.id.content
                layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            })
            addView(FrameLayout(this@RouterActivity).apply {
                id = R.id.overlay
                layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            })
        }
        setContentView(layout)

        // Showing fragment
        when (intent.getIntExtra("FRAGMENT_ID", 0)) {
            101 -> { // CreateItemFragment
                // Passing false keeps the first fragment off the back stack, so Back finishes the
                // activity rather than leaving an empty container.
                showFragment(CreateItemFragment(), false)
            }
            102 -> { // SubjectFragment
                showFragment(SubjectFragment(), false)
            }
            103 -> { // ItemManagementFragment
                showFragment(ItemManagementFragment(), false)
            }
            else -> {}
        }
    }

    /**
     * replace removes whatever fragment is in R.id.content; when addBackstack is true, Back
     * restores that previous fragment.
     */
    override fun showFragment(fragment: Fragment, addBackstack: Boolean) {
        val t = supportFragmentManager
            .beginTransaction()
            .replace(R.id.content, fragment)
        if (addBackstack) {
            t.addToBackStack(null)
        }
        t.commit()
    }

    override fun onBackPressed() {
        val frag = supportFragmentManager.findFragmentById(R.id.content)
        if (frag is SubjectFragment) {
            // The activity's default back handling runs only when SubjectFragment.onBackPressed
            // returns false.
            if (!frag.onBackPressed()) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val frag = supportFragmentManager.findFragmentById(R.id.content)
        if (frag is SubjectFragment) {
            // Results are passed on to the subject fragment whenever it is the current content.
            frag.onActivityResult(requestCode, resultCode, data)
        }
    }
}
