/*
 * Collects the national code and birth date for the third wallet-authentication step and writes
 * both into a view model shared through the activity. When that view model's "can process third
 * step" stream emits unhandled content, the code starts authentication with the national code and
 * that content. A successful status moves on to the fourth step. A failure shows a wallet error
 * text chosen from the RPC error tag.
 */
package im.actor.core.modules.wallet.controller.authentication

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import im.actor.core.modules.wallet.util.WalletConstants
import im.actor.core.modules.wallet.view.viewmodel.WalletAuthenticationViewModel
import im.actor.core.modules.workspace.calendar.entity.Calendar
import im.actor.core.modules.workspace.storage.CalendarType
import im.actor.core.network.RpcException
import im.actor.sdk.ActorSDKApplication
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.FragmentFirstStepEnterNationalCodeBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.DatePicker
import im.actor.sdk.util.persian.calendar.core.models.CivilDate

class ThirdStepEnterNationalCodeBirthdayFragment : BaseViewBindingFragment<FragmentFirstStepEnterNationalCodeBinding>() {

    /**
     * Obtained from the activity's ViewModelProvider, so the instance and its state outlive this
     * fragment's view.
     */
    private lateinit var viewModel: WalletAuthenticationViewModel
    /**
     * Milliseconds of the last picked date. 0 means nothing has been picked yet, so the picker
     * opens at today.
     */
    private var lastSelectedDate: Long = 0

    override fun onCreateViewBinding(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): FragmentFirstStepEnterNationalCodeBinding {
        return FragmentFirstStepEnterNationalCodeBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init(){
        viewModel = ViewModelProvider(requireActivity()).get(WalletAuthenticationViewModel::class.java)
        binding.layTextDate.setOnClickListener {
            showPickerDialog()
        }
        binding.nationalCodeEditText.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {
                // Trimmed text goes to the view model on every edit, so it always holds the latest
                // code.
                val textAfterChanged = p0?.trim().toString()
                viewModel.setNationalCode(textAfterChanged)
            }

        })
        subscribeObserverCanStartFirstStep()
    }

    private fun subscribeObserverCanStartFirstStep(){
        // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed and never
        // touches a dead binding.
        viewModel.getCanProcessThirdStep().observe(viewLifecycleOwner){
            // Content already handled yields null, which skips the request.
            it?.getContentIfNotHandled()?.let {
                // The national code is read again from the edit text at this moment, not from the
                // view model.
                execute(
                    ActorSDKMessenger.messenger().moduleContext.walletModule.startAuthentication(
                        binding.nationalCodeEditText.text.toString(),
                        it
                    )
                )
                    .then {
                        // A false status leaves the user on this step with no message.
                        if (it.status()){
                            viewModel.goToFourthStep()
                        }
                    }
                    .failure {
                        it.printStackTrace()
                        // A non-RpcException gives a null tag, so the error-text lookup must cope
                        // with null.
                        toast(
                            WalletConstants.getWalletErrorText(
                                (it as? RpcException)?.tag,
                                requireContext()
                            )
                        )
                    }
            }
        }
    }

    private fun showPickerDialog() {
        val civilDate = CivilDate()
        val calendar = Calendar()
        // Today's date starts as Gregorian and becomes Persian when that calendar type is active,
        // so the year range below uses the picker's calendar. For example, year Y allows Y-100 to
        // Y+100.
        calendar.setUpGregorian(civilDate.year, civilDate.month, civilDate.dayOfMonth);
        if (ActorSDKApplication.getCalendarType() == CalendarType.PERSIAN) {
            calendar.convertToPersian()
        }
        val passportDatePickerDialog = DatePicker(requireContext())
        passportDatePickerDialog.isTimeEnable = false
        passportDatePickerDialog.minYear = calendar.year - 100
        passportDatePickerDialog.maxYear = calendar.year + 100
        // Reopening the dialog shows the previous pick instead of today.
        val time = if (lastSelectedDate == 0L) civilDate.timeInMillis else lastSelectedDate
        passportDatePickerDialog.show(time) {
            val cDate = CivilDate()
            cDate.timeInMillis = passportDatePickerDialog.time
            calendar.setUpGregorian(cDate.year, cDate.month, cDate.dayOfMonth)
            // The on-screen text uses the generic formatter, while the view model receives the
            // Persian-formatted string of the same millis.
            binding.dateText.text = ActorSDKMessenger.messenger().formatter.formatDateGeneric(passportDatePickerDialog.time)
            viewModel.setBirthDay(ActorSDKMessenger.messenger().formatter.formatDateGenericPersian(passportDatePickerDialog.time))
            // Stored so the next open starts from this date.
            lastSelectedDate = passportDatePickerDialog.time
        }
    }
}
