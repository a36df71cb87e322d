/*
 * Runs the ringing, vibration and call notification for a call as an Android foreground service
 * that is controlled only by start intents. Other code sends STATE_* actions to report how the
 * call is progressing. The notification's own buttons send ACTION_* actions back into this same
 * service through PendingIntents. Each handler builds a notification from the messenger's call
 * record and posts it under one shared id, so each new one replaces the last, then starts, stops
 * or pulses the ringtone and vibrator. The ringtone, the vibrator and the foreground flag are
 * state shared by these handlers, and killService resets all three before the service stops
 * itself.
 */
package im.actor.sdk.controllers.calls

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.Person

import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.viewmodel.UserVM
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Screen
import im.actor.sdk.util.getAvatarBitmap
import im.actor.sdk.util.getColorCompat

class CallService : Service() {

    companion object {
        /**
         * Extras read from or written to intents: EXTRA_CALL_ID carries a Long call id, and
         * EXTRA_IS_ANSWERED is only written here, on intents that open CallActivity after the call
         * was accepted.
         */
        const val EXTRA_CALL_ID = "im.actor.sdk.controllers.calls.EXTRA_CALL_ID"
        const val EXTRA_IS_ANSWERED = "im.actor.sdk.controllers.calls.EXTRA_IS_ANSWERED"
        /**
         * Actions sent by the notification's Answer and Decline/End buttons; unlike the state
         * actions, their handlers ask the messenger to act on the call.
         */
        const val ACTION_ANSWER_CALL = "im.actor.sdk.controllers.calls.ACTION_ANSWER_CALL"
        const val ACTION_END_CALL = "im.actor.sdk.controllers.calls.ACTION_END_CALL"

        /**
         * Actions that report call progress; onStartCommand maps each one to exactly one private
         * handler.
         */
        const val STATE_INCOME_CALL = "im.actor.sdk.controllers.calls.STATE_INCOME_CALL"
        const val STATE_OUTGOING_CALL = "im.actor.sdk.controllers.calls.STATE_OUTGOING_CALL"
        const val STATE_CALL_ANSWERED = "im.actor.sdk.controllers.calls.STATE_CALL_ANSWERED"
        const val STATE_CALL_END = "im.actor.sdk.controllers.calls.STATE_CALL_END"

        /**
         * Single notification id used for startForeground and for every later notify, so the
         * incoming and return-to-call notifications replace one another instead of stacking.
         */
        private const val FOREGROUND_SERVICE = 102
        /**
         * The incoming channel is created with high importance and no sound, and the return
         * channel with default importance; see the two create methods below.
         */
        private const val INCOME_CHANNEL_ID = "income_call_channel"
        private const val RETURN_CALL_CHANNEL_ID = "return_call_channel"
    }

    /**
     * Becomes true after the first startForeground, makes showNotification use notify instead, and
     * is reset only in killService.
     */
    private var isForegroundServiceRunning = false
    /**
     * Set only by startRinging (ringtone) and by the two vibrate helpers (vibrator); while null,
     * the safe-call stop operations do nothing.
     */
    private var ringtone: Ringtone? = null
    private var vibrator: Vibrator? = null
    /**
     * Bound to the main looper so that posting the delayed ring start and cancelling it in
     * stopRinging go through the same message queue.
     */
    private val ringHandler = Handler(Looper.getMainLooper())
    /**
     * Plays the system default ringtone and starts the repeating vibration; it is kept as a single
     * Runnable instance so removeCallbacks can cancel it by identity.
     */
    private val startRinging = Runnable {
        try {
            val notification: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            ringtone = RingtoneManager.getRingtone(this, notification)
            ringtone?.play()
            continuesWaveVibrate()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the call id first and then dispatches on the action; the id defaults to 0 when the
     * intent or its extra is missing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val callId = intent?.getLongExtra(EXTRA_CALL_ID, 0L) ?: 0L

        // A null intent, which the system delivers when it restarts a sticky service, or any
        // unknown action falls to the else branch and returns the superclass result instead of
        // START_STICKY.
        when (intent?.action) {
            STATE_INCOME_CALL -> incomeCall(callId)
            STATE_OUTGOING_CALL -> outgoingCall(callId)
            STATE_CALL_ANSWERED -> callAnswered(callId)
            STATE_CALL_END -> callEnded(callId)
            ACTION_ANSWER_CALL -> answerCall(callId)
            ACTION_END_CALL -> endCall(callId)
            else -> return super.onStartCommand(intent, flags, startId)
        }

        // Asks the system to recreate the service if its process is killed while it is running.
        return START_STICKY
    }

    /**
     * Returning null means clients cannot bind; all control goes through start intents.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * When the call is unknown, getIncomingNotification has already stopped the service and
     * returns null, so nothing is shown and no ringing is scheduled.
     */
    private fun incomeCall(callId: Long) {
        val notification = getIncomingNotification(callId)
        if (notification != null) {
            showNotification(notification)

            ringing()
        }

    }

    /**
     * Shows the return-to-call notification, opens the call screen, and silences any ringing still
     * pending or playing from an earlier incoming state.
     */
    private fun outgoingCall(callId: Long) {
        val notification = getReturnToCallNotification(callId)
        if (notification != null) {
            showNotification(notification)
            // SINGLE_TOP reuses a CallActivity already on top of the stack; NEW_TASK is required
            // because a Service is not an Activity context.
            val intent = Intent(this, CallActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(EXTRA_CALL_ID, callId)
            startActivity(intent)

            stopRinging()
        }

    }

    /**
     * Works like outgoingCall, but it flags the activity intent as answered and gives a 150 ms
     * buzz once the ringing has stopped.
     */
    private fun callAnswered(callId: Long) {
        val notification = getReturnToCallNotification(callId)
        if (notification != null) {
            showNotification(notification)
            val intent = Intent(this, CallActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(EXTRA_CALL_ID, callId)
            intent.putExtra(EXTRA_IS_ANSWERED, true)
            startActivity(intent)

            stopRinging()
            oneShotVibrate()
        }
    }

    /**
     * The 150 ms delay equals the one-shot vibration length. killService cancels the vibrator, so
     * the delay lets the buzz finish before teardown.
     */
    private fun callEnded(callId: Long) {
        oneShotVibrate()
        // A Handler built without a looper binds to the calling thread's looper, which is the main
        // thread inside onStartCommand.
        Handler().postDelayed({
            killService()
        }, 150L)
    }

    /**
     * Runs from the notification's Answer button. It silences the ringing first, then asks the
     * messenger to answer, then brings up the call screen flagged as answered. The notification is
     * left unchanged here.
     */
    private fun answerCall(callId: Long) {
        stopRinging()
        ActorSDKMessenger.messenger().answerCall(callId)
        val intent = Intent(this, CallActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(EXTRA_CALL_ID, callId)
        intent.putExtra(EXTRA_IS_ANSWERED, true)
        startActivity(intent)
    }

    /**
     * Runs from Decline or End. It only stops local ringing and asks the messenger to end the
     * call; the service itself is torn down only through callEnded.
     */
    private fun endCall(callId: Long) {
        stopRinging()
        ActorSDKMessenger.messenger().endCall(callId)
    }

    /**
     * Ringing is cancelled before the references are cleared, because a ringtone or vibration that
     * is still playing could not be stopped once its reference is null.
     */
    private fun killService() {
        stopRinging()
        ringtone = null
        vibrator = null
        isForegroundServiceRunning = false
        // Passing true also removes the shared notification from the status bar.
        stopForeground(true)
        stopSelf()
    }

    /**
     * The first call promotes the service to the foreground with this notification; later calls
     * reuse the same id through NotificationManager.notify to replace what is shown.
     */
    private fun showNotification(notification: Notification) {
        if (isForegroundServiceRunning) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.notify(FOREGROUND_SERVICE, notification)
        } else {
            startForeground(FOREGROUND_SERVICE, notification)
            isForegroundServiceRunning = true
        }
    }


    /**
     * The 1100 ms delay is posted on the main looper so it does not block onStartCommand.
     * Exceptions are only printed, so a failure leaves the call silent.
     */
    private fun ringing() {
        // Cancels any earlier pending start and any current sound, so a repeated STATE_INCOME_CALL
        // restarts the wait instead of queueing a second ringtone.
        stopRinging()
        // short delay before the ringtone starts
        ringHandler.postDelayed(startRinging, 1100)
    }

    /**
     * Also works when nothing was started: removeCallbacks on a runnable that is not queued does
     * nothing, and the null-safe calls are skipped.
     */
    private fun stopRinging() {
        ringHandler.removeCallbacks(startRinging)
        ringtone?.stop()
        vibrator?.cancel()
    }

    /**
     * Cancels any ongoing vibration, such as the ringing waveform, before the pulse. The -1 is
     * VibrationEffect.DEFAULT_AMPLITUDE, and before API 26 the plain millisecond overload is used.
     */
    private fun oneShotVibrate() {
        vibrator?.cancel()
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator?.vibrate(VibrationEffect.createOneShot(150L, -1))
        } else {
            vibrator?.vibrate(150L)
        }
    }

    private fun continuesWaveVibrate() {
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator?.cancel()
        // The pattern means wait 0 ms, vibrate 1000 ms, then pause 1000 ms; repeat index 0 loops
        // from the start, so it gives one second on and one second off until cancel is called.
        val pattern = longArrayOf(0, 1000, 1000)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator?.vibrate(VibrationEffect.createWaveform(pattern, 0))
        } else {
            vibrator?.vibrate(pattern, 0)
        }
    }

    /**
     * Builds the full-screen, heads-up incoming notification with Decline and Answer actions. It
     * returns null after stopping the service when the call is unknown or the channel setup
     * throws.
     */
    private fun getIncomingNotification(callId: Long): Notification? {
        val call = ActorSDKMessenger.messenger().getCall(callId)
        if (call == null) {
            killService()
            return null
        }

        val NotificationBuilder =
            NotificationCompat.Builder(this, INCOME_CHANNEL_ID)

        // When channel setup throws, the builder is discarded and the service stops without
        // posting anything.
        try {
            createIncomeChannel(NotificationBuilder)
        } catch (e: Exception) {
            stopSelf()
            return null
        }

        val intent = Intent(this, CallActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(EXTRA_CALL_ID, callId)

        // The request code is callId truncated to Int. FLAG_IMMUTABLE is only passed from API 23,
        // the level where it was introduced.
        val resultPendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(
                this,
                callId.toInt(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(
                this,
                callId.toInt(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        // The end and answer intents share their component and request code but differ in action,
        // and action is part of Intent equality, so they yield two distinct PendingIntents.
        // FLAG_UPDATE_CURRENT refreshes the call id extra of a matching PendingIntent that already
        // exists.
        val endCallIntent = Intent(this, CallService::class.java)
        endCallIntent.action = ACTION_END_CALL
        endCallIntent.putExtra(EXTRA_CALL_ID, callId)

        // From API 24 the label is wrapped in a span that colors it red; earlier versions show the
        // plain string.
        var declineButtonText: CharSequence = getString(R.string.notifications_decline_action)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            declineButtonText = SpannableString(declineButtonText)
            declineButtonText.setSpan(
                ForegroundColorSpan(
                    getColorCompat(
                        this,
                        R.color.material_red_primary
                    )
                ),
                0,
                declineButtonText.length,
                0
            )
        }

        val endPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getService(
                this,
                callId.toInt(),
                endCallIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getService(
                this,
                callId.toInt(),
                endCallIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        val answerCallIntent = Intent(this, CallService::class.java)
        answerCallIntent.action = ACTION_ANSWER_CALL
        answerCallIntent.putExtra(EXTRA_CALL_ID, callId)
        // The Answer label gets the same API 24 span treatment as Decline, colored green instead.
        var answerButtonText: CharSequence = getString(R.string.notifications_answer_action)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            answerButtonText = SpannableString(answerButtonText)
            answerButtonText.setSpan(
                ForegroundColorSpan(
                    getColorCompat(
                        this,
                        R.color.material_green_primary
                    )
                ),
                0,
                answerButtonText.length,
                0
            )
        }

        val answerPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getService(
                this,
                callId.toInt(),
                answerCallIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getService(
                this,
                callId.toInt(),
                answerCallIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        // A single 55 dp avatar bitmap is used for both custom layouts and for the large icon.
        val avatarBitmap = getAvatarBitmap(call.peer, this, Screen.dp(55f))

        // The expanded layout serves as both the big and the heads-up view. Its buttons are wired
        // to the same PendingIntents as the actions, while the small collapsed layout shows only
        // the name, title and photo.
        val expandedView = RemoteViews(packageName, R.layout.income_call_notification_layout_expand)
        expandedView.setTextViewText(R.id.name, getCallName(call.peer))
        expandedView.setTextViewText(
            R.id.title,
            getString(if (call.isVideoPreferred) R.string.call_video_incoming else R.string.call_voice_incoming)
        )
        expandedView.setTextViewText(
            R.id.answer_text,
            getString(R.string.notifications_answer_action)
        )
        expandedView.setTextViewText(
            R.id.decline_text,
            getString(R.string.notifications_decline_action)
        )
        expandedView.setImageViewBitmap(R.id.photo, avatarBitmap)
        expandedView.setOnClickPendingIntent(R.id.answer_btn, answerPendingIntent)
        expandedView.setOnClickPendingIntent(R.id.decline_btn, endPendingIntent)

        val smallView = RemoteViews(packageName, R.layout.call_notification_layout_small)
        smallView.setTextViewText(R.id.name, getCallName(call.peer))
        smallView.setTextViewText(
            R.id.title,
            getString(if (call.isVideoPreferred) R.string.call_video_incoming else R.string.call_voice_incoming)
        )
        smallView.setImageViewBitmap(R.id.photo, avatarBitmap)

        NotificationBuilder
            .setColor(ActorStyle.getPrimaryColor(this))
            .setVibrate(longArrayOf()) // actual vibration is done manually
            .setCategory(NotificationCompat.CATEGORY_CALL)


        // A Person is attached only for a private call whose user is a contact with at least one
        // phone; its URI uses the first number, so phones [a, b] give tel:a.
        if (call.peer.peerType == PeerType.PRIVATE) {
            val user = getUser(call.peer)
            if (user != null && user.isContact.get() && user.phones.get().isNotEmpty()) {

                val contact = Person.Builder()
                contact.setName(user.completeName.get())
                contact.setBot(user.isBot)
                contact.setKey(user.id.toString())
                contact.setUri("tel:" + user.phones.get()[0])
                NotificationBuilder.addPerson(contact.build())
            }
        }

        // One PendingIntent opens CallActivity both on tap and as the full-screen intent.
        NotificationBuilder
            .setContentTitle(getString(if (call.isVideoPreferred) R.string.call_video_incoming else R.string.call_voice_incoming))
            .setContentText(getCallName(call.peer))
            .setSmallIcon(R.drawable.ic_app_notify)
            .setContentIntent(resultPendingIntent)
            .setFullScreenIntent(resultPendingIntent, true)
            .addAction(R.drawable.ic_hangup_red, declineButtonText, endPendingIntent)
            .addAction(R.drawable.ic_phone_green, answerButtonText, answerPendingIntent)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setShowWhen(false)
            .setLargeIcon(avatarBitmap)
            .setCustomBigContentView(expandedView)
            .setCustomHeadsUpContentView(expandedView)
            .setCustomContentView(smallView)


        return NotificationBuilder.build()
    }

    /**
     * Builds the silent ongoing-call notification with one End action for outgoing and answered
     * calls. It handles an unknown call and a failed channel setup the same way as the incoming
     * builder.
     */
    private fun getReturnToCallNotification(callId: Long): Notification? {
        val call = ActorSDKMessenger.messenger().getCall(callId)
        if (call == null) {
            killService()
            return null
        }

        val NotificationBuilder =
            NotificationCompat.Builder(this, RETURN_CALL_CHANNEL_ID)
        try {
            createReturnToCallChannel(NotificationBuilder)
        } catch (e: Exception) {
            stopSelf()
            return null
        }

        val intent = Intent(this, CallActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(EXTRA_CALL_ID, callId)

        val resultPendingIntent: PendingIntent = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            PendingIntent.getActivity(
                this,
                callId.toInt(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(
                this,
                callId.toInt(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        val endCallIntent = Intent(this, CallService::class.java)
        endCallIntent.action = ACTION_END_CALL
        endCallIntent.putExtra(EXTRA_CALL_ID, callId)

        var endButtonText: CharSequence = getString(R.string.notifications_end_action)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            endButtonText = SpannableString(endButtonText)
            endButtonText.setSpan(
                ForegroundColorSpan(
                    getColorCompat(
                        this,
                        R.color.material_red_primary
                    )
                ),
                0,
                endButtonText.length,
                0
            )
        }

        val endPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getService(
                this,
                callId.toInt(),
                endCallIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getService(
                this,
                callId.toInt(),
                endCallIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        // From API 26 the notification is colorized with a white color resource; earlier versions
        // use the app's primary color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationBuilder
                .setColor(getColorCompat(this, org.wordpress.aztec.R.color.white))
                .setColorized(true)
        } else {
            NotificationBuilder.setColor(ActorStyle.getPrimaryColor(this))
        }

        val avatarBitmap = getAvatarBitmap(call.peer, this, Screen.dp(55f))
        // Unlike the incoming notification, this one sets the large icon only when an avatar
        // bitmap was actually produced.
        if (avatarBitmap != null) {
            NotificationBuilder.setLargeIcon(avatarBitmap)
        }

        // The title reads "outgoing" for calls started on this side; otherwise it shows video or
        // voice depending on isVideoPreferred.
        NotificationBuilder
            .setContentTitle(getString(if (call.isOutgoing) R.string.call_outgoing else if (call.isVideoPreferred) R.string.call_video_incoming else R.string.call_voice_incoming))
            .setContentText(getCallName(call.peer))
            .setSmallIcon(R.drawable.ic_app_notify)
            .setContentIntent(resultPendingIntent)
            .addAction(R.drawable.ic_hangup_red, endButtonText, endPendingIntent)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setSilent(true)
            .setShowWhen(false)
        return NotificationBuilder.build()
    }

    /**
     * Makes sure the incoming channel exists with high importance and no sound, vibration or
     * lights, then points the builder at it; below API 26 it does nothing.
     */
    private fun createIncomeChannel(builder: NotificationCompat.Builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // remove the legacy call channel
            if (notificationManager.getNotificationChannel("Balonet Call") != null) {
                notificationManager.deleteNotificationChannel("Balonet Call")
            }


            // An app cannot change a channel's vibration or importance after creating it. So an
            // existing channel that vibrates or sits below IMPORTANCE_HIGH is deleted and created
            // again with the required settings.
            var notificationChannel = notificationManager.getNotificationChannel(INCOME_CHANNEL_ID)
            var createChannel = false
            if (notificationChannel == null) {
                createChannel = true
            } else {
                val hasVibration = notificationChannel.vibrationPattern != null
                        || notificationChannel.shouldVibrate()

                val currentImportanceSufficient = notificationChannel.importance >= NotificationManager.IMPORTANCE_HIGH

                if (hasVibration ||
                    !currentImportanceSufficient
                ) {
                    notificationManager.deleteNotificationChannel(INCOME_CHANNEL_ID)
                    createChannel = true
                }
            }

            if (createChannel) {
                val importance = NotificationManager.IMPORTANCE_HIGH
                val name = getString(R.string.notification_name_call)
                notificationChannel = NotificationChannel(
                    INCOME_CHANNEL_ID,
                    name,
                    importance
                )
                // The channel's sound and vibration are off because startRinging plays the
                // ringtone and the vibration itself.
                notificationChannel.setSound(null, null)
                notificationChannel.enableVibration(false)
                notificationChannel.enableLights(false)
                notificationManager.createNotificationChannel(notificationChannel)
            }
            builder.setChannelId(INCOME_CHANNEL_ID)
        }
    }

    /**
     * Creates the default-importance return-to-call channel on every build. For an existing id,
     * the system keeps the channel's earlier behaviour settings, so repeat calls mostly refresh
     * its name and description.
     */
    private fun createReturnToCallChannel(builder: NotificationCompat.Builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val name = getString(R.string.notification_name_return_call)
            val description = getString(R.string.notification_desc_call)
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val notificationChannel = NotificationChannel(
                RETURN_CALL_CHANNEL_ID,
                name,
                importance
            )
            notificationChannel.enableVibration(false)
            notificationChannel.enableLights(false)
            notificationChannel.description = description

            notificationManager.createNotificationChannel(notificationChannel)

            builder.setChannelId(RETURN_CALL_CHANNEL_ID)
        }
    }

    /**
     * Returns the user's full name for a private peer and the group name for a group; an unknown
     * user or group, or any other peer type, yields an empty string.
     */
    private fun getCallName(peer: Peer): String {
        if (peer.peerType == PeerType.PRIVATE) {
            val user = getUser(peer) ?: return ""
            return user.completeName.get()
        } else if (peer.peerType == PeerType.GROUP) {
            val group = ActorSDKMessenger.groups().getOrNull(peer.peerId.toLong()) ?: return ""
            return group.name.get()
        }
        return ""
    }

    /**
     * Looks the user up by peer id and returns null when the users module has no entry for it.
     */
    private fun getUser(peer: Peer): UserVM? {
        return ActorSDKMessenger.users().getOrNull(peer.peerId.toLong())
    }
}
