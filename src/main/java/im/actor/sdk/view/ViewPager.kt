package im.actor.sdk.view

import android.content.Context
import android.util.AttributeSet

/**
 * The pager of the attach box's pages.
 */
class ViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    androidx.viewpager.widget.ViewPager(context, attrs)
