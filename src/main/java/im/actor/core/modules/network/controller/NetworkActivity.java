/*
 * Screen hosting the network entity: on creation it stores the network's colour in the private
 * "theme" preferences under "style_network_int", applies the theme, then hands the network module
 * and HomeFragment to the shared entity base. resetNetworkTheme runs on two exit paths: when the
 * swipe-back gesture closes the page, and after the back button. The swipe listener is registered
 * in onCreate and removed again in onDestroy.
 */
package im.actor.core.modules.network.controller;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.jude.swipbackhelper.SwipeListener;

import im.actor.core.entity.GroupType;
import im.actor.core.modules.common.controller.EntityActivity;
import im.actor.core.modules.network.NetworkModule;
import im.actor.sdk.ActorStyle;
import im.actor.sdk.R;
import im.actor.sdk.util.ActorSDKMessenger;

public class NetworkActivity extends EntityActivity<NetworkModule> {

    private SwipeListener swipeListener;

    public NetworkActivity() {
        super(GroupType.NETWORK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNetworkTheme();

        // The listener is created only once per activity instance, so the same object can later be
        // removed in onDestroy.
        if (swipeListener == null) {
            swipeListener = new SwipeListener() {
                @Override
                public void onScroll(float percent, int px) {}

                @Override
                public void onScrollToClose() {
                    resetNetworkTheme();
                }

                @Override
                public void onEdgeTouch() {}
            };
        }
        // Failures from the swipe helper are logged and swallowed, so initialize below still runs.
        try {
            SwipeBackHelper.getCurrentPage(this).addListener(swipeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initialize(ActorSDKMessenger.messenger().getNetworkModule(), HomeFragment.class, true, R.menu.empty_menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (swipeListener != null) {
            try {
                SwipeBackHelper.getCurrentPage(this).removeListener(swipeListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setNetworkTheme() {
        ActorStyle.Theme networkColor =
                ActorSDKMessenger.messenger().getNetworkModule().getNetworkColor(peer);
        SharedPreferences preferences = getSharedPreferences("theme", MODE_PRIVATE);
        // The colour is persisted as its int value before setTheme is called.
        preferences.edit().putInt("style_network_int", networkColor.getValue()).apply();

        setTheme(false, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This mirrors the swipe-to-close path, so both ways of leaving reset the theme.
        resetNetworkTheme();
    }
}
