package im.actor.sdk.controllers.fragment.tabs;

import androidx.fragment.app.Fragment;

/**
 * A page of a tabs screen: its fragment, with a title, an icon or both.
 */
public class Tab {

    private final String title;
    private final Integer icon;
    private final Fragment fragment;

    public Tab(String title, Integer icon, Fragment fragment) {
        this.title = title;
        this.icon = icon;
        this.fragment = fragment;
    }

    public Tab(String title, Fragment fragment) {
        this(title, null, fragment);
    }

    public Tab(int icon, Fragment fragment) {
        this(null, icon, fragment);
    }

    public String getTitle() {
        return title;
    }

    public Integer getIcon() {
        return icon;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
