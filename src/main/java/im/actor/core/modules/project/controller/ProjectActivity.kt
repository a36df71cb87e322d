/*
 * Runs the project screen. It sets up the shared entity activity with the messenger's project
 * module, HomeFragment and the project menu. On back, the last fragment in the manager's list gets
 * the first chance to handle it, and only if that fragment is a HomeFragment.
 */
package im.actor.core.modules.project.controller

import android.os.Bundle
import im.actor.core.entity.GroupType
import im.actor.core.modules.common.controller.EntityActivity
import im.actor.core.modules.project.ProjectModule
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger

class ProjectActivity : EntityActivity<ProjectModule>(GroupType.PROJECT) {
    init {
        // Swiping is turned off when the activity is constructed, before onCreate runs.
        setCanSwipe(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize(ActorSDKMessenger.messenger().projectModule, HomeFragment::class.java, true, R.menu.project)
    }

    override fun onBackPressed() {
        val fragments = supportFragmentManager.fragments
        if (fragments.isNotEmpty()) {
            val homeFragment = fragments.last()
            if (homeFragment is HomeFragment) {
                // A true result means the fragment handled back itself, so the activity is not
                // closed.
                if (homeFragment.onBackPressed()) {
                    return
                }
            }
        }
        super.onBackPressed()

    }
}
