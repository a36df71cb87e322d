package link.zamin.balonet

import android.app.NotificationManager
import android.content.Context
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import im.actor.core.OtherUser
import im.actor.core.api.ApiGroupOutPeer
import im.actor.core.api.ApiGroupType
import im.actor.core.api.ApiMemberAction
import im.actor.core.api.ApiUserOutPeer
import im.actor.core.api.rpc.RequestCreateGroup
import im.actor.core.api.rpc.RequestEditMember
import im.actor.core.entity.GroupType
import im.actor.core.entity.Peer
import link.zamin.balonet.StartRunner.await
import link.zamin.balonet.push.PushService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A message that the platform's push announces while the app is in the background shows as the
 * conversation's notification, and the push of its deletion takes it away.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest : SignedInStart() {

    @Test
    fun aPushedMessageIsShownUntilItsDeletionIsPushed() {
        val bob = signIn("bob")
        signIn("alice")
        // The platform starts the manifest's providers: the process lifecycle tells the background.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "im.actor.sdk.androidx-startup")
        val push = Robolectric.setupService(PushService::class.java)
        push.onMessageReceived(RemoteMessage.Builder("push").addData("message", """{"type":"NewMessage","date":1,
            |"text":"hello","author":"Bob","contentType":1,"avatar":"","topic":"","topicAvatar":"","authorId":$bob,
            |"topicId":0,"topicType":0,"messageId":7,"mentions":[],"canReply":true}""".trimMargin()).build())
        val context = ApplicationProvider.getApplicationContext<Context>()
        val shown = shadowOf(context.getSystemService(NotificationManager::class.java))
        await { shown.getNotification(bob) != null }

        push.onMessageReceived(RemoteMessage.Builder("push").addData("message",
            """{"type":"DeleteMessage","peerId":${Peer.user(bob).uniqueId},"messageIds":[7]}""").build())
        await { shown.getNotification(bob) == null }
    }

    @Test
    fun aPushForAGroupNotKnownYetIsShownOnceTheGroupComes() {
        val alice = signIn("alice")
        val bob = OtherUser(server, "bob")
        val plans = bob.request(RequestCreateGroup(1, "Plans", listOf(), ApiGroupType.GROUP, null, null, null)).group
        Robolectric.setupContentProvider(InitializationProvider::class.java, "im.actor.sdk.androidx-startup")
        Robolectric.setupService(PushService::class.java).onMessageReceived(RemoteMessage.Builder("push").addData("message",
            """{"type":"NewMessage","date":1,"text":"hello","author":"bob","contentType":1,"avatar":"","topic":"Plans",
            |"topicAvatar":"","authorId":${bob.uid},"topicId":${plans.id},"topicType":${GroupType.GROUP.value},
            |"messageId":7,"mentions":[],"canReply":true}""".trimMargin()).build())
        StartRunner.idle()
        bob.request(RequestEditMember(ApiGroupOutPeer(plans.id, plans.accessHash), ApiUserOutPeer(alice, 0), ApiMemberAction.INVITE))
        val shown = shadowOf(ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java))
        await { shown.getNotification(plans.id) != null }
    }
}
