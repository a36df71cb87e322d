/*
 * Hosts a WorkspaceCalendarFragment in the calendar container and passes active calls on to it.
 * Each onViewCreated puts in a new calendar fragment in place of the old one.
 */
package im.actor.core.modules.workspace.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.WorkspaceFragmentBinding

class WorkspaceFragment : BaseViewBindingFragment<WorkspaceFragmentBinding>() {
    private var workspaceCalendarFragment: WorkspaceCalendarFragment? = null

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): WorkspaceFragmentBinding {
        return WorkspaceFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        workspaceCalendarFragment = WorkspaceCalendarFragment()
        // commitNow attaches the child at once, so active can reach it as soon as this method
        // returns.
        childFragmentManager.beginTransaction()
            .replace(R.id.calendar, workspaceCalendarFragment!!)
            .commitNow()
    }

    /**
     * Does nothing until onViewCreated has set the field.
     */
    fun active() {
        workspaceCalendarFragment?.active()
    }

}
