/*
 * Bottom sheet for choosing roles from a given list. The full list and the starting selection come
 * from the arguments. After recreation, the selection saved in onSaveInstanceState is used
 * instead. RolePickAdapter holds the live selection; Done passes a copy of it to the callback
 * given to show(), while Cancel only dismisses.
 */
package im.actor.core.modules.showcase.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager

import im.actor.core.modules.showcase.entity.RoleModel
import im.actor.core.modules.showcase.view.adapter.settings.edit.RolePickAdapter
import im.actor.sdk.controllers.activity.BottomSheetFragment
import im.actor.sdk.databinding.ExportPickListsFragmentBinding

class ShowcasePickRolesFragment : BottomSheetFragment<ExportPickListsFragmentBinding>() {

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ExportPickListsFragmentBinding =
        ExportPickListsFragmentBinding.inflate(inflater, container, false)

    private lateinit var rolesList: ArrayList<RoleModel>
    /**
     * Starting selection only; once the adapter exists, its selectedRoles set is the live one.
     */
    private lateinit var selectedRolesList: ArrayList<RoleModel>

    /**
     * Null until the first onViewCreated; it is kept when the view is rebuilt, so picks made so
     * far are not lost.
     */
    private var rolesListPickAdapter: RolePickAdapter? = null

    /**
     * Set only through show(). A sheet recreated by the system has no callback, so it is dismissed
     * as it is created.
     */
    private var onSelectRoles: ((List<RoleModel>) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over arguments, so picks made before recreation are not reset to the
        // initial selection.
        selectedRolesList =
            if (savedInstanceState != null && savedInstanceState.containsKey("selectedRoleIdsKEY")) {
                savedInstanceState.getParcelableArrayList("selectedRoleIdsKEY")!!
            } else {
                requireArguments().getParcelableArrayList("selectedRoleIdsKEY")!!
            }

        rolesList = requireArguments().getParcelableArrayList("roleIdsKEY")!!
        if (onSelectRoles == null) dismiss()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // With no adapter yet nothing is saved, and onCreate falls back to the arguments.
        rolesListPickAdapter?.let {
            outState.putParcelableArrayList(
                "selectedRoleIdsKEY",
                ArrayList(it.selectedRoles)
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A rebuilt view reuses the existing adapter's set; otherwise the starting list is copied
        // into a mutable set.
        val selectedRoleIds = rolesListPickAdapter?.selectedRoles ?: selectedRolesList.toMutableSet()
        rolesListPickAdapter =
            RolePickAdapter(items = rolesList, selectedRoles = selectedRoleIds)
        binding.projectListRV.adapter = rolesListPickAdapter
        binding.projectListCancelBT.setOnClickListener {
            dismiss()
        }
        binding.projectListDoneBT.setOnClickListener {
            // toList() copies the set, so the callback's list does not change if the selection
            // changes later.
            onSelectRoles?.invoke(rolesListPickAdapter!!.selectedRoles.toList())
            dismiss()
        }
    }

    fun show(
        manager: FragmentManager,
        tag: String?,
        onSelectRoles: (List<RoleModel>) -> Unit
    ) {
        // Must be set before super.show(), whose transaction leads to onCreate, which dismisses
        // the sheet when no callback is present.
        this.onSelectRoles = onSelectRoles
        super.show(manager, tag)
    }
}
