package im.actor.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import im.actor.core.AndroidMessenger;
import im.actor.core.Configuration;
import im.actor.core.entity.GroupType;
import im.actor.core.entity.Peer;
import im.actor.core.network.RpcException;
import im.actor.runtime.Runtime;
import im.actor.sdk.core.AndroidNotifications;
import im.actor.sdk.core.AndroidPhoneBookSynchronizer;
import im.actor.sdk.util.ActorSDKMessenger;
import im.actor.sdk.util.brand.Brand;

/**
 * The SDK of the app: builds the messenger for the application, lets callers wait until it is
 * ready, and opens the main screens.
 */
public class ActorSDK {

    private static final ActorSDK SDK = new ActorSDK();
    private static final String ROOT_ACTIVITY = "im.actor.sdk.controllers.root.RootActivity";

    private Application application;
    private volatile AndroidMessenger messenger;
    private int apiAppId = BuildConfig.API_APP_ID;
    private String appName = BuildConfig.APPLICATION_NAME;

    public static ActorSDK sharedActor() {
        return SDK;
    }

    /**
     * Configures the brand for the application; its messenger is built when it is first asked
     * for.
     */
    public synchronized void createActor(Application application) {
        this.application = application;
        messenger = null;
        Brand.INSTANCE.config(this);
    }

    /**
     * Builds the messenger if it is not built yet; callers on other threads wait for it.
     */
    public synchronized void waitForReady() {
        if (messenger != null) {
            return;
        }
        String[] endpoints = Brand.INSTANCE.getEndPoints();
        String[] gateways = Brand.INSTANCE.getGateWays();
        String[] all = new String[endpoints.length + gateways.length];
        System.arraycopy(endpoints, 0, all, 0, endpoints.length);
        System.arraycopy(gateways, 0, all, endpoints.length, gateways.length);
        messenger = new AndroidMessenger(application, new Configuration(all, apiAppId, appName,
                new AndroidNotifications(application), new AndroidPhoneBookSynchronizer(application)));
    }

    /**
     * Blocks until the messenger is built and the first load of the chat list is done.
     */
    public void waitForDialogsHistory() {
        waitForReady();
        while (!messenger.getAppStateVM().isDialogsLoaded()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public AndroidMessenger getMessenger() {
        waitForReady();
        return messenger;
    }

    public Application getApplication() {
        return application;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setApiAppId(int apiAppId) {
        this.apiAppId = apiAppId;
    }

    public long getPushId() {
        return Brand.PUSH_ID;
    }

    public boolean isCallsEnabled() {
        return Brand.hasVoiceCall || Brand.hasVideoCall;
    }

    public String getGroupInvitePrefix() {
        return Brand.JOIN_LINK;
    }

    /**
     * Whether the intro slides are still to be shown; they are shown once, unless the brand skips
     * them.
     */
    private boolean isShouldStartSlider() {
        return !Brand.skipSlider && getMessenger().getPreferences().getBool("should_start_slider", true);
    }

    public void setShouldStartSlider(boolean shouldStartSlider) {
        getMessenger().getPreferences().putBool("should_start_slider", shouldStartSlider);
    }

    /**
     * Opens the intro slides the first time, else the root screen (both named, so that the messenger
     * does not wait for the screens to build).
     */
    public void startMessagingApp(Activity context) {
        if (isShouldStartSlider()) {
            context.startActivity(new Intent().setClassName(context, "im.actor.sdk.controllers.auth.AuthActivity")
                    .putExtra("intro_slider", true));
        } else {
            context.startActivity(new Intent().setClassName(context, ROOT_ACTIVITY));
        }
    }

    /**
     * Opens the info screen of the group, a network's or a project's own for those (named, so that
     * the start does not wait for the group screens to build). The screens that its entries open
     * read the group from "chat_peer".
     */
    public void startGroupInfoActivity(Context context, Peer peer) {
        if (ActorSDKMessenger.groups().get(peer.getPeerId()).getGroupType() == GroupType.NETWORK) {
            context.startActivity(new Intent().setClassName(context, "im.actor.core.modules.network.controller.FullScreenRouterActivity")
                    .putExtra("FRAGMENT_ID", 108).putExtra("group_id", peer.getPeerId()).putExtra("chat_peer", peer.getUniqueId()));
            return;
        }
        if (ActorSDKMessenger.groups().get(peer.getPeerId()).getGroupType() == GroupType.PROJECT) {
            context.startActivity(new Intent().setClassName(context, "im.actor.core.modules.project.controller.RouterActivity")
                    .putExtra("FRAGMENT_ID", 214).putExtra("group_id", peer.getPeerId()).putExtra("chat_peer", peer.getUniqueId()));
            return;
        }
        context.startActivity(new Intent().setClassName(context, "im.actor.sdk.controllers.group.GroupInfoActivity")
                .putExtra("group_id", peer.getPeerId()).putExtra("chat_peer", peer.getUniqueId()));
    }

    /**
     * Opens the settings (named, as the group info is).
     */
    public void startSettingActivity(Context context) {
        context.startActivity(new Intent().setClassName(context, "im.actor.sdk.controllers.settings.SettingsActivity"));
    }

    /**
     * Deletes the account with the code that the user was sent; the program then starts over at
     * sign-in. A refused code is told in a toast.
     */
    public static void deleteAccount(Context context, String code) {
        sharedActor().getMessenger().deleteAccount(code).after((r, e) -> Runtime.postToMainThread(() -> {
            if (e instanceof RpcException && "CODE_INVALID".equals(((RpcException) e).getTag())) {
                Toast.makeText(context, R.string.auth_error_code_invalid, Toast.LENGTH_SHORT).show();
            } else if (e != null) {
                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
            } else {
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }));
    }

    /**
     * Goes back to the root screen, closing the screens above it.
     */
    public static void returnToRoot(Context context) {
        context.startActivity(new Intent().setClassName(context, ROOT_ACTIVITY)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
