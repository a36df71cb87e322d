/*
 * Keeps the tab mode, gravity and off-screen page limit in its arguments and applies them in
 * onCreateView. An adapter and a listener given before the view exists are applied there. An
 * adapter set later is shown at once. showTabs connects the pager to the tab layout, then gives
 * each tab its icon or its custom view.
 */
package im.actor.sdk.controllers.fragment.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

import im.actor.sdk.controllers.BaseFragment;
import im.actor.sdk.databinding.FragmentTabsBinding;
import im.actor.sdk.databinding.HolderTabRootBinding;

/**
 * Pages with a tab for each: the adapter gives each page's fragment, title and icon.
 */
public class TabsFragment extends BaseFragment {

    private FragmentTabsBinding binding;
    private TabAdapter adapter;
    private TabLayout.OnTabSelectedListener listener;
    /**
     * Read only in showTabs, so it must be set before the adapter is shown.
     */
    private boolean withBadge;

    /**
     * @param scrollable  tabs that scroll, rather than share the width
     * @param fill        fixed tabs fill the width, rather than gather in the middle
     */
    public static TabsFragment create(boolean scrollable, boolean fill) {
        // Keeps up to 3 pages on each side of the current one.
        return create(scrollable, fill, 3);
    }

    public static TabsFragment create(boolean scrollable, boolean fill, int offPageLimit) {
        // Arguments survive the fragment being recreated, so the settings are applied again in
        // onCreateView.
        Bundle args = new Bundle();
        args.putBoolean("scrollable", scrollable);
        args.putBoolean("fill", fill);
        args.putInt("offPageLimit", offPageLimit);
        TabsFragment fragment = new TabsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tabs drawn with room for a counter, the icon beside the title.
     */
    public void setWithBadge(boolean withBadge) {
        this.withBadge = withBadge;
    }

    public TabAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(TabAdapter adapter) {
        this.adapter = adapter;
        // The binding exists only between onCreateView and onDestroyView. Outside that window the
        // adapter is kept and shown once the view is made.
        if (binding != null) {
            showTabs();
        }
    }

    public void onTabSelected(TabLayout.OnTabSelectedListener listener) {
        // Added only in onCreateView, so it must be given before the view is created.
        this.listener = listener;
    }

    public int getCurrentPosition() {
        // Returns 0 while there is no view.
        return binding != null ? binding.pager.getCurrentItem() : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentTabsBinding.inflate(inflater, container, false);
        Bundle args = requireArguments();
        binding.tabLayout.setTabMode(args.getBoolean("scrollable") ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        binding.tabLayout.setTabGravity(args.getBoolean("fill") ? TabLayout.GRAVITY_FILL : TabLayout.GRAVITY_CENTER);
        binding.pager.setOffscreenPageLimit(args.getInt("offPageLimit", 3));
        if (listener != null) {
            binding.tabLayout.addOnTabSelectedListener(listener);
        }
        if (adapter != null) {
            showTabs();
        }
        return binding.getRoot();
    }

    private void showTabs() {
        binding.pager.setAdapter(adapter);
        // setupWithViewPager makes one tab per page, titled through getPageTitle, so getTabAt(i)
        // has a tab for every i below the count.
        binding.tabLayout.setupWithViewPager(binding.pager);
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = binding.tabLayout.getTabAt(i);
            Integer icon = adapter.getIcon(i);
            if (withBadge) {
                // The custom view is inflated, then bound to reach its text and image. The title
                // is put in the custom view, and the icon only when the tab has one.
                tab.setCustomView(HolderTabRootBinding.inflate(getLayoutInflater()).getRoot());
                HolderTabRootBinding custom = HolderTabRootBinding.bind(tab.getCustomView());
                custom.text.setText(adapter.getTitle(i));
                if (icon != null) {
                    custom.image.setImageResource(icon);
                }
            } else if (icon != null) {
                // Without a badge the title already comes from the pager, and only the icon is
                // added.
                tab.setIcon(icon);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the destroyed views are not held. Until a new view exists, setAdapter only
        // stores the adapter.
        binding = null;
    }
}
