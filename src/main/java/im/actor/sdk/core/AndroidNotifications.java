/*
 * Turns the messenger core's notification lists into Android system notifications, one per
 * conversation, each posted under the peer id so that a later post for the same peer replaces the
 * earlier one. onPushNotification makes sure the message channel exists. For each conversation it
 * then builds a MessagingStyle, with avatars loaded blocking through Coil or drawn locally, and
 * attaches open, reply and mark-as-read intents aimed at NotificationReceiver.
 * onUpdateNotification looks up what is already shown and reposts through onPushNotification,
 * while the hide methods cancel by the same peer ids. onMessageArriveInApp only plays a short
 * sound through a lazily created SoundPool.
 */
package im.actor.sdk.core;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.app.TaskStackBuilder;
import androidx.core.graphics.drawable.IconCompat;

import coil.Coil;
import coil.ImageLoaders;
import coil.request.ImageRequest;

import im.actor.core.Messenger;
import im.actor.core.entity.ContentType;
import im.actor.core.entity.GroupType;
import im.actor.core.entity.Notification;
import im.actor.core.entity.Peer;
import im.actor.core.entity.PeerType;
import im.actor.core.modules.notifications.entity.PendingNotification;
import im.actor.core.providers.NotificationProvider;
import im.actor.core.viewmodel.GroupVM;
import im.actor.runtime.Log;
import im.actor.sdk.ActorSDK;
import im.actor.sdk.R;
import im.actor.sdk.controllers.Intents;
import im.actor.sdk.util.ActorSDKMessenger;
import im.actor.sdk.util.ExtensionsKt;
import im.actor.sdk.util.GlobalUtils;
import im.actor.sdk.util.LayoutUtil;
import im.actor.sdk.util.Screen;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AndroidNotifications implements NotificationProvider {

    /**
     * Channel id shared by the channel created on API 26+ and by every NotificationCompat.Builder,
     * so posted notifications land in that channel.
     */
    public static final String CHANNEL_ID = "message_channel";

    private final Context context;
    /**
     * Sample id returned by SoundPool.load; it is only playable once loading has finished, which
     * the load listener handles on the first call.
     */
    private int soundId;
    /**
     * Null until the first in-app message arrives; being non-null is what tells
     * onMessageArriveInApp that the sound was already requested.
     */
    private SoundPool soundPool;
    /**
     * These three are filled once by the constructor from GlobalUtils and used as the reply and
     * read intent actions and as the RemoteInput result key.
     */
    private String EXTRA_REPLY;
    private String ACTION_REPLY;
    private String ACTION_READ;

    public AndroidNotifications(Context context) {
        this.context = context;
        EXTRA_REPLY = GlobalUtils.getAndroidNotificationExtraReply();
        ACTION_REPLY = GlobalUtils.getAndroidNotificationActionReply();
        ACTION_READ = GlobalUtils.getAndroidNotificationActionSeen();
    }

    /**
     * Both Messenger-taking callbacks are empty; system notifications come only from
     * onPushNotification and onUpdateNotification.
     */
    @Deprecated
    @Override
    public void onNotification(Messenger messenger, List<Notification> topNotifications) {
    }

    @Override
    public void onUpdateNotification(Messenger messenger, List<Notification> topNotifications) {
    }

    @Override
    public void onMessageArriveInApp(Messenger messenger) {
        ActorSDK.sharedActor().waitForDialogsHistory();

        // The first call builds a one-stream pool on the notification stream and loads the sound.
        // Loading is asynchronous, so playback happens in the listener and the method returns
        // instead of playing an unloaded sample.
        if (soundPool == null) {
            soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    // Status 0 means the sample loaded; on any other status nothing plays here,
                    // and later calls still go straight to play with the stored id.
                    if (status == 0) {
                        pool.play(sampleId, 1, 1, 0, 0, 1);
                    }
                }
            });
            soundId = soundPool.load(context, R.raw.notification, 1);
            return;
        }
        // Later calls reuse the loaded sample at full volume on both sides, priority 0, no loop,
        // normal rate.
        soundPool.play(soundId, 1, 1, 0, 0, 1);
    }

    @Override
    public void onPushNotification(List<Notification> topNotifications) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Notification channels exist only from API 26; this runs on every push, so the channel is
        // registered before any notify call refers to CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelDescription = context.getString(R.string.notification_desc_base);
            String name = context.getString(R.string.app_name);
            NotificationChannelCompat notificationChannel = notificationManagerCompat.getNotificationChannelCompat(name);
            // A channel found under the app name with importance below max is removed before
            // CHANNEL_ID is created at max importance.
            if (notificationChannel != null && notificationChannel.getImportance() < NotificationManagerCompat.IMPORTANCE_MAX) {
                notificationManagerCompat.deleteNotificationChannel(name);
            }
            notificationManagerCompat.createNotificationChannel(
                    new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_MAX)
                            .setName(context.getString(R.string.app_name))
                            .setDescription(channelDescription)
                            .setLightsEnabled(true)
                            .setLightColor(getNotificationColor())
                            .setVibrationEnabled(true)
                            .setShowBadge(true)
                            .build()
            );
        }

        // An empty list means nothing is pending, so every shown notification is cleared and the
        // loop below does nothing.
        if (topNotifications.isEmpty()) {
            notificationManagerCompat.cancelAll();
        }

        for (Notification notification : topNotifications) {

            final Peer peer = notification.getPeer();
            final boolean CanReply = notification.getCanReply();

            String conversationAvatarURL = "";
            String conversationAvatarPath = "";
            String conversationTitle = "";
            // Private chats take title and avatar from the sender, groups from the group; other
            // peer types keep the empty strings, so no URL load is tried for them.
            switch (peer.getPeerType()) {
                case PRIVATE:
                    conversationAvatarURL = notification.getSenderAvatarURL();
                    conversationAvatarPath = notification.getSenderAvatarPath();
                    conversationTitle = notification.getSenderName();
                    break;
                case GROUP:
                    conversationAvatarURL = notification.getGroupAvatarURL();
                    conversationAvatarPath = notification.getGroupAvatarPath();
                    conversationTitle = notification.getGroupName();
                    break;
            }

            IconCompat conversationIcon = null;
            // The key is the peer id; onUpdateNotification later compares the style's user key
            // against this value to recognise notifications built here.
            final Person.Builder senderPersonBuilder = new Person.Builder()
                    .setName(conversationTitle)
                    .setKey(String.valueOf(peer.getPeerId()));

            Bitmap conversationIconBitmap = null;
            // Coil's executeBlocking holds the calling thread until the image request completes,
            // once per conversation and once per sender below.
            if (conversationAvatarURL != null && !conversationAvatarURL.isEmpty()) {
                final ImageRequest conversationAvatarRequest = new ImageRequest.Builder(context)
                        .data(new String(conversationAvatarURL.getBytes(StandardCharsets.UTF_8))).build();
                final Drawable conversationAvatarDrawable =
                        ImageLoaders.executeBlocking(Coil.imageLoader(context), conversationAvatarRequest).getDrawable();
                if (conversationAvatarDrawable != null) {
                    conversationIconBitmap = ((BitmapDrawable) conversationAvatarDrawable).getBitmap();
                }
            }

            // With no URL, or when Coil returned no drawable, a 55dp avatar is built locally from
            // the stored path, title and group type.
            if (conversationIconBitmap == null) {
                conversationIconBitmap = ExtensionsKt.getAdjustedAvatarBitmap(peer, context, conversationAvatarPath,
                        conversationTitle, notification.getGroupType(), Screen.dp(55));
            }
            // The same bitmap later feeds the large icon; when it is null the person simply gets
            // no icon.
            if (conversationIconBitmap != null) {
                conversationIcon = IconCompat.createWithBitmap(conversationIconBitmap);
                senderPersonBuilder.setIcon(conversationIcon);
            }

            final Person conversationPerson = senderPersonBuilder.build();
            final NotificationCompat.MessagingStyle messagingStyle =
                    new NotificationCompat
                            .MessagingStyle(conversationPerson)
                            .setConversationTitle(conversationTitle);

            // Collects one rId per message; only its emptiness is checked before posting.
            final List<Long> mids = new ArrayList<>();
            long messageDateToSeen = 0;
            int newEvents = 0;
            for (PendingNotification message: notification.getMessages()) {

                // Tracks the newest message date; for example dates 100, 250 and 180 give 250,
                // which the reply and read intents carry as message_date_to_seen.
                messageDateToSeen = Math.max(message.getDate(), messageDateToSeen);
                mids.add(message.getRId());

                // Service messages are not shown one by one; they are only counted and summarised
                // after the loop.
                if(message.getContent().getContentType() == ContentType.SERVICE_ACT) {
                    newEvents++;
                } else {
                    // In channels each line is attributed to the channel name and icon; elsewhere
                    // the sender's own name, id key and avatar are used.
                    final Person.Builder messagePersonBuilder = new Person.Builder()
                            .setName(notification.getGroupType() == GroupType.CHANNEL ? message.getGroupName() : message.getSenderName())
                            .setKey(String.valueOf(message.getSenderId()));
                    if (notification.getGroupType() == GroupType.CHANNEL) {
                        if (conversationIcon != null) {
                            messagePersonBuilder.setIcon(conversationIcon);
                        }
                    } else {
                        Bitmap messageIconBitmap = null;
                        if (message.getSenderAvatarURL() != null && !message.getSenderAvatarURL().isEmpty()) {
                            final ImageRequest senderAvatarRequest = new ImageRequest.Builder(context)
                                    .data(new String(message.getSenderAvatarURL().getBytes(StandardCharsets.UTF_8))).build();
                            final Drawable senderAvatarDrawable =
                                    ImageLoaders.executeBlocking(Coil.imageLoader(context), senderAvatarRequest).getDrawable();
                            if (senderAvatarDrawable != null) {
                                messageIconBitmap = ((BitmapDrawable) senderAvatarDrawable).getBitmap();
                            }
                        }
                        // Sender avatars fall back like the conversation one, but are drawn for a
                        // plain user peer with GroupType.OTHER.
                        if (messageIconBitmap == null) {
                            messageIconBitmap = ExtensionsKt.getAdjustedAvatarBitmap(Peer.user(message.getSenderId()), context,
                                    message.getSenderAvatarPath(), message.getSenderName(), GroupType.OTHER,  Screen.dp(55));
                        }
                        if (messageIconBitmap != null) {
                            messagePersonBuilder.setIcon(IconCompat.createWithBitmap(messageIconBitmap));
                        }
                    }
                    final Person messagePerson = messagePersonBuilder.build();
                    String notificationText;
                    // If formatting throws, the raw content text is shown instead, so one bad
                    // message does not stop the whole notification.
                    try {
                        notificationText = ActorSDKMessenger.messenger().getFormatter().formatNotificationText(
                                message, notification.getGroupType());
                    }
                    catch (Exception e) {
                        notificationText = message.getContent().getText();
                    }

                    final NotificationCompat.MessagingStyle.Message messagingMessage =
                            new NotificationCompat.MessagingStyle.Message(notificationText, message.getDate(), messagePerson);
                    messagingStyle.addMessage(messagingMessage);
                }
            }
            // The count becomes a single line dated now and attributed to the conversation person;
            // for example 3 service messages give one line from the new_event string with 3
            // formatted by LayoutUtil.
            if(newEvents > 0) {
                messagingStyle.addMessage(
                        new NotificationCompat.MessagingStyle.Message(
                                context.getString(R.string.new_event, LayoutUtil.formatNumber(newEvents)),
                                (new Date()).getTime(),
                                conversationPerson));
            }
            // Per-message senders are rendered only for real groups; private chats and channels
            // display as one-to-one conversations.
            messagingStyle.setGroupConversation(peer.getPeerType() == PeerType.GROUP && notification.getGroupType() != GroupType.CHANNEL);

            // The content intent opens the dialog with its parent stack. Setting the peer's unique
            // id as action keeps the PendingIntents of different peers distinct even though all
            // use request code 0, and FLAG_UPDATE_CURRENT refreshes their extras.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntentWithParentStack(Intents.openDialog(peer, false, context)
                    .setAction(String.valueOf(peer.getUniqueId())));
            int piFlags;
            // From API 23 the content intent is marked immutable; apps targeting API 31 and above
            // must give one of the mutability flags.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                piFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            } else {
                piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, piFlags);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
            builder.setStyle(messagingStyle)
                    .setSmallIcon(R.drawable.ic_app_notify)
                    .setLargeIcon(
                        ExtensionsKt.getSquaredBitmap(
                                ExtensionsKt.getRoundedBitmapDrawable(context,
                                        conversationIconBitmap,
                                        Screen.dp(55)),
                                Screen.dp(55)
                        )
                    )
                    .setContentIntent(pendingIntent)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setLights(getNotificationColor(), 1000, 1000)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

            // The inline reply action and setShowWhen are applied only from API 24.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                if(CanReply) {
                    Intent replyIntent = new Intent(context, NotificationReceiver.class);
                    replyIntent.setAction(ACTION_REPLY);
                    replyIntent.putExtra("chat_peer", peer.getUniqueId());
                    replyIntent.putExtra("message_date_to_seen", messageDateToSeen);
                    
                    PendingIntent replyPendingIntent;
                    // On API 31+ the reply PendingIntent is mutable because the system adds the
                    // typed text to it; request code peerId keeps one reply intent per peer.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        piFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
                        replyPendingIntent = PendingIntent.getBroadcast(context, peer.getPeerId(), replyIntent, piFlags);
                    } else {
                        replyPendingIntent = PendingIntent.getBroadcast(context, peer.getPeerId(), replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    String replyLabel = context.getString(R.string.notifications_reply_action);
                    // Text typed into the notification comes back under the EXTRA_REPLY key in the
                    // broadcast's RemoteInput results.
                    RemoteInput remoteInput = new RemoteInput.Builder(EXTRA_REPLY)
                            .setLabel(replyLabel)
                            .build();

                    builder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_send,
                            replyLabel, replyPendingIntent)
                            .addRemoteInput(remoteInput)
                            .setAllowGeneratedReplies(true)
                            .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_REPLY)
                            .build());
                }
                builder.setShowWhen(true);
            }

            // Mark-as-read is added for every conversation on all API levels, with the same extras
            // as reply: the peer's unique id and the newest message date.
            Intent readIntent = new Intent(context, NotificationReceiver.class);
            readIntent.setAction(ACTION_READ);
            readIntent.putExtra("chat_peer", peer.getUniqueId());
            readIntent.putExtra("message_date_to_seen", messageDateToSeen);

            PendingIntent readPendingIntent;
            // It uses the same request code as reply but a different action, so the two broadcasts
            // do not replace each other.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                piFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
                readPendingIntent = PendingIntent.getBroadcast(context, peer.getPeerId(), readIntent, piFlags);
            } else {
                readPendingIntent = PendingIntent.getBroadcast(context, peer.getPeerId(), readIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.addAction(new NotificationCompat.Action.Builder(
                    R.drawable.ic_read_white_24dp,
                    context.getString(R.string.notifications_mark_as_read_action),
                    readPendingIntent
            ).setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_MARK_AS_READ).build());

            final android.app.Notification result = builder.build();

            // A conversation with no messages cancels its notification; otherwise notify with id
            // peerId replaces whatever was shown for that peer.
            if(mids.isEmpty() && newEvents == 0) {
                // Nothing pending for this peer
                notificationManagerCompat.cancel(peer.getPeerId());
            } else {
                notificationManagerCompat.notify(peer.getPeerId(), result);
            }
        }
    }

    @Override
    public void onUpdateNotification(List<Notification> topNotifications) {

        Log.d("onUpdateNotification", topNotifications.toString());

        // getActiveNotifications exists only from API 23, so older systems skip updates entirely.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Repeats the channel setup from onPushNotification so an update can post into CHANNEL_ID
        // even if no push ran before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelDescription = context.getString(R.string.notification_desc_base);
            String name = context.getString(R.string.app_name);
            NotificationChannelCompat notificationChannel = notificationManagerCompat.getNotificationChannelCompat(name);
            if (notificationChannel != null && notificationChannel.getImportance() < NotificationManagerCompat.IMPORTANCE_MAX) {
                notificationManagerCompat.deleteNotificationChannel(name);
            }
            notificationManagerCompat.createNotificationChannel(
                    new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_MAX)
                            .setName(context.getString(R.string.app_name))
                            .setDescription(channelDescription)
                            .setLightsEnabled(true)
                            .setLightColor(getNotificationColor())
                            .setVibrationEnabled(true)
                            .setShowBadge(true)
                            .build()
            );
        }

        if (topNotifications.isEmpty()) {
            notificationManagerCompat.cancelAll();
        }

        for (Notification updNotification : topNotifications) {

            final Peer peer = updNotification.getPeer();

            // Only peers that already have a notification on screen are considered; the others are
            // ignored here.
            android.app.Notification existingNotification = getActiveNotification(peer.getPeerId());

            if(existingNotification != null) {

                final NotificationCompat.MessagingStyle messagingStyle = NotificationCompat.MessagingStyle
                        .extractMessagingStyleFromNotification(existingNotification);

                if(messagingStyle != null) {
                    // The style's user key equals the peer id for notifications built by
                    // onPushNotification, whose conversation person was given that key.
                    if(messagingStyle.getUser().getKey().equals(String.valueOf(peer.getPeerId()))) {
                        List<NotificationCompat.MessagingStyle.Message> messages = messagingStyle.getMessages();
                        for (NotificationCompat.MessagingStyle.Message message: messages) {
                            final CharSequence senderKey = message.getPerson().getKey();
                            // Each message attributed to the conversation person, such as the
                            // service-event summary line, triggers a rebuild of the whole list
                            // through onPushNotification.
                            if(senderKey.equals(String.valueOf(peer.getPeerId()))) {
                                Log.d("onUpdateNotification", senderKey + " | " + message.getText());
                                onPushNotification(topNotifications);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear scan of the shown notifications that returns the first one with the given id
     * regardless of tag, or null when none matches.
     */
    public android.app.Notification getActiveNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
        for (StatusBarNotification activeNotification : activeNotifications) {
            if(activeNotification.getId() == id) {
                return activeNotification.getNotification();
            }
        }
        return null;
    }

    @Override
    public void hideAllNotifications() {
        NotificationManagerCompat.from(context).cancelAll();
    }

    /**
     * Cancels by peer id, the same id that onPushNotification posts under.
     */
    @Override
    public void hideNotification(Peer peer) {
        NotificationManagerCompat.from(context).cancel(peer.getPeerId());
    }

    @Override
    public void hideNotification(int peerId) {
        NotificationManagerCompat.from(context).cancel(peerId);
    }

    /**
     * Groups take their name from the group view model; other peers take the formatter's performer
     * name.
     */
    private String getDialogName(Messenger messenger, Peer peer) {
        if (peer.getPeerType() == PeerType.GROUP) {
            GroupVM groupVM = ActorSDKMessenger.groups().get(peer.getPeerId());
            return groupVM.getName().get();
        } else {
            return messenger.getFormatter().formatPerformerName(peer.getPeerId());
        }
    }

    /**
     * One fixed ARGB colour is used both for the channel light and for the builder's lights, which
     * blink 1000 ms on and 1000 ms off.
     */
    private int getNotificationColor() {
        return 0xff00ff00;
    }
}
