package im.actor.sdk.controllers.root

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.widget.ImageViewCompat

import com.google.android.material.tabs.TabLayout

import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.dialogs.filter.FiltersEditModeCallBack
import im.actor.sdk.controllers.fragment.tabs.TabAdapter
import im.actor.sdk.databinding.FragmentTabsBinding
import im.actor.sdk.databinding.HolderTabRootBinding
import im.actor.sdk.util.getColorCompat
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import im.actor.sdk.util.LayoutUtil

class RootTabsFragment : BaseViewBindingFragment<FragmentTabsBinding>(), TabLayout.OnTabSelectedListener, FiltersEditModeCallBack {

    private var adapter: TabAdapter? = null
    private var counters: IntArray? = null
    private var dots: BooleanArray? = null
    private var listener: TabLayout.OnTabSelectedListener? = null
    private var tabDefaultIndex = 0

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): FragmentTabsBinding {
        return FragmentTabsBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    fun init() {
        val bundle = arguments ?: Bundle()
        binding.tabLayout.setSelectedTabIndicatorColor(ActorStyle.getBackgroundColor(context))
        binding.tabLayout.addOnTabSelectedListener(this@RootTabsFragment)
        if (listener != null) {
            binding.tabLayout.addOnTabSelectedListener(listener!!)
        }
        binding.tabLayout.tabMode = TabLayout.MODE_FIXED
        binding.tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        binding.pager.offscreenPageLimit = bundle.getInt("offPageLimit", 3)
        onAdapterChanged()
        setDefaultSelectedTab(tabDefaultIndex)
    }

    fun setAdapter(adapter: TabAdapter) {
        this.adapter = adapter
        counters = IntArray(adapter.count)
        dots = BooleanArray(adapter.count)
        onAdapterChanged()
    }

    private fun onAdapterChanged() {
        if (adapter != null && isViewBounded) {
            val tabsBinding = binding
            tabsBinding.pager.postDelayed({
                if (isAdded) {
                    tabsBinding.pager.adapter = adapter
                    tabsBinding.tabLayout.setupWithViewPager(tabsBinding.pager)
                    setTabs()
                }
            }, 10)
        }
    }

    private fun setTabs() {
        val count = adapter!!.count
        val titles = Array(count) { "" }
        for (i in titles.indices) {
            titles[i] = adapter!!.getTitle(i)
            setTab(i, titles[i], adapter!!.getIcon(i))
        }
        if (tabDefaultIndex > count - 1) {
            tabDefaultIndex = 0
        }
        binding.pager.currentItem = tabDefaultIndex
        val tabDefault = binding.tabLayout.getTabAt(tabDefaultIndex)
        if (tabDefault != null) {
            updateTab(tabDefault, true)
        }
    }

    fun updateCounter(index: Int, counter: Int) {
        if (counters != null) {
            counters!![index] = counter
        }
        val tab = binding.tabLayout.getTabAt(index)
        if (tab != null && tab.customView != null) {
            val view = tab.customView!!.findViewById<TextView>(R.id.counter)
            if (view != null) {
                if (counter > 0) {
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                }
                if (counter < 999) {
                    view.text = LayoutUtil.formatNumber(counter)
                } else {
                    view.text = String.format("+%s", LayoutUtil.formatNumber(999))
                }
            }
        }
    }

    fun updateCounter(index: Int, hasUnread: Boolean) {
        if (dots != null) {
            dots!![index] = hasUnread
        }
        val tab = binding.tabLayout.getTabAt(index)
        if (tab != null && tab.customView != null) {
            val view = tab.customView!!.findViewById<View>(R.id.dot)
            if (view != null) {
                if (hasUnread) {
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                }
            }
        }
    }

    private fun setTab(index: Int, title: String, icon: Int?) {
        val tab = binding.tabLayout.getTabAt(index)
        if (tab != null) {
            tab.setCustomView(R.layout.holder_tab_root)
            val customView = tab.customView!!
            val tabBinding = HolderTabRootBinding.bind(customView)

            tabBinding.root.setOnTouchListener(View.OnTouchListener { view: View, motionEvent: MotionEvent? ->
                tabBinding.root.performClick()
                if (title == getString(R.string.home)) {
                    AnalyticsEvents.Root.homeTabOpen()
                } else if (title == getString(R.string.showcase)) {
                    AnalyticsEvents.Root.showcaseTabOpen()
                } else if (title == getString(R.string.workspace)) {
                    AnalyticsEvents.Root.workspaceTabOpen()
                } else if (title == getString(R.string.contacts_title)) {
                    AnalyticsEvents.Root.contactsTabOpen()
                }
                false
            })
            tabBinding.counter.background = ActorStyle.getPrimaryRectangle18dp(requireContext())
            if (counters != null) {
                if (counters!![index] > 0) {
                    tabBinding.counter.visibility = View.VISIBLE
                } else {
                    tabBinding.counter.visibility = View.GONE
                }
                if (counters!![index] < 999) {
                    tabBinding.counter.text = LayoutUtil.formatNumber(counters!![tab.position])
                } else {
                    tabBinding.counter.text = String.format("+%s", LayoutUtil.formatNumber(999))
                }
            }
            if (dots != null) {
                tabBinding.dot.visibility = if (dots!![index]) View.VISIBLE else View.GONE
            }
            tabBinding.text.text = title
            tabBinding.image.setImageResource(icon!!)
        }
    }

    private fun updateTab(tab: TabLayout.Tab, isSelected: Boolean) {
        val customView = tab.customView
        if (customView == null) {
            return
        }

        val tabBinding = HolderTabRootBinding.bind(customView)

        if (isSelected) {
            val primary =
                when (tab.position) {
                    1 -> getColorCompat(customView.context, R.color.material_primary_green)
                    2 -> getColorCompat(customView.context, R.color.material_primary_yellow)
                    3 -> getColorCompat(customView.context, R.color.material_primary_red)
                    else -> ActorStyle.getPrimaryColor(customView.context)
                }
            ImageViewCompat.setImageTintList(tabBinding.image, ColorStateList.valueOf(primary))
            tabBinding.text.setTextColor(primary)
            tabBinding.text.visible()
        } else {
            ImageViewCompat.setImageTintList(
                tabBinding.image,
                ColorStateList.valueOf(ActorStyle.getDarkGreyColor(customView.context))
            )
            tabBinding.text.gone()
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        updateTab(tab, true)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        updateTab(tab, false)
    }

    override fun onTabReselected(tab: TabLayout.Tab) {}
    override fun onGoToEditMode() {
        binding.pager.setPagingEnabled(false)
    }

    override fun onExitFromEditMode() {
        binding.pager.setPagingEnabled(true)
    }

    fun onTabSelected(listener: TabLayout.OnTabSelectedListener) {
        this.listener = listener
    }

    fun setDefaultSelectedTab(tabIndex: Int) {
        tabDefaultIndex = tabIndex
    }
}
