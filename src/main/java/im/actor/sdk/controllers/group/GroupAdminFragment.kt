/*
 * Builds the admin settings screen for one group, whose id comes from the fragment arguments and
 * is resolved to a GroupVM in onCreate before any view work. Once the view exists, init sets up
 * each section in turn: group type, permissions, ownership label, reactions, and the deletion and
 * ownership block. Each section reads flags from the GroupVM and starts an activity keyed by the
 * group id. The type and deletion sections subscribe with bind, so their text and visibility
 * follow changes to the short name, parent access, delete right and parent id. A wallet path
 * compares the first wallet's balance with a price from brand config, asks for confirmation, then
 * creates a group account through the wallet module and shows a receipt with the transaction
 * reference and local time.
 */
package im.actor.sdk.controllers.group

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.entity.GroupType
import im.actor.core.entity.Peer
import im.actor.core.modules.wallet.util.WalletConstants
import im.actor.core.modules.wallet.util.WalletIntents
import im.actor.core.modules.wallet.view.viewmodel.WalletViewModel
import im.actor.core.network.RpcException
import im.actor.core.viewmodel.GroupVM
import im.actor.runtime.Log
import im.actor.sdk.ActorSDK
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.group.account.GroupAccountManagementActivity
import im.actor.sdk.databinding.FragmentEditAdminBinding
import im.actor.sdk.databinding.NotEnoughBalanceForCreateAccountDialogBinding
import im.actor.sdk.databinding.ShowAmountForCreateAccountDialogBinding
import im.actor.sdk.util.ActorSDKMessenger.groups
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.getColorCompat
import im.actor.sdk.util.showSafe
import im.actor.sdk.view.InfoBottomSheetDialog
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class GroupAdminFragment : BaseViewBindingFragment<FragmentEditAdminBinding>() {
    companion object {
        @JvmStatic
        fun create(groupId: Int): GroupAdminFragment {
            return GroupAdminFragment().apply {
                arguments = Bundle().apply {
                    putInt("groupId", groupId)
                }
            }
        }
    }

    /**
     * Runs at construction, so these toolbar flags are set before any lifecycle callback of the
     * base fragment.
     */
    init {
        setRootFragment(true)
        setHomeAsUp(true)
        setShowHome(true)
    }

    /**
     * Assigned in onCreate and read by every setUi method, so none of them may run if onCreate
     * returned early.
     */
    private lateinit var groupVM: GroupVM
    /**
     * Obtained in init and scoped to this fragment; only the wallet balance check uses it.
     */
    private lateinit var walletViewModel: WalletViewModel


    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        // This finishes the activity only when the fragment has no arguments bundle, because
        // create always supplies one.
        val groupId = arguments?.getInt("groupId")
        if (groupId == null) {
            finishActivity()
            return
        }
        groupVM = messenger().getGroup(groupId)

        // The title includes the group-type label, so the same screen reads differently for
        // channels and other types.
        setTitle(getString(R.string.group_admin_title, LayoutUtil.formatGroupType(context, groupVM.groupType)))

    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentEditAdminBinding {
        return FragmentEditAdminBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // The view model is fetched after the view is created, and each setUi call below writes to
        // binding, so this order depends on the view already being inflated.
        walletViewModel = ViewModelProvider(this).get(WalletViewModel::class.java)
        setUiGroupType()
        setUiPermissions()
        setUiOwnership()
        setUiReaction()
        setUiGroupDeletion()
    }

    private fun setUiGroupType() {
        binding.groupTypeTitle.text =
            getString(R.string.group_type, LayoutUtil.formatGroupType(requireContext(), groupVM.groupType))

        // Re-runs whenever either value changes. Parent access takes priority: an internal group
        // shows as internal even if it has a short name. Otherwise a short name means public and
        // no short name means private.
        bind(groupVM.shortName, groupVM.accessInParent) { shortName, _, accessInParent, _ ->
            if (accessInParent == true) {
                binding.groupTypeValue.text =
                    getString(R.string.group_type_internal)
            } else {
                if (shortName == null) {
                    binding.groupTypeValue.text = getString(R.string.group_type_private)
                } else {
                    binding.groupTypeValue.text = getString(R.string.group_type_pubic)
                }
            }
        }
        // Read once, not bound: the change-type click handler is attached only if the user could
        // edit admins when the view was built, yet the container is shown either way.
        if (groupVM.isCanEditAdmins.get() == true) {
            binding.groupTypeContainer.setOnClickListener {
                startActivity(
                    Intent(context, GroupTypeActivity::class.java)
                        .putExtra("group_id", groupVM.id)
                )
            }
        }

        binding.groupTypeContainer.visibility = View.VISIBLE



    }

    private fun setUiPermissions() {
        // Example: a channel where the user can edit admins but not delete is hidden by the inner
        // check, while a non-channel group with admin-edit rights gets the permissions entry.
        if (groupVM.isCanEditAdmins.get() || groupVM.groupType === GroupType.CHANNEL) {
            if (!groupVM.isCanDelete.get() && groupVM.groupType === GroupType.CHANNEL) {
                binding.permissions.visibility = View.GONE
                binding.permissionsDiv.visibility = View.GONE
            } else {
                binding.permissions.setOnClickListener {
                    startActivity(
                        Intent(context, GroupPermissionsActivity::class.java)
                            .putExtra("group_id", groupVM.id)
                    )
                }
            }
        } else {
            binding.permissions.visibility = View.GONE
            binding.permissionsDiv.visibility = View.GONE
        }
    }

    /**
     * Resets the ownership label to its generic text; the deletion binding calls this again before
     * it may replace the text with the parent-specific one.
     */
    private fun setUiOwnership() {
        binding.ownership.text =
            getString(R.string.group_ownership, LayoutUtil.formatGroupType(context, groupVM.groupType))
    }

    private fun setUiGroupDeletion() {

        binding.delete.setTextColor(requireContext().getColorCompat(R.color.material_red_primary))

        // Initial setup
        binding.delete.text = getString(R.string.group_delete, LayoutUtil.formatGroupType(context, groupVM.groupType))
        binding.deleteHint.text =
            getString(R.string.group_delete_hint, LayoutUtil.formatGroupType(context, groupVM.groupType))

        // Both values are observed together, so gaining or losing the delete right, or a change of
        // parent, rebuilds the ownership, account and delete controls. The delete right governs
        // ownership transfer as well as deletion.
        bind(groupVM.isCanDelete, groupVM.parentId) { isCanDelete, parentId ->
            if (isCanDelete!!) {
                // Keeps the account container hidden; the else branch also hides it, so it stays
                // hidden in both cases.
                setUiManagementAccount()
                binding.ownershipDiv.visibility = View.VISIBLE
                binding.ownership.visibility = View.VISIBLE
                binding.ownership.setOnClickListener {
                    startActivity(
                        Intent(
                            activity,
                            GroupOwnershipPickerActivity::class.java
                        ).putExtra("groupId", groupVM.id)
                    )
                }
                // Restores the generic label first, so a group that has left its parent stops
                // showing the parent's name on the next emission.
                setUiOwnership()
                if (parentId != null) {
                    // If the parent is not loaded locally, the button keeps the ownership-picker
                    // listener set just above.
                    val parent: GroupVM? = groups().getOrNull(
                        parentId.toLong()
                    )
                    if (parent != null) {
                        binding.ownership.text =
                            getString(R.string.group_ownership_exclude, parent.name.get())

                        // Replaces the picker listener: when the parent is known, the button
                        // instead detaches the group by setting its parent id to null after
                        // confirmation.
                        binding.ownership.setOnClickListener {
                            MaterialAlertDialogBuilder(requireContext())
                                .setMessage(getString(R.string.alert_sure))
                                .setNegativeButton(R.string.dialog_cancel, null)
                                .setPositiveButton(R.string.dialog_accept) { _, _ ->
                                    execute(
                                        messenger().editParentId(
                                            groupVM.id, null
                                        ).then {
                                            // After detaching, the group's dialog is reopened with
                                            // the task cleared, and this activity is finished so
                                            // the stale admin screen cannot be returned to.
                                            val intent = Intents.openDialog(
                                                Peer.group(
                                                    groupVM.id
                                                ), false, requireContext()
                                            )
                                            intent.addFlags(
                                                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            )
                                            startActivity(intent)
                                            finishActivity()
                                        }
                                    )
                                }.show()
                        }
                    }
                }
                binding.deleteContainer.visibility = View.VISIBLE
                binding.deleteHint.visibility = View.VISIBLE
                // The confirmation text names both the group type and the current group name.
                binding.delete.setOnClickListener {
                    MaterialAlertDialogBuilder(requireContext())
                        .setMessage(
                            getString(
                                R.string.alert_delete_group_title,
                                LayoutUtil.formatGroupType(context, groupVM.groupType),
                                groupVM.name.get()
                            )
                        )
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .setPositiveButton(R.string.dialog_delete) { _, _ ->
                            if (groupVM.isCanDelete.get() == true) {
                                // The delete right is re-read at confirmation time, just above,
                                // because it may have changed while the dialog was open. execute
                                // shows the common progress text while the request runs.
                                execute(messenger().deleteGroup(groupVM.id), R.string.progress_common)
                                    .then {
                                        // On success the app returns to its root screen, then the
                                        // deletion is logged by group type.
                                        ActorSDK.returnToRoot(requireContext())
                                        AnalyticsEvents.Subsystems.deleteSubsystem(groupVM.groupType)

                                    }.failure { e ->
                                        if (e is RpcException) {
                                            val rpcException = e
                                            // A server tag containing GROUP_HAS_CHILD gets its own
                                            // short message and returns early. Any other failure,
                                            // whether RPC or not, reaches the generic long toast.
                                            if (rpcException.tag.contains("GROUP_HAS_CHILD")) {
                                                toast(R.string.toast_unable_delete_network)
                                                return@failure
                                            }
                                        }
                                        toastLong(R.string.toast_unable_delete_chat)
                                    }
                            }
                        }.show()
                }
            } else {
                // Without the delete right, listeners are removed as well as views hidden. A later
                // emission that revokes the right therefore leaves no working click path.
                binding.deleteContainer.visibility = View.GONE
                binding.deleteHint.visibility = View.GONE
                binding.delete.setOnClickListener(null)
                binding.delete.isClickable = false

                // Ownership
                binding.ownershipDiv.visibility = View.GONE
                binding.ownership.visibility = View.GONE
                binding.ownership.setOnClickListener(null)
                binding.ownership.isClickable = false
                binding.containerManagementAccountLL.visibility = View.GONE
            }
        }
    }

    /**
     * Shown for every user of this screen, with no permission check.
     */
    private fun setUiReaction() {
        binding.reaction.visibility = View.VISIBLE
        binding.reaction.text = getString(R.string.reaction)

        binding.reaction.setOnClickListener {
            goToReactionManagementFragment()
        }
    }

    private fun setUiManagementAccount() {
        binding.containerManagementAccountLL.visibility = View.GONE
    }

    /**
     * The price is read from the brand config's groupAccountPrices map under the "Education" key.
     * With no price, no click listener is attached.
     */
    private fun getCostCreateAccount() {
        val costCreateAccount =
            messenger().getBrandConfigModule().getBrandConfig()?.groupAccountPrices?.get("Education")
        if (costCreateAccount != null) {
            binding.containerManagementAccountLL.setOnClickListener {
                checkBalanceWalletForCreateAccount(costCreateAccount)
            }
        }
    }


    private fun goToAccountManagementFragment() {
        startActivity(
            Intent(activity, GroupAccountManagementActivity::class.java)
                .putExtra("group_id", groupVM.id)
        )
    }
    private fun goToReactionManagementFragment() {
        startActivity(
            Intent(activity, ReactionManagementActivity::class.java)
                .putExtra("group_id", groupVM.id)
        )
    }

    /**
     * Only the first returned wallet is considered; with no wallets the coroutine ends without
     * showing any dialog.
     */
    private fun checkBalanceWalletForCreateAccount(cost: Long) {
        lifecycleScope.launch {
            val wallets = walletViewModel.getWalletAccounts()
            if (wallets.isNotEmpty()) {
                val wallet = wallets[0]


                // A zero price skips every dialog and creates the account at once.
                if (cost == 0L) {
                    createAccount(cost)
                    return@launch
                }
                // Example: cost 5000 with balance 3000 opens the shortfall dialog, and its charge
                // button prefills 2000, the exact difference.
                if (wallet.balance < cost) {
                    val alertDialog = MaterialAlertDialogBuilder(
                        requireContext()
                    ).create()
                    val dialogBinding = NotEnoughBalanceForCreateAccountDialogBinding.inflate(layoutInflater)
                    dialogBinding.alertDescriptionCloseAccountTV.text = getString(
                        R.string.account_description_not_enough_balance_for_create_account,
                        LayoutUtil.formatNumber(
                            cost.toInt()
                        )
                    )
                    dialogBinding.cancelTV.setOnClickListener { alertDialog.dismiss() }
                    dialogBinding.chargeWalletTV.setOnClickListener {
                        alertDialog.dismiss()
                        startActivity(
                            WalletIntents.openChargeFrag(
                                requireActivity(),
                                wallet,
                                (cost - wallet.balance).toString()
                            )
                        )
                    }
                    alertDialog.setView(dialogBinding.root)
                    alertDialog.show()
                } else {
                    val alertDialog = MaterialAlertDialogBuilder(
                        requireContext()
                    ).create()
                    // This local binding shadows the fragment's binding within this branch; only
                    // the confirm button leads to createAccount.
                    val binding = ShowAmountForCreateAccountDialogBinding.inflate(layoutInflater)
                    binding.alertDescriptionCloseAccountTV.text = getString(
                        R.string.account_description_deduction_amount_for_create_account_question,
                        LayoutUtil.formatNumber(cost.toInt())
                    )
                    binding.cancelTV.setOnClickListener { alertDialog.dismiss() }
                    binding.confirmTV.setOnClickListener {
                        alertDialog.dismiss()
                        createAccount(cost)
                    }
                    alertDialog.setView(binding.root)
                    alertDialog.show()
                }
            }
        }
    }

    /**
     * Creates the group's third-party wallet account, passing the group id, the group name twice
     * and a fixed currency code. On success it may show a receipt, then relabels the management
     * entry.
     */
    private fun createAccount(cost: Long) {
        execute(
            messenger().moduleContext.walletModule.createThirdAccount(
                groupVM.id.toLong(),
                groupVM.name.get(), "IRR", groupVM.name.get()
            )
        )
            .then {
                // A free creation shows no receipt; the label update below runs in both cases.
                if (cost > 0) {
                    // Any failure while building the receipt, such as a ParseException from an
                    // unparsable date, is caught and printed. The label update after this block
                    // still runs.
                    try {
                        val msg = SpannableStringBuilder()
                        msg.append(
                            LayoutUtil.wrapInCustomFont(
                                getString(R.string.account_success_created),
                                Fonts.bold()
                            )
                        ).append('\n')
                            .append(
                                getString(
                                    R.string.wallet_transaction_number,
                                    LayoutUtil.formatNumber(it.reference)
                                )
                            )
                            .append('\n')
                        // it.date is read with this pattern as UTC. Parsing in UTC and then
                        // formatting in the device zone rewrites the same instant as local
                        // wall-clock text.
                        val simpleDateFormat =
                            SimpleDateFormat(
                                "yyyy/MM/dd HH:mm:ss", Locale.ENGLISH
                            )
                        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")

                        val parsedDate = simpleDateFormat.parse(
                            it.date
                        )

                        simpleDateFormat.timeZone = TimeZone.getDefault()
                        val convertedDate = simpleDateFormat.format(parsedDate!!)

                        // The local text is parsed again in the default zone to get epoch millis
                        // for the formatter. The date and hour lines are added only if this parse
                        // returns a value.
                        val sdf = SimpleDateFormat(
                            "yyyy/MM/dd HH:mm:ss", Locale.getDefault()
                        )
                        val d = sdf.parse(convertedDate)?.time
                        if (d != null) {
                            msg.append(
                                getString(
                                    R.string.account_label_date,
                                    messenger().formatter.formatDateGeneric(d)
                                )
                            )
                                .append('\n')
                            msg.append(
                                getString(
                                    R.string.account_label_hour,
                                    messenger().formatter.formatTime(d)
                                )
                            )
                                .append('\n')
                        }
                        val dialog =
                            InfoBottomSheetDialog(requireContext())
                                .setInfoText(msg)
                                .setInfoTypeIcon(InfoBottomSheetDialog.InfoType.SUCCESS)
                        dialog.showSafe()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                binding.managementAccountTV.text = getString(R.string.account_management)
            }
            .failure { error ->
                error.printStackTrace()
                // Errors that are not RPC errors fall back to an empty tag, and WalletConstants
                // maps the tag to the message shown.
                val e = error as? RpcException
                toast(
                    WalletConstants.getWalletErrorText(
                        e?.tag ?: "", requireContext()
                    )
                )
                Log.d("GroupAdminFragment", "error create account=${e?.tag}")
            }
    }
}
