/*
 * Wraps an optional TextWatcher and forwards every callback to it. onTextChanged records where
 * text changed. When the edit made the text longer, afterTextChanged runs Smiles.replaceSmile over
 * that range before forwarding.
 */
package im.actor.sdk.view.emoji.keyboard.emoji.smiles

import android.graphics.Paint
import android.text.Editable
import android.text.TextWatcher

import im.actor.sdk.view.emoji.smiles.Smiles

class SmilesTextWatcher(
    private val fontMetricsInt: Paint.FontMetricsInt,
    private val delegateTextWatcher: TextWatcher? = null
) : TextWatcher {

    var start = 0
    var count = 0
    var isReplacingSmiles = false

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        delegateTextWatcher?.beforeTextChanged(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        this.count = count
        this.start = start
        // Only net growth triggers replacement (before 0, count 2 gives 2); deletions and
        // same-length replacements leave the flag unchanged.
        if (count - before >= 1) {
            isReplacingSmiles = true
        }
        delegateTextWatcher?.onTextChanged(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable) {
        if (isReplacingSmiles) {
            Smiles.replaceSmile(s, fontMetricsInt, start, count)
            isReplacingSmiles = false
        }
        delegateTextWatcher?.afterTextChanged(s)
    }
}
