package im.actor.sdk.controllers.settings;

import android.view.View;

/**
 * One row of a settings category: its title, and what a tap on it does.
 */
public class ActorSettingsField {

    private final String name;
    private final View.OnClickListener onClickListener;

    public ActorSettingsField(String name, View.OnClickListener onClickListener) {
        this.name = name;
        this.onClickListener = onClickListener;
    }

    public String getName() {
        return name;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
