package im.actor.sdk.controllers.fragment.tabs;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The pages of a tabs screen, each with the title and icon of its tab.
 */
public abstract class TabAdapter extends FragmentPagerAdapter {

    public TabAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public abstract String getTitle(int position);

    public abstract Integer getIcon(int position);

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(position);
    }
}
