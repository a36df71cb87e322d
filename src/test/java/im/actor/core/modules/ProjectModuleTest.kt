/*
 * Checks that project task-list records carried as group messages end up in ProjectStorage. One
 * test signs in against a StubServer, and a second user sends, edits and deletes a record over
 * RPC. The other test feeds the conductor directly with records for a PROJECT group and an
 * ordinary GROUP. Before each test, setup points the endpoint setting at the stub's port, creates
 * the SDK actor and registers groups 7 and 8. Storage writes land asynchronously, so every check
 * reads through a polling helper rather than once.
 */
package im.actor.core.modules

import im.actor.core.Awaits
import im.actor.core.Configuration
import im.actor.core.OtherUser
import im.actor.core.api.ApiOutPeer
import im.actor.core.api.ApiPeerType
import im.actor.core.api.rpc.RequestDeleteMessage
import im.actor.core.api.rpc.RequestSendMessage
import im.actor.core.api.rpc.RequestUpdateMessage
import im.actor.core.api.ApiGroup
import im.actor.core.api.ApiGroupType
import im.actor.core.entity.Message
import im.actor.core.entity.MessageState
import im.actor.core.entity.Peer
import im.actor.core.entity.content.AbsContent
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.project.entity.TaskList
import im.actor.core.modules.project.storage.ProjectStorage
import im.actor.core.modules.project.storage.TaskListModel
import im.actor.core.modules.project.util.JsonProcessor
import im.actor.runtime.Zip
import im.actor.sdk.ActorSDK
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

/**
 * A project record is a JSON message in its group: what another member sends, edits and deletes
 * there must follow in this member's ProjectStorage.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectModuleTest {

    private lateinit var server: StubServer
    private lateinit var context: ModuleContext

    @Before
    fun start() {
        server = StubServer(0)
        // The property is set before createActor, so the endpoint is already in place when the
        // messenger used by the tests is built.
        System.setProperty(Configuration.ENDPOINT_SETTING, "tcp://127.0.0.1:" + server.port)
        ActorSDK.sharedActor().createActor(RuntimeEnvironment.getApplication())
        context = ActorSDK.sharedActor().messenger.moduleContext
        // The groups as the server describes them to a member.
        context.groupsModule.onGroups(listOf(group(7, ApiGroupType.PROJECT), group(8, ApiGroupType.GROUP)))
    }

    @After
    fun stop() {
        System.clearProperty(Configuration.ENDPOINT_SETTING)
        // Clearing the property keeps this server's endpoint from reaching later tests that run in
        // the same JVM.
        server.close()
    }

    /**
     * Only the id, the title derived from it and the type vary, so groups 7 and 8 differ in
     * nothing but type.
     */
    private fun group(id: Int, type: ApiGroupType) = ApiGroup(id, 1L, "group $id", null, 2, true, type, null, null,
        null, 2, null, null, false, false, false, false, true, false, true, true, false, true, true)

    /**
     * A list record that user 2 sent into the group, as it arrives.
     */
    private fun record(rid: Long, title: String) = Message(rid, rid, rid, 2, MessageState.SENT, null, null,
        AbsContent.fromMessage(Zip.createApiJsonMessage(JsonProcessor.toJson(TaskList(title, 10L)))),
        null, null, 0, null, null, null, null, null, false, false)

    /**
     * Blocks on the suspend DAO call; null means there is no row for that peer id and random id.
     */
    private fun stored(peerId: Int, rid: Long): TaskListModel? =
        runBlocking { ProjectStorage.getDatabase().taskListDao().get(peerId, rid) }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s). It returns the last value read even if until
     * never held, so the caller's assertion is what reports a timeout.
     */
    private fun awaitStored(peerId: Int, rid: Long, until: (TaskListModel?) -> Boolean): TaskListModel? {
        var model = stored(peerId, rid)
        for (i in 0 until 100) {
            if (until(model)) break
            Thread.sleep(50)
            model = stored(peerId, rid)
        }
        return model
    }

    @Test
    fun aRecordThatAnotherMemberSendsIsStoredReplacedAndRemoved() {
        val bob = OtherUser(server, "bob")
        val messenger = ActorSDK.sharedActor().messenger
        // Alice signs in with the code that the stub server recorded for her username, then
        // creates a PROJECT group with bob as its member.
        Awaits.await(messenger.requestStartUsernameAuth("alice"))
        Awaits.await(messenger.validateCode(server.getSentCode("alice")))
        val gid = Awaits.await(messenger.createGroup("Launch", null, intArrayOf(bob.uid), ApiGroupType.PROJECT, null, null, null))
        val project = ApiOutPeer(ApiPeerType.GROUP, gid, 0)
        // Builds the same JSON content that record() wraps, so bob sends exactly what the module
        // parses.
        val list = { title: String -> Zip.createApiJsonMessage(JsonProcessor.toJson(TaskList(title, 10L))) }

        Awaits.await(bob.api.request(RequestSendMessage(project, 11L, list("Backlog"), null, null)))
        val added = awaitStored(gid, 11L) { it != null }
        assertEquals("Backlog", added?.title)
        assertEquals(false, added?.isPending)

        Awaits.await(bob.api.request(RequestUpdateMessage(project, 11L, list("Doing"))))
        // Waiting for non-null would return at once, because the row already exists with the old
        // title; the wait is on the new title instead.
        assertEquals("Doing", awaitStored(gid, 11L) { it?.title == "Doing" }?.title)

        Awaits.await(bob.api.request(RequestDeleteMessage(project, listOf(11L))))
        // awaitStored returns null only once the deletion has been applied; after about 5 s with
        // the row still present, assertNull fails.
        assertNull(awaitStored(gid, 11L) { it == null })
    }

    @Test
    fun recordsOfOtherGroupsStayOut() {
        val conductor = context.conductor
        // Record 12 goes to group 8, whose type is GROUP, and record 13 goes to the PROJECT group
        // 7.
        conductor.process(Peer.group(8), ProcessorModule.MessagesChanged(listOf(record(12L, "Elsewhere")), ProcessorModule.ChangeType.ADD))
        conductor.process(Peer.group(7), ProcessorModule.MessagesChanged(listOf(record(13L, "Here")), ProcessorModule.ChangeType.ADD))
        // The conductor hands changes on in order: once the second is stored, the first was seen.
        assertEquals("Here", awaitStored(7, 13L) { it != null }?.title)
        // A single read suffices here; polling for absence would succeed at once and prove
        // nothing.
        assertNull(stored(8, 12L))
    }
}
