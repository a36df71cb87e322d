package im.actor.core.modules

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import im.actor.core.AndroidMessenger
import im.actor.core.Awaits.await
import im.actor.core.Awaits.off
import im.actor.core.Configuration
import im.actor.core.api.ApiGroupType
import im.actor.core.api.ApiMessage
import im.actor.core.api.ApiOutPeer
import im.actor.core.api.ApiPeerType
import im.actor.core.api.rpc.RequestCreateGroup
import im.actor.core.api.rpc.RequestSendMessage
import im.actor.core.api.rpc.RequestStartUsernameAuth
import im.actor.core.api.rpc.RequestValidateCode
import im.actor.core.entity.Peer
import im.actor.core.modules.api.AuthKeyStorage
import im.actor.core.modules.chats.storage.ChatStorage
import im.actor.core.network.ActorApi
import im.actor.core.utils.loadhistory.storage.LoadHistoryStorage
import im.actor.runtime.mvvm.ValueModel
import im.actor.sdk.controllers.Intents
import im.actor.sdk.util.ActorSDKMessenger
import link.zamin.balonet.StartRunner
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/**
 * A group of a sub-system as its admin (the program's user, alice) and a member (bob, a second
 * client of the server) use it: the group opens from its chat as the chat list opens it, the
 * screens come from it and from the group's shortcuts.
 */
abstract class GroupScreensTest(private val type: ApiGroupType) {

    protected lateinit var server: StubServer
    protected lateinit var messenger: AndroidMessenger
    protected lateinit var bob: ActorApi
    protected var bobUid = 0
    protected lateinit var peer: Peer

    @Before
    fun start() {
        server = StubServer(0)
        System.setProperty(Configuration.ENDPOINT_SETTING, "tcp://127.0.0.1:" + server.port)
        bob = ActorApi(arrayOf("tcp://127.0.0.1:" + server.port), object : AuthKeyStorage(null) {
            override fun getAuthKey() = 7L
        }, ValueModel(true), object : ActorApi.Listener {
            override fun onConnected() {}
            override fun onPush(payload: ByteArray?) {}
        })
        bob.start()
        val hash = await(bob.request(RequestStartUsernameAuth("bob", 0))).transactionHash
        bobUid = await(bob.request(RequestValidateCode(hash, server.getSentCode("bob")))).user.id
        messenger = ActorSDKMessenger.messenger()
        await(messenger.requestStartUsernameAuth("alice"))
        await(messenger.validateCode(server.getSentCode("alice")))
        // The process keeps the history actor of each group by its id: each test takes an id of its
        // own, above those that the other tests use (the stand-in server numbers every group it makes
        // in the process; bob stays under its limit of groups of one type).
        repeat(20 + tests++ % 30) { await(bob.request(RequestCreateGroup(it.toLong(), "", emptyList(), ApiGroupType.GROUP, null, null, null))) }
        peer = Peer.group(await(messenger.createGroup("Group", null, intArrayOf(bobUid), type, null, null, null)))
    }

    @After
    fun stop() {
        off {
            clearStorage()
            ChatStorage.getDatabase().clearAllTables()
            LoadHistoryStorage.getDatabase().clearAllTables()
        }
        System.clearProperty(Configuration.ENDPOINT_SETTING)
        server.close()
        StartRunner.forgetFileProviderFolders()
    }

    /**
     * The databases outlive the test's messenger: the module's are emptied after each test.
     */
    protected abstract fun clearStorage()

    protected fun bobSends(rid: Long, message: ApiMessage) {
        await(bob.request(RequestSendMessage(ApiOutPeer(ApiPeerType.GROUP, peer.peerId, 0), rid, message, null, null)))
    }

    protected fun <T : Activity> open(intent: Intent): ActivityController<T> {
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()
        StartRunner.idle()
        return controller
    }

    /**
     * The group's home, as a tap on its chat opens it, once the view with the id shows.
     */
    protected fun home(shownId: Int): ActivityController<Activity> {
        val home = open<Activity>(Intents.openDialog(peer, false, RuntimeEnvironment.getApplication()))
        StartRunner.await { home.get().findViewById<View>(shownId)?.isShown == true }
        return home
    }

    protected fun next(from: Activity): Activity = StartRunner.next(from)

    protected fun menu(activity: Activity, id: Int) {
        shadowOf(activity).clickMenuItem(id)
        StartRunner.idle()
    }

    protected fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    protected fun confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StartRunner.idle()
    }

    protected fun <T : View> Activity.view(id: Int): T = findViewById(id)

    companion object {
        private var tests = 0
    }
}
