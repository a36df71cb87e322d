package im.actor.sdk.util

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * A field for a whole amount that shows it with thousands separators while it is typed, for
 * example "1,250,000"; value is the amount, zero when the field is empty.
 */
class DecimalEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextInputEditText(context, attrs) {

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                val formatted = if (s.none { it.isDigit() }) "" else DecimalFormat("#,###").format(value)
                if (formatted != s.toString()) {
                    // The number key listener's filter would drop the separators.
                    val filters = s.filters
                    s.filters = arrayOf()
                    removeTextChangedListener(this)
                    s.replace(0, s.length, formatted)
                    addTextChangedListener(this)
                    s.filters = filters
                }
            }
        })
    }

    var value: BigDecimal
        get() = text.toString().filter { it.isDigit() }.map { Character.getNumericValue(it) }.joinToString("")
            .toBigDecimalOrNull() ?: BigDecimal.ZERO
        set(amount) = setText(amount.toBigInteger().toString())
}
