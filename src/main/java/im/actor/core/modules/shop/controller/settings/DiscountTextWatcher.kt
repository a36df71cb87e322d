/*
 * Recalculates the product discount whenever the watched text changes, but only while the discount
 * switch is on. The checked radio button picks the fragment method that does the work: amount or
 * percent.
 */
package im.actor.core.modules.shop.controller.settings

import android.text.Editable
import android.text.TextWatcher
import im.actor.sdk.databinding.ShopEditProductFragmentBinding

class DiscountTextWatcher(private val binding: ShopEditProductFragmentBinding, private val fragment: EditProductFragment) : TextWatcher {


    /**
     * When the switch is on but neither radio button is checked, nothing is recalculated.
     */
    override fun afterTextChanged(s: Editable?) {
        if (binding.shopPrdDiscountSW.isChecked) {
            if (binding.shopPrdAmountDiscountTypeRB.isChecked) {
                fragment.onAmountDiscount()
            } else if (binding.shopPrdPercentDiscountTypeRB.isChecked) {
                fragment.onPercentDiscount()
            }
        }
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

    }
}
