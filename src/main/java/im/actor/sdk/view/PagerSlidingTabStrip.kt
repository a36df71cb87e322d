package im.actor.sdk.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2

/**
 * A row of tabs for the pages of a pager whose adapter makes the tab views (TabProvider); a tab
 * opens its page, and the tab of the current page is selected.
 */
class PagerSlidingTabStrip @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    interface TabProvider {
        fun getTab(position: Int, context: Context): View
    }

    private val tabs = LinearLayout(context)

    init {
        isHorizontalScrollBarEnabled = false
        addView(tabs)
    }

    fun setViewPager(pager: ViewPager2) {
        val adapter = pager.adapter
        val provider = adapter as TabProvider
        tabs.removeAllViews()
        for (i in 0 until adapter.itemCount) {
            tabs.addView(provider.getTab(i, context).apply { setOnClickListener { pager.currentItem = i } })
        }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                for (i in 0 until tabs.childCount) tabs.getChildAt(i).isSelected = i == position
                smoothScrollTo(tabs.getChildAt(position).left, 0)
            }
        })
    }
}
