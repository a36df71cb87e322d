/*
 * Receives Firebase Cloud Messaging tokens and data pushes and routes them into the Actor
 * messenger runtime. A new token is registered with the messenger under an "FCM_" prefix once the
 * SDK is ready. An incoming push is dispatched by which key its payload carries, tested in a fixed
 * order: a JSON "message" (new, updated or deleted chat message), a "seq" update counter, a "type"
 * asking for an app update check, a link or dialog to open, or a call id. Most branches block the
 * receiving thread on waitForReady and/or waitForDialogsHistory before touching the messenger, and
 * the link and dialog branches post a local notification through makeNotification. Any exception
 * inside a handler is printed and swallowed, so a malformed push is simply dropped.
 */
package link.zamin.balonet.push

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import im.actor.core.entity.ContentDescription
import im.actor.core.entity.ContentType
import im.actor.core.entity.GroupType
import im.actor.core.entity.Peer
import im.actor.core.modules.notifications.entity.PendingNotification
import im.actor.runtime.Log
import im.actor.runtime.android.storage.AndroidProperties
import im.actor.sdk.ActorSDK
import im.actor.sdk.R
import im.actor.sdk.controllers.root.RootActivity
import im.actor.sdk.util.ActorSDKMessenger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import link.zamin.balonet.Application

class PushService : FirebaseMessagingService() {
    /**
     * Gson parses each "message" JSON into this class first, only to read "type" and pick the
     * concrete class. If the JSON has no "type", the lateinit field stays unset, reading it
     * throws, and the outer catch drops the push.
     */
    open class BaseNotificationData {
        lateinit var type: String
    }

    /**
     * Payload of "NewMessage" and "UpdateMessage" pushes, copied field by field into a
     * PendingNotification. A topicId of 0 marks a private chat with authorId; any other value is a
     * group id.
     */
    data class NotificationNewMessageData(
        val date: Long,
        val text: String,
        val author: String,
        val contentType: Int,
        val avatar: String,
        val topic: String,
        val topicAvatar: String,
        val authorId: Int,
        val topicId: Int,
        val topicType: Int,
        val messageId: Long,
        val mentions: List<Int>,
        val canReply: Boolean
    ) : BaseNotificationData()

    /**
     * peerId is a packed peer id decoded by Peer.fromUniqueId, and messageIds are the messages
     * whose notifications are withdrawn.
     */
    data class NotificationDeleteMessageData(
        val peerId: Long,
        val messageIds: List<Long>
    ) : BaseNotificationData()

    /**
     * Blocks until the SDK is ready, then registers the token with the SDK's pushId. A failure is
     * only printed and nothing retries it here.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        try {
            Log.d("BalonetPushService", "onNewToken Actor wait for ready")
            ActorSDK.sharedActor().waitForReady()
            Log.d("BalonetPushService", "onNewToken Actor is ready")
            ActorSDK.sharedActor().messenger.registerGooglePush(ActorSDK.sharedActor().pushId, "FCM_$token")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the first matching key is handled: a payload carrying both "seq" and "callId" is
     * treated purely as a seq update.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            val data = remoteMessage.data
            val messageType = remoteMessage.messageType
            Log.d(
                "BalonetPushService",
                "new message received data:$data type:$messageType message:$remoteMessage"
            )
            val bundle = remoteMessage.data
            if (bundle.isNotEmpty()) {
                if (bundle.containsKey("message")) {
                    val message = bundle["message"]!!
                    // The JSON is parsed twice, once as the base class to read the type and again
                    // as the concrete class. A type matching no branch of the when is ignored.
                    val type = Gson().fromJson<BaseNotificationData>(
                        message,
                        object : TypeToken<BaseNotificationData>() {}.type
                    ).type

                    when (type) {
                        "NewMessage", "UpdateMessage" -> {
                            val newMessageData = Gson().fromJson<NotificationNewMessageData>(
                                message,
                                object : TypeToken<NotificationNewMessageData>() {}.type
                            )

                            // Waits here, on the push's own thread, so pushes reach the main
                            // thread in the order they came.
                            ActorSDK.sharedActor().waitForReady()
                            // The lifecycle check and the hand-off to notificationsModule run
                            // later on the main thread; this method returns without waiting for
                            // them.
                            CoroutineScope(Dispatchers.Main).launch {
                                // Only post the notification while the app is in the background
                                val lifecycleState = ProcessLifecycleOwner.get().lifecycle.currentState
                                // CREATED is the process state with no started activity; STARTED
                                // or RESUMED means the app is visible, and then nothing is posted.
                                val show = lifecycleState == Lifecycle.State.CREATED
                                if (show) {
                                    // For example, topicId 42 gives Peer.group(42), while topicId
                                    // 0 with authorId 7 gives Peer.user(7).
                                    val peer =
                                        if (newMessageData.topicId != 0) Peer.group(newMessageData.topicId) else Peer.user(
                                            newMessageData.authorId
                                        )
                                    // a chat muted from the chat list stays silent
                                    if (ActorSDKMessenger.messenger().isNotificationsEnabled(peer)) ActorSDKMessenger.messenger().moduleContext.notificationsModule?.onInMessage(
                                        PendingNotification(
                                            peer,
                                            newMessageData.messageId,
                                            newMessageData.authorId,
                                            newMessageData.date,
                                            ContentDescription(
                                                ContentType.fromValue(newMessageData.contentType),
                                                newMessageData.text
                                            ),
                                            newMessageData.mentions,
                                            newMessageData.author,
                                            newMessageData.avatar,
                                            newMessageData.topic,
                                            newMessageData.topicAvatar,
                                            GroupType.fromValue(newMessageData.topicType),
                                            newMessageData.canReply
                                        )
                                    )
                                }

                            }
                        }

                        "DeleteMessage" -> {
                            // Unlike the new-message branch, deletion runs synchronously on the
                            // push thread after the SDK is ready.
                            val deleteMessageData = Gson().fromJson<NotificationDeleteMessageData>(
                                message,
                                object : TypeToken<NotificationDeleteMessageData>() {}.type
                            )
                            val peer = Peer.fromUniqueId(deleteMessageData.peerId)

                            ActorSDK.sharedActor().waitForReady()

                            ActorSDKMessenger.messenger().moduleContext.notificationsModule?.onDeleteMessage(
                                peer,
                                deleteMessageData.messageIds.toLongArray(),
                                false
                            )
                        }
                    }
                } else if (bundle.containsKey("seq")) {
                    // The last applied update sequence is read from the same shared preferences
                    // file the SDK's AndroidProperties uses.
                    val sharedPreferences = getSharedPreferences(
                        AndroidProperties.SHARED_PREF_NAME,
                        MODE_PRIVATE
                    )
                    // The default of -1 means that when nothing is stored yet, any non-negative
                    // seq is forwarded.
                    val updateSeq = sharedPreferences.getInt("updates_seq", -1)
                    val seq = bundle["seq"]!!.toInt()
                    // Stale or repeated pushes are skipped: with 10 stored, seq 10 is ignored and
                    // seq 11 is forwarded.
                    if (seq > updateSeq) {
                        // Once a seq is accepted, "_authId" must be present and numeric; otherwise
                        // the exception is caught and the push is lost.
                        val authId = bundle["_authId"]!!.toLong()
                        Log.d(
                            "BalonetPushService",
                            "onPushReceived sending seq:$seq and authId:$authId"
                        )
                        Log.d("BalonetPushService", "Actor wait for ready")
                        ActorSDK.sharedActor().waitForReady()
                        Log.d("BalonetPushService", "Actor is ready")
                        // Both the SDK and the dialog history must be loaded before the messenger
                        // processes the pushed sequence.
                        ActorSDK.sharedActor().waitForDialogsHistory()
                        Log.d("BalonetPushService", "Dialogs are loaded")
                        ActorSDK.sharedActor().messenger.onPushReceived(seq, authId)
                    }
                } else if (bundle.containsKey("type")) {
                    // Any "type" value other than "update" is ignored.
                    if (bundle["type"] == "update") {
                        // The cast needs the running application object to be this app's
                        // Application class.
                        val updateManager = (application as Application).updateManager
                        updateManager.checkUpdates(true)
                    }
                } else if (bundle.containsKey(RootActivity.OPEN_LINK_NOTIFICATION_KEY)) {
                    // The link is passed as an extra so RootActivity can open it when the
                    // notification is tapped.
                    ActorSDK.sharedActor().waitForDialogsHistory()
                    val link = bundle[RootActivity.OPEN_LINK_NOTIFICATION_KEY]
                    val notificationIntent = Intent(this, RootActivity::class.java)
                    notificationIntent.putExtra(RootActivity.OPEN_LINK_NOTIFICATION_KEY, link)
                    val title = bundle["title"]
                    val content = bundle["body"]
                    // "id" is required and must be numeric; it serves as both the notification id
                    // and the pending intent request code.
                    val id = bundle["id"]!!.toInt()
                    makeNotification(notificationIntent, title, content, id)
                } else if (bundle.containsKey(RootActivity.OPEN_DIALOG_NOTIFICATION_KEY)) {
                    ActorSDK.sharedActor().waitForDialogsHistory()
                    val link = bundle[RootActivity.OPEN_DIALOG_NOTIFICATION_KEY]
                    val notificationIntent = Intent(this, RootActivity::class.java)
                    notificationIntent.putExtra(RootActivity.OPEN_DIALOG_NOTIFICATION_KEY, link)
                    // The dialog title key wins when present, otherwise the notification "title"
                    // is reused as the title RootActivity receives.
                    val dialogTitle =
                        if (bundle.containsKey(RootActivity.OPEN_DIALOG_TITLE_NOTIFICATION_KEY)) bundle[RootActivity.OPEN_DIALOG_TITLE_NOTIFICATION_KEY] else bundle["title"]
                    notificationIntent.putExtra(
                        RootActivity.OPEN_DIALOG_TITLE_NOTIFICATION_KEY,
                        dialogTitle
                    )
                    val title = bundle["title"]
                    val content = bundle["body"]
                    val id = bundle["id"]!!.toInt()
                    makeNotification(notificationIntent, title, content, id)
                } else if (bundle.containsKey("callId")) {
                    // A call push triggers a call state check; attemptIndex defaults to 0 when the
                    // payload omits it.
                    val callId = bundle["callId"]!!.toLong()
                    var attemptIndex = 0
                    if (bundle.containsKey("attemptIndex")) {
                        attemptIndex = bundle["attemptIndex"]!!.toInt()
                    }
                    Log.d("BalonetPushService", "Actor wait for ready")
                    ActorSDK.sharedActor().waitForReady()
                    Log.d("BalonetPushService", "Actor is ready")
                    ActorSDK.sharedActor().waitForDialogsHistory()
                    Log.d("BalonetPushService", "Dialogs are loaded")
                    ActorSDK.sharedActor().messenger.checkCall(callId, attemptIndex)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds and posts a simple notification whose tap launches the given intent. It waits for
     * dialog history again, even though the current callers have already done so.
     */
    private fun makeNotification(intent: Intent, title: String?, body: String?, id: Int) {
        ActorSDK.sharedActor().waitForDialogsHistory()
        val notificationManager = NotificationManagerCompat.from(this)
        // Notification channels exist only from API 26, so older devices go straight to the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = getString(R.string.app_name)
            val channel = notificationManager.getNotificationChannelCompat(channelId)

            // Drop the channel named after the app unless it already has maximum importance
            if (channel != null && channel.importance < NotificationManagerCompat.IMPORTANCE_MAX) {
                notificationManager.deleteNotificationChannel(channelId)
            }

            val channelDescription = getString(R.string.notification_desc_base)
            // The posted notification always uses "message_channel" at maximum importance.
            // Recreating an existing channel updates only its name and description, so a user's
            // own importance setting is kept.
            val notificationChannel = NotificationChannelCompat.Builder(
                "message_channel", NotificationManagerCompat.IMPORTANCE_MAX
            )
                .setName(getString(R.string.app_name))
                .setDescription(channelDescription)
                .setLightsEnabled(true)
                .setLightColor(Color.GREEN)
                .setVibrationEnabled(true)
                .setShowBadge(true)
                .build()
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // On API 26 and above, this channel id must match the one created above, or the
        // notification is not shown.
        val builder = NotificationCompat.Builder(
            this, "message_channel"
        )
        // The task stack adds RootActivity's declared parent activities, so Back from the opened
        // screen follows that hierarchy.
        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addNextIntentWithParentStack(intent)
        // Each notification uses its id as request code, so with FLAG_UPDATE_CURRENT only a
        // notification posted under the same id gets its pending intent's extras replaced.
        // FLAG_IMMUTABLE is only passed from API 23, where it exists.
        builder.setContentIntent(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) stackBuilder.getPendingIntent(
                id,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            ) else stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT)
        )
            .setDefaults(NotificationCompat.DEFAULT_ALL).setSmallIcon(R.drawable.ic_app_notify)
            .setContentTitle(title)
            .setAutoCancel(true)
            .setContentText(body)
            .setLights(Color.GREEN, 1000, 1000)
            .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
        // The notification is built before the permission check, but nothing is posted without
        // POST_NOTIFICATIONS granted, and the method returns silently.
        val notification: android.app.Notification = builder.build()
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // Posting under an id already in use replaces that notification instead of adding a second
        // one.
        notificationManager.notify(id, notification)
    }

}
