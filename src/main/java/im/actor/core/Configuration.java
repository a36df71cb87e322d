package im.actor.core;

import im.actor.core.providers.NotificationProvider;
import im.actor.core.providers.PhoneBookSynchronizer;
import im.actor.core.viewmodel.BrandConfig;

/**
 * What the messenger is created with: the server's endpoints (tried in order), the app's id and
 * name, and the providers of the platform.
 */
public class Configuration {

    /**
     * The setting (a system property) that points the messenger at another endpoint, such as
     * tcp://127.0.0.1:PORT for the stand-in server; without it the given endpoints are used.
     */
    public static final String ENDPOINT_SETTING = "messenger.endpoint";

    private final String[] endpoints;
    private final int appId;
    private final String appName;
    private final NotificationProvider notificationProvider;
    private final PhoneBookSynchronizer phoneBookProvider;
    private BrandConfig brandConfig;

    public Configuration(String[] endpoints, int appId, String appName,
                         NotificationProvider notificationProvider, PhoneBookSynchronizer phoneBookProvider) {
        String setting = System.getProperty(ENDPOINT_SETTING);
        this.endpoints = setting != null && !setting.isEmpty() ? new String[]{setting} : endpoints;
        this.appId = appId;
        this.appName = appName;
        this.notificationProvider = notificationProvider;
        this.phoneBookProvider = phoneBookProvider;
    }

    public String[] getEndpoints() {
        return endpoints;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public NotificationProvider getNotificationProvider() {
        return notificationProvider;
    }

    public PhoneBookSynchronizer getPhoneBookProvider() {
        return phoneBookProvider;
    }

    public BrandConfig getBrandConfig() {
        return brandConfig;
    }

    public void setBrandConfig(BrandConfig brandConfig) {
        this.brandConfig = brandConfig;
    }
}
