/*
 * Lets the user choose whether a group is public, internal or private, and saves that choice.
 * onCreate reads groupId and isCreate from the arguments that create builds, then loads the
 * GroupVM. init preselects a radio button from the model and wires three click listeners that keep
 * the radio buttons, the public link section and the isPublic/isInternal flags in step. The next
 * menu item reads those flags: public saves the trimmed short name, internal turns on access in
 * the parent, and private clears the short name. On success the code either moves on to picking
 * users in CreateGroupActivity or finishes the activity.
 */
package im.actor.sdk.controllers.group

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import im.actor.core.entity.GroupType
import im.actor.core.viewmodel.GroupVM
import im.actor.sdk.ActorSDK
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.compose.CreateGroupActivity
import im.actor.sdk.controllers.compose.GroupUsersFragment
import im.actor.sdk.databinding.FragmentEditTypeBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil

class GroupTypeFragment : BaseViewBindingFragment<FragmentEditTypeBinding>() {

    /**
     * Looked up from the messenger by groupId in onCreate, and stays null when the fragment has no
     * arguments.
     */
    private var groupVM: GroupVM? = null
    private var groupId: Int = 0

    /**
     * True during group creation, which changes where onEditSuccess goes next.
     */
    private var isCreate: Boolean = false

    /**
     * isPublic and isInternal hold the current choice, and both false means private; every
     * listener sets them as a pair, so at most one is true.
     */
    private var isPublic: Boolean = false
    private var isInternal: Boolean = false

    init {
        setRootFragment(true)
        setHomeAsUp(true)
        setShowHome(true)
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)

        val args = arguments
        if (args != null) {
            isCreate = args.getBoolean("isCreate", false)
            groupId = args.getInt("groupId")
            groupVM = ActorSDKMessenger.messenger().getGroup(groupId)
        }

        // Runs after the arguments are read; with no arguments groupVM is still null and the !!
        // throws.
        setTitle(getString(R.string.group_type, LayoutUtil.formatGroupType(context, groupVM!!.groupType)))
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FragmentEditTypeBinding {
        return FragmentEditTypeBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // Internal means the group has a parent and access in that parent is on; without a
        // parentId this is false whatever accessInParent holds.
        isInternal = groupVM?.parentId?.get() != null && groupVM?.accessInParent?.get() == true

        binding.publicTitle.text = getString(R.string.group_public_group_title, LayoutUtil.formatGroupType(context, groupVM?.groupType))
        binding.publicDescription.setText(R.string.group_public_group_text)
        binding.internalTitle.text = getString(R.string.group_internal_group_title, LayoutUtil.formatGroupType(context, groupVM?.groupType))
        binding.internalDescription.setText(R.string.group_internal_group_text)
        binding.privateTitle.text = getString(R.string.group_private_group_title, LayoutUtil.formatGroupType(context, groupVM?.groupType))
        binding.privateDescription.setText(if (groupVM?.groupType == GroupType.NETWORK) {
            R.string.group_private_net_dialog_text
        } else {
            R.string.group_private_group_text
        })
        binding.publicLinkPrefix.text = ActorSDK.sharedActor().groupInvitePrefix ?: "@"

        // The internal option is offered only to groups that have a parent, so a top-level group
        // sees just public and private.
        binding.internalSelector.visibility = if (groupVM?.parentId?.get() != null) View.VISIBLE else View.GONE
        // Internal is checked before the short name, so a group that has both opens with internal
        // selected and isPublic left false.
        if (isInternal) {
            binding.publicRadio.isChecked = false
            binding.internalRadio.isChecked = true
            binding.privateRadio.isChecked = false

            binding.publicContainer.visibility = View.GONE
            binding.shadowTop.visibility = View.GONE
            binding.shadowBottom.visibility = View.GONE
            binding.hintEnterIdPublic.visibility = View.GONE

            binding.publicLink.setText(null)
        } else if (groupVM?.shortName?.get() != null) {
            binding.publicRadio.isChecked = true
            binding.internalRadio.isChecked = false
            binding.privateRadio.isChecked = false

            binding.publicContainer.visibility = View.VISIBLE
            binding.shadowTop.visibility = View.VISIBLE
            binding.shadowBottom.visibility = View.VISIBLE
            binding.hintEnterIdPublic.visibility = View.VISIBLE

            binding.publicLink.setText(groupVM?.shortName?.get())
            isPublic = true
        } else {
            binding.publicRadio.isChecked = false
            binding.internalRadio.isChecked = false
            binding.privateRadio.isChecked = true

            binding.publicContainer.visibility = View.GONE
            binding.shadowTop.visibility = View.GONE
            binding.shadowBottom.visibility = View.GONE
            binding.hintEnterIdPublic.visibility = View.GONE

            binding.publicLink.setText(null)
        }

        // Choosing public refills the link with the saved short name, so text typed earlier and
        // then cleared by another option is not restored.
        val publicClickListener = View.OnClickListener { v: View? ->
            binding.publicRadio.isChecked = true
            binding.internalRadio.isChecked = false
            binding.privateRadio.isChecked = false

            binding.publicContainer.visibility = View.VISIBLE
            binding.shadowTop.visibility = View.VISIBLE
            binding.shadowBottom.visibility = View.VISIBLE
            binding.hintEnterIdPublic.visibility = View.VISIBLE

            binding.publicLink.setText(groupVM?.shortName?.get())
            binding.publicLink.requestFocus()

            isPublic = true
            isInternal = false
        }

        val internalClickListener = View.OnClickListener { v: View? ->
            binding.publicRadio.isChecked = false
            binding.internalRadio.isChecked = true
            binding.privateRadio.isChecked = false

            binding.publicContainer.visibility = View.GONE
            binding.shadowTop.visibility = View.GONE
            binding.shadowBottom.visibility = View.GONE
            binding.hintEnterIdPublic.visibility = View.GONE

            binding.publicLink.setText(null)

            isPublic = false
            isInternal = true
        }

        val privateClickListener = View.OnClickListener { v: View? ->
            binding.publicRadio.isChecked = false
            binding.internalRadio.isChecked = false
            binding.privateRadio.isChecked = true

            binding.publicContainer.visibility = View.GONE
            binding.shadowTop.visibility = View.GONE
            binding.shadowBottom.visibility = View.GONE
            binding.hintEnterIdPublic.visibility = View.GONE

            binding.publicLink.setText(null)

            isPublic = false
            isInternal = false
        }

        // Each choice responds to both its radio button and its surrounding selector row.
        binding.publicRadio.setOnClickListener(publicClickListener)
        binding.publicSelector.setOnClickListener(publicClickListener)

        binding.internalRadio.setOnClickListener(internalClickListener)
        binding.internalSelector.setOnClickListener(internalClickListener)

        binding.privateRadio.setOnClickListener(privateClickListener)
        binding.privateSelector.setOnClickListener(privateClickListener)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {

            if (isPublic) {
                // Trimming drops leading and trailing characters at or below a space, so a link
                // made only of spaces counts as empty.
                val newShortName = binding.publicLink.text.toString().trim { it <= ' ' }
                if (newShortName.isEmpty()) {
                    toast(R.string.group_edit_change_short_name_error)
                    // Returning true consumes the menu click and leaves the screen as it is, so no
                    // request is sent.
                    return true
                }

                requestEditShortName(newShortName)
            } else if (isInternal) {
                requestEditAccessInParent()
            } else {
                // Private is saved as a null short name through the same path as public, so access
                // in the parent is also switched off when it was on.
                requestEditShortName(null)
            }

            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only sets access in the parent to true and leaves the short name untouched; on failure a
     * toast shows and the screen stays open.
     */
    private fun requestEditAccessInParent() {
        if (groupVM != null) {
            execute(ActorSDKMessenger.messenger().editGroupAccessInParent(groupVM!!.id, true)
                .then { v -> onEditSuccess() }
                .failure { e -> toast(R.string.group_edit_change_access_in_parent_error) })
        }
    }

    private fun requestEditShortName(shortName: String?) {
        if (groupVM != null) {
            // A group leaving internal also has its access in the parent switched off.
            val editShortName = if (groupVM!!.accessInParent.get() == true) {
                // The short name request is chained after the access change, so the two requests
                // are sent in order rather than together.
                ActorSDKMessenger.messenger().editGroupAccessInParent(groupVM!!.id, false)
                    .chain { v -> ActorSDKMessenger.messenger().editGroupShortName(groupVM!!.id, shortName) }
            } else {
                ActorSDKMessenger.messenger().editGroupShortName(groupVM!!.id, shortName)
            }
            // Whichever promise was built, success goes to onEditSuccess and failure only shows
            // the short name error.
            execute(editShortName
                .then { v -> onEditSuccess() }
                .failure { e -> toast(R.string.group_edit_change_short_name_error) })
        }
    }

    /**
     * In the create flow the host must be a CreateGroupActivity or the cast throws; the next step
     * picks users for the same groupId, and otherwise the activity is closed.
     */
    private fun onEditSuccess() {
        if (isCreate) {
            (requireActivity() as CreateGroupActivity).showFragment(GroupUsersFragment.create(groupId, null), false)
        } else {
            finishActivity()
        }
    }

    companion object {
        @JvmStatic
        fun create(groupId: Int, isCreate: Boolean): GroupTypeFragment {
            val bundle = Bundle()
            bundle.putInt("groupId", groupId)
            bundle.putBoolean("isCreate", isCreate)
            val fragment = GroupTypeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
