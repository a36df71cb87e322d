package im.actor.sdk.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import im.actor.sdk.ActorStyle
import im.actor.sdk.util.Screen

/**
 * A line in the theme's divider colour, 1dp high unless its layout gives it an exact height.
 */
class DividerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    init {
        setBackgroundColor(ActorStyle.getDividerColor(context))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            MeasureSpec.getSize(heightMeasureSpec)
        } else {
            Screen.dp(1f)
        }
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height)
    }
}
