/*
 * Each method indexes the given array, so the valid positions are 0 up to length minus 1. Each
 * page's title and icon come from its Tab.
 */
package im.actor.sdk.controllers.fragment.tabs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * A tab adapter over a fixed array of tabs.
 */
public class SimpleTabAdapter extends TabAdapter {

    private final Tab[] tabs;

    public SimpleTabAdapter(FragmentManager fm, Tab[] tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the Tab's own fragment object. FragmentPagerAdapter asks for it only when it
        // holds no fragment for that position.
        return tabs[position].getFragment();
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public String getTitle(int position) {
        return tabs[position].getTitle();
    }

    @Override
    public Integer getIcon(int position) {
        return tabs[position].getIcon();
    }
}
