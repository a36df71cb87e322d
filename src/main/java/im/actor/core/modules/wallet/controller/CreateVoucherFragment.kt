/*
 * The form collects input and forwards it to CreateVoucherViewModel. Radio groups and buttons call
 * the view model, and LiveData observers tied to the view lifecycle show or hide fields, refill
 * the amounts list and display errors. create reads every field as text and hands it to
 * viewModel.submit. Only a non-null result leads to the wallet module's createVoucher call,
 * followed by either sending the voucher to a chat or opening its share screen.
 */
package im.actor.core.modules.wallet.controller

import android.app.Activity
import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.woxthebox.draglistview.DragListView
import im.actor.core.entity.MessageQuote
import im.actor.core.entity.Peer
import im.actor.core.modules.wallet.util.WalletConstants
import im.actor.core.modules.wallet.util.WalletIntents
import im.actor.core.modules.wallet.view.adapter.SelectivePriceVoucherAdapter
import im.actor.core.modules.wallet.view.viewmodel.CreateVoucherViewModel
import im.actor.core.modules.wallet.view.viewmodel.ErrorType
import im.actor.core.modules.wallet.view.viewmodel.PaymentType
import im.actor.core.modules.wallet.view.viewmodel.PriceType
import im.actor.core.network.RpcException
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.CreateVoucherFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/**
 * Makes a voucher (a request for payment to the user's first wallet account): its title, its
 * price (fixed, a range, or a list to choose from), how often it may be paid, and its dates. Opened
 * from a conversation (chat_peer), it sends the voucher there and finishes with RESULT_OK;
 * otherwise it opens the voucher's share screen.
 */
class CreateVoucherFragment : BaseViewBindingFragment<CreateVoucherFragmentBinding>() {

    private lateinit var viewModel: CreateVoucherViewModel
    private lateinit var amountsAdapter: SelectivePriceVoucherAdapter

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setTitle(R.string.wallet_voucher)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        CreateVoucherFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment, so it outlives view recreation, and the
        // observers below restore the form from it.
        viewModel = ViewModelProvider(this).get(CreateVoucherViewModel::class.java)

        // The adapter formats amounts with the view model's currency code. A remove tap goes to
        // the view model, and the changed list comes back through the observer below.
        amountsAdapter = SelectivePriceVoucherAdapter(viewModel.getCurrencyCode())
        amountsAdapter.setRemoveClick { viewModel.removeSelectiveAmount(it) }
        binding.createVoucherSelectiveDLV.setLayoutManager(LinearLayoutManager(requireContext()))
        binding.createVoucherSelectiveDLV.setAdapter(amountsAdapter, true)
        binding.createVoucherSelectiveDLV.setDragListListener(object : DragListView.DragListListenerAdapter() {
            override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
                // After a drag, the adapter's list already holds the new order; it is passed to
                // the view model so the stored order matches the screen.
                viewModel.changeOrderSelectiveAmount(amountsAdapter.itemList)
            }
        })
        viewModel.getSelectiveAmountList().observe(viewLifecycleOwner) { amountsAdapter.submitList(it.orEmpty()) }
        binding.createVoucherSelectiveAddBT.setOnClickListener {
            // The field is cleared only when the view model accepts the amount, so a rejected
            // entry stays in place to be corrected.
            if (viewModel.addSelectiveAmount(binding.createVoucherSelectivePriceET.value.toPlainString())) {
                binding.createVoucherSelectivePriceET.setText("")
            }
        }

        binding.createVoucherPriceTypeRG.setOnCheckedChangeListener { _, id ->
            viewModel.changePriceType(
                when (id) {
                    R.id.createVoucherOptionalRB -> PriceType.OPTIONAL
                    R.id.createVoucherSelectiveRB -> PriceType.SELECTIVE
                    else -> PriceType.FIXED
                }
            )
        }
        viewModel.getPriceType().observe(viewLifecycleOwner) {
            // Exactly one of the three price inputs is visible at a time. Visibility follows the
            // stored type rather than the radio button, so it is right again after the view is
            // recreated.
            binding.createVoucherFixedPriceET.visibility = if (it == PriceType.FIXED) View.VISIBLE else View.GONE
            binding.createVoucherOptionalLL.visibility = if (it == PriceType.OPTIONAL) View.VISIBLE else View.GONE
            binding.createVoucherSelectiveLL.visibility = if (it == PriceType.SELECTIVE) View.VISIBLE else View.GONE
        }
        binding.createVoucherPaymentTypeRG.setOnCheckedChangeListener { _, id ->
            viewModel.changePaymentType(
                when (id) {
                    R.id.createVoucherUnlimitedRB -> PaymentType.UNLIMITED
                    R.id.createVoucherLimitedRB -> PaymentType.LIMITED
                    else -> PaymentType.ONETIME
                }
            )
            // Only the displayed date texts are cleared here; nothing is passed to the view model.
            binding.createVoucherFromDateTV.text = ""
            binding.createVoucherToDateTV.text = ""
        }
        viewModel.getPaymentType().observe(viewLifecycleOwner) {
            // The count field shows only for LIMITED. The sum field shows for every type except
            // ONETIME.
            binding.createVoucherCountPaymentET.visibility = if (it == PaymentType.LIMITED) View.VISIBLE else View.GONE
            binding.createVoucherSumAmountET.visibility = if (it == PaymentType.ONETIME) View.GONE else View.VISIBLE
        }

        binding.createVoucherFromDateTV.setOnClickListener { pickDate(binding.createVoucherFromDateTV, viewModel::setFromDate) }
        binding.createVoucherToDateTV.setOnClickListener { pickDate(binding.createVoucherToDateTV, viewModel::setToDate) }

        viewModel.getValidationError().observe(viewLifecycleOwner) { showError(it) }
        binding.createVoucherCreateBT.setOnClickListener { create() }
    }

    /**
     * The dialog opens on today's date. store receives the picked day in milliseconds and returns
     * the value to display; a null return leaves the text unchanged.
     */
    private fun pickDate(view: TextView, store: (Long) -> Long?) {
        val now = Calendar.getInstance()
        DatePickerDialog(requireContext(), { _, year, month, day ->
            val picked = Calendar.getInstance().apply { set(year, month, day) }
            store(picked.timeInMillis)?.let { view.text = DateFormat.getDateInstance().format(Date(it)) }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun showError(error: ErrorType?) {
        // Each error kind names the input to mark. A date error has no input, so it only shows the
        // toast, and a null error returns without doing anything.
        val (field: EditText?, text: Int) = when (error) {
            null -> return
            is ErrorType.EmptyTitle -> binding.createVoucherTitleET to error.error
            is ErrorType.FixedPrice -> binding.createVoucherFixedPriceET to error.error
            is ErrorType.MinPrice -> binding.createVoucherMinPriceET to error.error
            is ErrorType.MaxPrice -> binding.createVoucherMaxPriceET to error.error
            is ErrorType.SelectivePrice -> binding.createVoucherSelectivePriceET to error.error
            is ErrorType.EmptyCountPayment -> binding.createVoucherCountPaymentET to error.error
            is ErrorType.SumAmount -> binding.createVoucherSumAmountET to error.error
            is ErrorType.Date -> null to error.error
        }
        // The same string resource is shown as the field's error and as a toast.
        field?.error = getString(text)
        toast(text)
    }

    private fun create() {
        val sum = binding.createVoucherSumAmountET.value.toPlainString()
        // When submit returns null, create stops here and no request is made.
        val input = viewModel.submit(
            binding.createVoucherTitleET.text.toString(),
            binding.createVoucherDescriptionET.text.toString(),
            binding.createVoucherFixedPriceET.value.toPlainString(),
            binding.createVoucherMinPriceET.value.toPlainString(),
            binding.createVoucherMaxPriceET.value.toPlainString(),
            sum, sum,
            binding.createVoucherCountPaymentET.value.toPlainString()
        ) ?: return
        val module = messenger().moduleContext.walletModule
        execute(module.createVoucher(input.title, input.description, input.maximumUsage, input.fromEffectiveDate,
            input.toEffectiveDate, input.sumAmountTarget, input.amounts, input.currencyCode, input.maxAmount,
            input.minAmount, input.accountNumber)).then { reference ->
            val intent = requireActivity().intent
            // When opened from a conversation, the new voucher is loaded by its reference. Its
            // fields go into a message sent to the peer decoded from the chat_peer unique id.
            if (intent.hasExtra("chat_peer")) {
                // Each optional extra is passed only when it is present; an absent one becomes
                // null rather than the getter's default.
                execute(module.getVoucher(reference)).then { v ->
                    messenger().sendVoucher(Peer.fromUniqueId(intent.getLongExtra("chat_peer", 0)), v.name,
                        v.description, v.reference, v.username, v.userId, v.accountNumber, v.tenant, v.maximumUsage,
                        v.fromEffectiveDate, v.toEffectiveDate, v.sumAmountTarget, v.amounts, v.maxAmount, v.minAmount,
                        v.currency, v.createDate,
                        if (intent.hasExtra("PARAM_5")) intent.getLongExtra("PARAM_5", 0) else null, null,
                        if (intent.hasExtra("PARAM_3")) intent.getBooleanExtra("PARAM_3", false) else null,
                        if (intent.hasExtra("PARAM_4")) intent.getIntExtra("PARAM_4", 0) else null,
                        intent.getByteArrayExtra("msg_quote")?.let { MessageQuote.fromBytes(it) })
                    // RESULT_OK is set before finishing so the opening screen can tell that a
                    // voucher was created.
                    requireActivity().setResult(Activity.RESULT_OK)
                    finishActivity()
                }
            } else {
                startActivity(WalletIntents.openShareVoucher(requireActivity(), reference))
                finishActivity()
            }
        }.failure {
            // A failure shows the wallet error text for the RpcException's tag; any other kind of
            // error passes a null tag.
            toast(WalletConstants.getWalletErrorText((it as? RpcException)?.tag, requireContext()))
        }
    }
}
