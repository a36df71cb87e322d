/*
 * Hosts TaskEditFragment under a view-binding layout with a toolbar that shows an up arrow and a
 * title. Creation configures the action bar, opens the permission disclosure screen when
 * read/write access is missing, and adds the fragment once. Back presses and activity results go
 * to that fragment only when it is the one in the content container.
 */
package im.actor.core.modules.project.controller

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater

import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseViewBindingActivity
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity.Companion.READ_WRITE_PERMISSION
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity.Companion.hasReadWritePermission
import im.actor.sdk.databinding.ActivityTaskEditBinding
import im.actor.sdk.util.visible

class TaskEditActivity : BaseViewBindingActivity<ActivityTaskEditBinding>() {

    override fun onCreateViewBinding(inflater: LayoutInflater, savedInstanceState: Bundle?): ActivityTaskEditBinding = ActivityTaskEditBinding.inflate(inflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // The toolbar must be set as the support action bar before the supportActionBar calls
        // below, since those safe calls do nothing while it is null.
        setSupportActionBar(binding.topToolbar)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayShowCustomEnabled(false)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        binding.topToolbar.setTitleTextColor(ActorStyle.getTextPrimaryColor(this))
        binding.topToolbar.visible()


        // Started without waiting for a result, so the edit fragment is added whatever the
        // outcome.
        if (!hasReadWritePermission(this, false)) {
            val permissions = READ_WRITE_PERMISSION.toTypedArray()
            startActivity(PermissionDisclosureActivity.launch(this, permissions, permissions, null))
        }

        // replace only on first creation, so recreation keeps the restored fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.content, TaskEditFragment())
                .commit()
        }
    }

    override fun onBackPressed() {
        val fragment = findTaskEditFragment()
        if (fragment != null) {
            if (!fragment.onBackPressed()) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Returns null when the content container is empty or holds another fragment type; back then
     * uses the default handling, and results are not forwarded.
     */
    private fun findTaskEditFragment(): TaskEditFragment? {
        val topFragment = supportFragmentManager.findFragmentById(R.id.content)
        return topFragment as? TaskEditFragment
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val frag = findTaskEditFragment()
        frag?.onActivityResult(requestCode, resultCode, data)
    }
}
