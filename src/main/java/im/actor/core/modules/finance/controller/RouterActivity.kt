/*
 * Hosts one finance screen, chosen by the FRAGMENT_ID intent extra, inside three full-size frame
 * containers built in code rather than inflated. On first creation, the id is mapped to a new
 * fragment that is passed to the inherited showFragment. After recreation, the switch is skipped
 * because the fragment manager restores what was shown. Back presses and activity results go to
 * whatever fragment is in content_frame.
 */
package im.actor.core.modules.finance.controller

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.RelativeLayout
import im.actor.core.modules.chats.controller.EntityPublicChatFragment
import im.actor.core.modules.common.controller.EntityPickMemberForMembersFragment
import im.actor.core.modules.finance.controller.settings.CategoriesAddFragment
import im.actor.core.modules.finance.controller.settings.CategoriesFragment
import im.actor.core.modules.finance.controller.settings.ExportFragment
import im.actor.core.modules.finance.controller.settings.SettingsFragment
import im.actor.core.modules.finance.controller.settings.SourcesAddFragment
import im.actor.core.modules.finance.controller.settings.SourcesFragment
import im.actor.core.modules.finance.controller.settings.TagsAddFragment
import im.actor.core.modules.finance.controller.settings.TagsFragment
import im.actor.core.modules.finance.util.FinanceConstants
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseFragmentActivity

class RouterActivity : BaseFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // A RelativeLayout draws later children above earlier ones, so overlay sits on top of
        // content_frame, which sits on top of content; these three ids are the only containers
        // this activity provides.
        setContentView(RelativeLayout(this).apply {
            addView(FrameLayout(this@RouterActivity).apply {
                id = R.id.content
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            })

            addView(FrameLayout(this@RouterActivity).apply {
                id = R.id.content_frame
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            })

            addView(FrameLayout(this@RouterActivity).apply {
                id = R.id.overlay
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            })
        })

        // Only on a fresh start; after recreation the restored fragment is already attached, and
        // showing another would stack a duplicate.
        if (savedInstanceState == null) {
            // A missing extra reads as 0; an id that matches no branch shows nothing and leaves
            // the containers empty.
            val id = intent.getIntExtra("FRAGMENT_ID", 0)
            when(id) {
                FinanceConstants.FRAG_REPORT -> showFragment(ReportFragment(), false)
                FinanceConstants.FRAG_TRANSACTION -> showFragment(TransactionFragment(), false)
                FinanceConstants.FRAG_PICK_MEMBER -> {
                    // PARAM_1 defaults to 0 and PARAM_2 to false; PARAM_3 is null when the extra
                    // is absent, and it is passed through as is with the trailing null and true.
                    val peerId = intent.getIntExtra("PARAM_1", 0)
                    val projectId = intent.getBooleanExtra("PARAM_2", false)
                    val uids = intent.getIntegerArrayListExtra("PARAM_3")
                    showFragment(EntityPickMemberForMembersFragment.createForMember(peerId, projectId, uids, null, true), false)
                }
                FinanceConstants.FRAG_PUBLIC_CHAT -> showFragment(EntityPublicChatFragment(), false)

                FinanceConstants.FRAG_SETTINGS -> showFragment(SettingsFragment(), false)
                FinanceConstants.FRAG_SETTINGS_SOURCES -> showFragment(SourcesFragment(), false)
                FinanceConstants.FRAG_SETTINGS_SOURCES_ADD -> showFragment(SourcesAddFragment(), false)
                FinanceConstants.FRAG_SETTINGS_TAGS -> showFragment(TagsFragment(), false)
                FinanceConstants.FRAG_SETTINGS_TAGS_ADD -> showFragment(TagsAddFragment(), false)
                FinanceConstants.FRAG_SETTINGS_CATEGORIES -> showFragment(CategoriesFragment(), false)
                FinanceConstants.FRAG_SETTINGS_CATEGORIES_ADD -> showFragment(CategoriesAddFragment(), false)
                FinanceConstants.FRAG_SETTINGS_EXPORT -> showFragment(ExportFragment(), false)
            }
        }
    }

    override fun onBackPressed() {
        // Only a public chat fragment gets to handle back first; if its onBackPressed returns
        // false, the default back handling runs.
        val c = supportFragmentManager.findFragmentById(R.id.content_frame)
        when (c) {
            is EntityPublicChatFragment -> {
                if (!c.onBackPressed()) {
                    super.onBackPressed()
                }
            }
           else -> super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed on to the content_frame fragment as well; if that container is empty,
        // nothing more happens.
        val c = supportFragmentManager.findFragmentById(R.id.content_frame)
        c?.onActivityResult(requestCode, resultCode, data)
    }

}
