/*
 * Drives the push service directly with hand-built remote messages and checks what the shadowed
 * notification manager then holds. Each conversation's notification is looked up by the peer's id,
 * and the chat pushes carry a JSON payload under the "message" key. Each test signs in its other
 * users first and alice last, then pushes messages whose author is one of those others. Later
 * pushes and notification actions are checked against earlier ones, through the lines left in a
 * notification, its removal, or what a second client receives. The last two tests cover the root's
 * permission request and a push for a group that arrives before the group does.
 */
package link.zamin.balonet

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.app.RemoteInput
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.core.app.NotificationCompat
import androidx.core.os.bundleOf
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import im.actor.core.OtherUser
import im.actor.core.api.ApiTextMessage
import im.actor.core.api.updates.UpdateMessage
import im.actor.core.api.updates.UpdateMessageRead
import im.actor.core.api.ApiGroupOutPeer
import im.actor.core.api.ApiGroupType
import im.actor.core.api.ApiMemberAction
import im.actor.core.api.ApiUserOutPeer
import im.actor.core.api.rpc.RequestCreateGroup
import im.actor.core.api.rpc.RequestEditMember
import im.actor.core.entity.GroupType
import im.actor.core.entity.Peer
import im.actor.sdk.R
import im.actor.sdk.controllers.root.RootActivity
import link.zamin.balonet.StartRunner.await
import link.zamin.balonet.StartRunner.texts
import link.zamin.balonet.push.PushService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Notifications: a message that the platform's push announces while the app is in the background
 * shows as the conversation's notification (an edit takes the place of its line, a deletion takes
 * it away, a muted chat shows none), whose actions mark the chat read and reply, taking the read
 * lines away; the grant to post them, which the root asks for once.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest : SignedInStart() {

    /**
     * Both getters are evaluated on every access, so `shown` always wraps the application's
     * current notification manager.
     */
    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val shown get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    /**
     * The platform's push service, with the app in the background.
     */
    private fun push(): PushService {
        // The platform starts the manifest's providers: the process lifecycle tells the background.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "im.actor.sdk.androidx-startup")
        // Robolectric creates the service and runs its onCreate. The tests then call
        // onMessageReceived on it the way the platform would hand over a push.
        return Robolectric.setupService(PushService::class.java)
    }

    /**
     * Only the type, author, message id and text vary. The date is always 1, which the read test
     * later expects back as the read date. canReply is true so that the notification offers a
     * reply action. trimMargin strips each line up to its `|`, leaving newlines between fields,
     * which JSON accepts as whitespace.
     */
    private fun message(type: String, authorId: Int, messageId: Long, text: String) = RemoteMessage.Builder("push")
        .addData("message", """{"type":"$type","date":1,"text":"$text","author":"Bob","contentType":1,"avatar":"",
            |"topic":"","topicAvatar":"","authorId":$authorId,"topicId":0,"topicType":0,"messageId":$messageId,
            |"mentions":[],"canReply":true}""".trimMargin()).build()

    /**
     * The lines of the conversation's notification.
     */
    private fun lines(peerId: Int) = shown.getNotification(peerId)
        ?.let { NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(it)!!.messages.map { m -> m.text.toString() } }

    @Test
    fun aPushedMessageIsShownUntilItsDeletionIsPushed() {
        // signIn returns the user's id. That id serves both as the pushed authorId and as the id
        // of bob's notification.
        val bob = signIn("bob")
        signIn("alice")
        val push = push()
        push.onMessageReceived(message("NewMessage", bob, 7, "hello"))
        await { shown.getNotification(bob) != null }

        push.onMessageReceived(RemoteMessage.Builder("push").addData("message",
            """{"type":"DeleteMessage","peerId":${Peer.user(bob).uniqueId},"messageIds":[7]}""").build())
        await { shown.getNotification(bob) == null }
    }

    @Test
    fun anEditedMessagesPushTakesThePlaceOfItsLine() {
        val bob = signIn("bob")
        signIn("alice")
        val push = push()
        push.onMessageReceived(message("NewMessage", bob, 7, "hello"))
        // Both pushes carry message id 7, so the update replaces the line rather than adding a
        // second one. The result is exactly one line, holding the new text.
        push.onMessageReceived(message("UpdateMessage", bob, 7, "hello again"))
        await { lines(bob) == listOf("hello again") }
    }

    @Test
    fun aChatMutedRaisesNoNotification() {
        val bob = signIn("bob")
        val carol = signIn("carol")
        signIn("alice")
        // as the chat list's Mute does
        messenger.changeNotificationsEnabled(Peer.user(bob), false)
        val push = push()
        push.onMessageReceived(message("NewMessage", bob, 7, "hello"))
        push.onMessageReceived(message("NewMessage", carol, 8, "hi"))
        // A notification that never appears can't be awaited, so carol's notification is the point
        // after which bob's absence is checked.
        await { shown.getNotification(carol) != null }
        assertNull(shown.getNotification(bob))
    }

    @Test
    fun aNotificationsMarkAsReadAndReplyReachTheSenderAndTakeItsLinesAway() {
        // Bob is a separate client on the stub server, so the test can read the updates alice's
        // actions send him.
        val bob = OtherUser(server, "bob")
        signIn("alice")
        val push = push()
        push.onMessageReceived(message("NewMessage", bob.uid, 7, "lunch?"))
        await { shown.getNotification(bob.uid) != null }
        // Of the notification's actions, only mark-as-read has no remote inputs; the reply action
        // is the one that has them.
        shown.getNotification(bob.uid).actions.single { it.remoteInputs == null }.actionIntent.send()
        // The read date equals the pushed date of 1, so the read covers the message that the
        // notification showed.
        assertEquals(1L, bob.update(UpdateMessageRead::class.java) { true }.date)
        await { shown.getNotification(bob.uid) == null }

        // the next push shows its own line only
        push.onMessageReceived(message("NewMessage", bob.uid, 8, "at noon?"))
        await { lines(bob.uid) == listOf("at noon?") }
        val reply = shown.getNotification(bob.uid).actions.single { it.remoteInputs != null }
        val typed = Intent()
        // The typed text goes under the reply input's result key, as the system's inline reply
        // would place it in the fill-in intent.
        RemoteInput.addResultsToIntent(reply.remoteInputs, typed, bundleOf(reply.remoteInputs[0].resultKey to "on my way"))
        reply.actionIntent.send(context, 0, typed)
        // The update whose sender isn't bob is alice's reply as bob receives it.
        val sent = bob.update(UpdateMessage::class.java) { it.senderUid != bob.uid }
        assertEquals("on my way", (sent.message as ApiTextMessage).text)
        await { shown.getNotification(bob.uid) == null }
    }

    @Test
    fun theRootAsksOnceToPostNotificationsAndALinksPushIsThenShown() {
        signIn("alice")
        lateinit var disclosure: Activity
        // `root` hands over the activity it shows, which here is the notification permission
        // disclosure rather than the chat list.
        root { disclosure = it }
        assertTrue(texts(disclosure).contains(disclosure.getString(R.string.permission_disclosure_notifications)))
        disclosure.findViewById<View>(R.id.permissionDisclosureContinueBT).performClick()
        val asked = shadowOf(disclosure).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        // the user allows it in the system's dialog
        shadowOf(disclosure.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The grant and the callback are both supplied by hand: the shadow application's grant
        // makes the check pass, and the result call plays the system dialog's answer.
        disclosure.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(disclosure.isFinishing)

        // A push with the open-link key and no "message" payload is shown under the number given
        // in its "id" field, here 5.
        Robolectric.setupService(PushService::class.java).onMessageReceived(RemoteMessage.Builder("push")
            .addData(RootActivity.OPEN_LINK_NOTIFICATION_KEY, "https://example.com/news")
            .addData("title", "News").addData("body", "Read it").addData("id", "5").build())
        assertNotNull(shown.getNotification(5))
    }

    @Test
    fun aPushForAGroupNotKnownYetIsShownOnceTheGroupComes() {
        val alice = signIn("alice")
        val bob = OtherUser(server, "bob")
        // Bob creates the group without alice, so alice's client doesn't know it when the push
        // arrives.
        val plans = bob.request(RequestCreateGroup(1, "Plans", listOf(), ApiGroupType.GROUP, null, null, null)).group
        Robolectric.setupContentProvider(InitializationProvider::class.java, "im.actor.sdk.androidx-startup")
        Robolectric.setupService(PushService::class.java).onMessageReceived(RemoteMessage.Builder("push").addData("message",
            """{"type":"NewMessage","date":1,"text":"hello","author":"bob","contentType":1,"avatar":"","topic":"Plans",
            |"topicAvatar":"","authorId":${bob.uid},"topicId":${plans.id},"topicType":${GroupType.GROUP.value},
            |"messageId":7,"mentions":[],"canReply":true}""".trimMargin()).build())
        // The push is fully handled before alice is invited. Without this, the push could arrive
        // after the group, and the test would no longer cover an unknown group.
        StartRunner.idle()
        // Inviting alice brings the group to her client. Only then can the pending notification be
        // shown under the group's id.
        bob.request(RequestEditMember(ApiGroupOutPeer(plans.id, plans.accessHash), ApiUserOutPeer(alice, 0), ApiMemberAction.INVITE))
        // A local copy of the class's `shown`, fetched the same way.
        val shown = shadowOf(ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java))
        await { shown.getNotification(plans.id) != null }
    }
}
