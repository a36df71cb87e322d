/*
 * Checks that a subject added to a FORUM group is stored in the local forum database and that
 * setting its question and answer ids through updateItem reaches the stored row. Before each test
 * a StubServer is started, and the messenger's endpoint property points at the port the server
 * reports. The test then signs in, creates the group, adds the subject and reads rows straight
 * from ForumStorage by the group's id. The endpoint property is cleared again after the test.
 */
package im.actor.core.modules.forum

import im.actor.core.Awaits.await
import im.actor.core.Configuration
import im.actor.core.api.ApiGroupType
import im.actor.core.entity.Peer
import im.actor.core.modules.forum.entity.Subject
import im.actor.core.modules.forum.storage.ForumStorage
import im.actor.core.modules.forum.storage.ItemModel
import im.actor.sdk.util.ActorSDKMessenger
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/**
 * A forum's subjects through the messenger that the app builds, signed in to the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class ForumModuleTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        // Port 0 is passed and the port actually used is read back from server.port to build the
        // endpoint URL.
        server = StubServer(0)
        System.setProperty(Configuration.ENDPOINT_SETTING, "tcp://127.0.0.1:" + server.port)
    }

    @After
    fun stop() {
        // The property is cleared before the server closes, so nothing later in the process is
        // pointed at this server's port.
        System.clearProperty(Configuration.ENDPOINT_SETTING)
        server.close()
    }

    /**
     * Reads the forum's rows for the group id from the local database, blocking the caller on the
     * suspending DAO call.
     */
    private fun stored(peer: Peer): List<ItemModel> = runBlocking { ForumStorage.getDatabase().itemDao().getItems(peer.peerId) }

    @Test
    fun aSubjectsQuestionIsMarkedAnswered() {
        val messenger = ActorSDKMessenger.messenger()
        await(messenger.requestStartUsernameAuth("erin"))
        await(messenger.validateCode(server.getSentCode("erin")))
        val forum = Peer.group(await(messenger.createGroup("Help", null, IntArray(0), ApiGroupType.FORUM, null, null, null)))
        messenger.forumModule.addItem(forum, Subject("Opening hours", "When are you open?"))
        // addItem is not awaited, so the test waits until exactly one row is stored before reading
        // it.
        await { stored(forum).size == 1 }
        val subject = stored(forum)[0]
        assertEquals(Subject.DATA_TYPE, subject.type)

        // The row read from the database is changed in place and passed to updateItem; the checks
        // then read a fresh copy from storage.
        subject.questionId = 31L
        subject.answerId = 32L
        await(messenger.forumModule.updateItem(forum, subject))
        // The test waits on answerId and then checks questionId, so both fields must arrive in the
        // same update.
        await { stored(forum)[0].answerId == 32L }
        assertEquals(31L, stored(forum)[0].questionId)
    }
}
