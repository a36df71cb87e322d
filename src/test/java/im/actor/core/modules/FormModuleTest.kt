/*
 * Drives the form module through the conductor as incoming messages would: a form entry and a
 * category JSON message are added to group 5 in one change, and then the category's message is
 * deleted. FormStorage's database is read afterwards for the entry and category rows that result.
 * Before each test, a StubServer is started, the SDK's endpoint property is pointed at its port,
 * the actor SDK is created and group 5 is registered with type FORM. After each test, the property
 * is cleared and the server is closed. Storage is written off the test thread, so reads go through
 * await, which polls until a condition holds.
 */
package im.actor.core.modules

import im.actor.core.Configuration
import im.actor.core.api.ApiGroup
import im.actor.core.api.ApiGroupType
import im.actor.core.entity.Message
import im.actor.core.entity.MessageState
import im.actor.core.entity.Peer
import im.actor.core.entity.content.AbsContent
import im.actor.core.entity.content.system.FormContent
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.form.entity.Category
import im.actor.core.modules.form.storage.FormStorage
import im.actor.core.modules.form.util.JsonProcessor
import im.actor.runtime.Zip
import im.actor.sdk.ActorSDK
import kotlinx.coroutines.runBlocking
import im.actor.runtime.json.JSONArray
import im.actor.runtime.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

/**
 * A form's entries and categories are messages in its group: what the conductor hands the form
 * module must end up in FormStorage, and leave it with the message.
 */
@RunWith(RobolectricTestRunner::class)
class FormModuleTest {

    private lateinit var server: StubServer
    private lateinit var context: ModuleContext

    @Before
    fun start() {
        server = StubServer(0)
        // The endpoint property is set before the SDK is created so that the SDK points at the
        // stub server's port; stop clears it again.
        System.setProperty(Configuration.ENDPOINT_SETTING, "tcp://127.0.0.1:" + server.port)
        ActorSDK.sharedActor().createActor(RuntimeEnvironment.getApplication())
        context = ActorSDK.sharedActor().messenger.moduleContext
        // Registers group 5 with type FORM; the test's messages go to this group.
        context.groupsModule.onGroups(listOf(ApiGroup(5, 1L, "form", null, 2, true, ApiGroupType.FORM, null, null,
            null, 2, null, null, false, false, false, false, true, false, true, true, false, true, true)))
    }

    @After
    fun stop() {
        System.clearProperty(Configuration.ENDPOINT_SETTING)
        server.close()
    }

    /**
     * The rid fills the first three arguments and 2 fills the fourth, which the test later reads
     * back as the entry's senderId.
     */
    private fun message(rid: Long, content: AbsContent) = Message(rid, rid, rid, 2, MessageState.SENT, null, null,
        content, null, null, 0, null, null, null, null, null, false, false)

    /**
     * Reads once and then up to 100 more times, 50 ms apart (about five seconds), until the
     * condition holds. It returns the last value either way, so a timeout surfaces as the caller's
     * assertion failing on that value, not as an exception.
     */
    private fun <T> await(read: suspend () -> T, until: (T) -> Boolean): T {
        var value = runBlocking { read() }
        for (i in 0 until 100) {
            if (until(value)) break
            Thread.sleep(50)
            value = runBlocking { read() }
        }
        return value
    }

    @Test
    fun entriesAndCategoriesFollowTheirMessages() {
        val form = Peer.group(5)
        val fields = JSONArray().put(JSONObject().put("tag", "name").put("value", "Ann"))
        // The category is a JSON message made from a Category that JsonProcessor converts; rid 21
        // carries the form entry and rid 22 the category, both in one ADD change.
        val category = message(22L, AbsContent.fromMessage(Zip.createApiJsonMessage(JsonProcessor.toJson(Category("Urgent")))))
        context.conductor.process(form, ProcessorModule.MessagesChanged(listOf(message(21L, FormContent.create(fields)), category),
            ProcessorModule.ChangeType.ADD))

        // The entry is read by group id 5 and rid 21, and its data holds the typed value as a
        // quoted JSON string.
        val entry = await({ FormStorage.getDatabase().entryDao().get(5, 21L) }) { it != null }
        assertEquals(2, entry?.senderId)
        assertTrue(entry!!.data!!.contains("\"Ann\""))
        assertEquals("Urgent", await({ FormStorage.getDatabase().categoryDao().getCategory(22L) }) { it != null }?.title)

        // Only the category's message is deleted; await waits for the opposite condition, the row
        // being gone.
        context.conductor.process(form, ProcessorModule.MessagesDeleted(listOf(category)))
        assertNull(await({ FormStorage.getDatabase().categoryDao().getCategory(22L) }) { it == null })
        // A lookup under group 8 with the same rid finds nothing, so the stored entry is tied to
        // its group and not to the rid alone.
        assertNull(runBlocking { FormStorage.getDatabase().entryDao().get(8, 21L) })
    }
}
