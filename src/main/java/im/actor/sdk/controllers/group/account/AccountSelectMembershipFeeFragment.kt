/*
 * Screen titled with the membership fee string that adds a Next item from the blue_next menu to
 * the toolbar. The setHasOptionsMenu call in onCreate is what makes onCreateOptionsMenu run; the
 * view comes from its binding, and init, called once the view exists, does no work of its own.
 */
package im.actor.sdk.controllers.group.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.FragmentAccountSelectMembershipFeeBinding

class AccountSelectMembershipFeeFragment :
    BaseViewBindingFragment<FragmentAccountSelectMembershipFeeBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        setTitle(R.string.account_membership_fee)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentAccountSelectMembershipFeeBinding {
        return FragmentAccountSelectMembershipFeeBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.blue_next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true consumes the Next item so it reaches no other handler; no further action
        // follows here.
        if (item.itemId == R.id.next) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun init() {

    }
}
