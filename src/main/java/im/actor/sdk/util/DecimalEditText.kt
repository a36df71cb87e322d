package im.actor.sdk.util

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText
import java.text.DecimalFormat

/**
 * A field for a whole amount that shows it with thousands separators while it is typed, for
 * example "1,250,000"; getValue gives its digits alone.
 */
class DecimalEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextInputEditText(context, attrs) {

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                val digits = getValue()
                val formatted = if (digits.isEmpty()) "" else DecimalFormat("#,###").format(digits.toBigInteger())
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

    /**
     * The digits of the amount, in Latin numerals.
     */
    fun getValue(): String = text.toString().filter { it.isDigit() }.map { Character.getNumericValue(it) }.joinToString("")
}
