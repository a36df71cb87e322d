/*
 * The app's notification code implements these callbacks. The notifications module hands it lists
 * of top notifications to show or update, and reports that a message arrived in the app. It also
 * asks it to hide all notifications, or those of one peer, given as a Peer or an id.
 */
package im.actor.core.providers;

import im.actor.core.Messenger;
import im.actor.core.entity.Notification;
import im.actor.core.entity.Peer;

import java.util.List;

/**
 * Shows the platform's notifications of new messages; the notifications module calls it.
 */
public interface NotificationProvider {

    void onNotification(Messenger messenger, List<Notification> topNotifications);

    void onUpdateNotification(Messenger messenger, List<Notification> topNotifications);

    void onMessageArriveInApp(Messenger messenger);

    void onPushNotification(List<Notification> topNotifications);

    void onUpdateNotification(List<Notification> topNotifications);

    void hideAllNotifications();

    void hideNotification(Peer peer);

    void hideNotification(int peerId);
}
