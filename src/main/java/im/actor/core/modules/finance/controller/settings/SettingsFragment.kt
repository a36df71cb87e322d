/*
 * Lets the user choose a currency and a number of decimals for chart percentages for the peer,
 * then saves both from the "next" menu item. The starting values come from the module. Two
 * nullable fields hold the current choices, and the spinner listeners keep them up to date. Saving
 * is chained: the decimals are written first, the currency is written in that call's then
 * callback, and the activity finishes in the currency call's then callback. A null choice is saved
 * as 0 decimals or Currency.IRT.
 */
package im.actor.core.modules.finance.controller.settings

import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.os.Bundle
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.finance.FinanceModule
import im.actor.core.modules.finance.entity.Currency
import im.actor.core.modules.finance.view.adapter.ChartPercentageDecimalAdapter
import im.actor.core.modules.finance.view.adapter.CurrencyAdapter
import im.actor.sdk.R
import im.actor.sdk.databinding.FinanceSettingsFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

class SettingsFragment :
    EntityFragment<FinanceModule, FinanceSettingsFragmentBinding>(
        ActorSDKMessenger.messenger().financeModule, true
    ) {
    /**
     * Set to null when the spinner reports nothing selected; setCurrency then falls back to
     * Currency.IRT.
     */
    private var currency: Currency? = null
    private var chartPercentageDecimals: Int? = null

    init {
        setTitle(R.string.finance_settings)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = FinanceSettingsFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read once each time the view is created; after that only the spinner listeners change
        // these fields.
        currency = module.getCurrency(peer)
        chartPercentageDecimals = module.getChartPercentageDecimals(peer)

        binding.financeCurrencySP.adapter = CurrencyAdapter(requireContext())
        // Spinner positions are treated as indexes into Currency.values() here and in the
        // listener, so CurrencyAdapter's row order has to follow the enum's declaration order.
        binding.financeCurrencySP.setSelection(Currency.values().indexOf(currency))
        binding.financeCurrencySP.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>,
                    view: View?,
                    i: Int,
                    l: Long,
                ) {
                    // For example, position 2 maps to the third declared Currency constant.
                    currency = Currency.values()[i]
                }

                override fun onNothingSelected(adapterView: AdapterView<*>) {
                    currency = null
                }
            }

        binding.financeChartPercentageSP.let {
            it.adapter = ChartPercentageDecimalAdapter(requireContext())
            // The decimal count doubles as the spinner position, so 2 decimals selects the third
            // row; a null value starts at position 0.
            it.setSelection(chartPercentageDecimals ?: 0)
            it.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        adapterView: AdapterView<*>,
                        view: View?,
                        i: Int,
                        l: Long,
                    ) {
                        // The position is stored directly as the decimal count, which relies on
                        // ChartPercentageDecimalAdapter's rows starting at zero decimals.
                        chartPercentageDecimals = i
                    }

                    override fun onNothingSelected(adapterView: AdapterView<*>) {
                        chartPercentageDecimals = null
                    }
                }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {
            setChartPercentageDecimal()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only this call is started from the menu; the currency save waits in its then callback, so
     * the two writes happen in sequence.
     */
    private fun setChartPercentageDecimal() {
        execute(
            module.setChartPercentageDecimals(
                peer,
                chartPercentageDecimals ?: 0
            )
        ).then { setCurrency() }
    }

    private fun setCurrency() {
        // The activity is finished only from this call's then callback, after both saves have been
        // issued.
        execute(module.setCurrency(peer, currency ?: Currency.IRT))
            .then { finishActivity() }
    }
}
