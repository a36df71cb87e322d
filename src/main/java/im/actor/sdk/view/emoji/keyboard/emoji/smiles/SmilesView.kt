/*
 * Lays its smiles out as a vertical stack of horizontal rows, where each cell is a clickable
 * TextView that passes its smile to the listener.
 */
package im.actor.sdk.view.emoji.keyboard.emoji.smiles

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A page of the emoji keyboard: its smiles in rows of countOnWidth cells of smileSize pixels.
 */
class SmilesView(context: Context) : LinearLayout(context) {

    private var onSmileClick: ((String) -> Unit)? = null

    /**
     * Earlier cells are cleared first, so calling init again refills the page. A new row starts at
     * every multiple of countOnWidth, so 10 smiles at 4 per row make rows of 4, 4 and 2.
     */
    internal fun init(smiles: ArrayOrList<String>, countOnWidth: Int, smileSize: Int, padding: Int): SmilesView {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setPadding(padding, padding, padding, padding)
        removeAllViews()
        var row: LinearLayout? = null
        for (i in 0 until smiles.size) {
            if (i % countOnWidth == 0) {
                row = LinearLayout(context)
                addView(row)
            }
            val smile = smiles.get(i)
            row!!.addView(TextView(context).apply {
                text = smile
                gravity = Gravity.CENTER
                // The glyph is 60% of the cell: a 50px cell gives 30px text.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, smileSize * 0.6f)
                setOnClickListener { onSmileClick?.invoke(smile) }
            }, LayoutParams(smileSize, smileSize))
        }
        return this
    }

    fun setOnSmileClickListener(listener: (String) -> Unit) {
        onSmileClick = listener
    }
}
