package link.zamin.balonet

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import im.actor.core.Awaits
import im.actor.core.api.ApiGroupType
import im.actor.core.api.ApiStringValue
import im.actor.core.entity.Peer
import im.actor.core.modules.showcase.controller.settings.ShowcasePickRolesFragment
import im.actor.core.modules.showcase.entity.Row
import im.actor.core.modules.showcase.entity.RowItem
import im.actor.core.modules.showcase.entity.Showcase
import im.actor.core.modules.showcase.storage.ShowcaseModel
import im.actor.core.modules.showcase.storage.ShowcaseStorage
import im.actor.sdk.R
import link.zamin.balonet.StartRunner.await
import link.zamin.balonet.StartRunner.find
import link.zamin.balonet.StartRunner.next
import link.zamin.balonet.StartRunner.texts
import com.woxthebox.draglistview.DragListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ss.com.bannerslider.Slider
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The showcase from the program's start: what its admin puts in the showcase group, a member sees
 * on the showcase tab, and its items open their chat or page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class ShowcaseTest : SignedInStart() {

    @Test
    fun aMemberSeesTheAdminsItemsAndOpensThem() {
        val bob = signIn("bob")
        val alice = signIn("alice")
        val showcase = messenger.showcaseModule
        val store = Peer.group(Awaits.await(messenger.createGroup("Store", null, intArrayOf(bob), ApiGroupType.SHOWCASE, null, null, null)))
        showcase.addShowcase(store, Showcase(null, null), 11L)
        showcase.addRow(store, Row(11L, "ROW_TYPE_LIST", "People", null, null, true), 12L, false)
        showcase.addRowItem(store, RowItem(12L, null, null, null, null, Peer.user(alice).uniqueId, null, null, null, null, null, arrayListOf(), null), 13L)
        showcase.addRow(store, Row(11L, "ROW_TYPE_BANNER", "Offers", null, "ONE", true), 14L, false)
        showcase.addRowItem(store, RowItem(14L, null, null, null, null, null, "https://example.com/offer", null, null, null, null, arrayListOf(), null), 15L)
        onServer(store, 11L, 12L, 13L, 14L, 15L)

        val root = showcaseAs("bob")
        await { texts(root).containsAll(listOf("People", "Offers", "alice")) }

        root.findViewById<View>(R.id.showcaseBannerFL).performClick()
        val page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("https://example.com/offer", page.dataString)

        root.findViewById<View>(R.id.showcaseCategoryItemAvatar).let { it.parent as View }.performClick()
        val chat = next(root)
        await { texts(chat).contains("alice") }
    }

    @Test
    fun slidesWithoutAShowcaseShowInTheBannerSliderAndOpenTheirPage() {
        val bob = signIn("bob")
        signIn("alice")
        val store = Peer.group(Awaits.await(messenger.createGroup("Store", null, intArrayOf(bob), ApiGroupType.SHOWCASE, null, null, null)))
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "offer.png")
        ImageIO.write(BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", photo)
        messenger.sendDocument(store, photo.path, 21L, null, null, null, null)
        await { messenger.moduleContext.messagesModule.getConversationEngine(store).getValue(21L) != null }
        messenger.showcaseModule.addRowItem(store, RowItem(1L, 21L, null, null, null, null, "https://example.com/offer", null, null, null, null, arrayListOf(), null), 22L)
        onServer(store, 22L)

        val root = showcaseAs("bob")
        await { root.findViewById<Slider>(R.id.showcaseSlider) != null }
        val pages = (root.findViewById<Slider>(R.id.showcaseSlider).getChildAt(0) as ViewPager2).getChildAt(0) as RecyclerView
        await { (pages.getChildAt(0) as? ImageView)?.drawable != null }
        pages.getChildAt(0).performClick()
        assertEquals("https://example.com/offer", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
    }

    /**
     * The showcase's owner opens its editor from the showcase tab's menu and puts a user, picked by
     * name, in a list row.
     */
    @Test
    fun theOwnerEditsTheShowcaseFromItsTabAndPutsAUserInAList() {
        signIn("bob")
        signIn("alice")
        val store = Peer.group(Awaits.await(messenger.createGroup("Store", null, intArrayOf(), ApiGroupType.SHOWCASE, null, null, null)))
        messenger.showcaseModule.addShowcase(store, Showcase(null, null), 11L)
        messenger.showcaseModule.addRow(store, Row(11L, "ROW_TYPE_LIST", "Our team", null, null, true), 12L, false)
        onServer(store, 11L, 12L)

        val editor = editorAs("alice")
        await { texts(editor).contains("Our team") }
        editor.findViewById<View>(R.id.showcaseListEditIB).performClick()
        val list = next(editor)
        list.findViewById<View>(R.id.showcaseAddUserIB).performClick()
        val picker = next(list)
        picker.findViewById<EditText>(R.id.showcaseCategoryItemUsernameET).setText("bob")
        menu(picker, R.id.next)
        val ask = picker.getString(R.string.showcase_username_ask, "bob")
        await { ShadowDialog.getLatestDialog()?.let { shown(it.window!!.decorView).contains(ask) } == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { picker.isFinishing }
        shadowOf(list).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        await { texts(list).contains("bob") }
    }

    /**
     * The owner picks in the role picker the roles that a banner item shows to; the item's editor
     * shows them.
     */
    @Test
    fun theRolesPickedForABannerItemShowOnItsEditor() {
        val editor = bannerItemEditedBy("alice")
        val item = next(editor) as FragmentActivity
        StartRunner.touch(item.findViewById(R.id.showcasePositionSelectIV))
        val picker = { item.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<ShowcasePickRolesFragment>().singleOrNull()?.view }
        await { picker()?.findViewById<RecyclerView>(R.id.projectListRV)?.childCount == 1 }
        StartRunner.touch(picker()!!.findViewById<RecyclerView>(R.id.projectListRV).getChildAt(0))
        StartRunner.touch(picker()!!.findViewById(R.id.projectListDoneBT))
        await { texts(item).contains("Buyer") }
    }

    /**
     * The editor, sent to the background and brought back, keeps the list that it shows.
     */
    @Test
    fun theEditorKeepsItsListWhenItComesBackFromTheBackground() {
        signIn("alice")
        val store = Peer.group(Awaits.await(messenger.createGroup("Store", null, intArrayOf(), ApiGroupType.SHOWCASE, null, null, null)))
        messenger.showcaseModule.addShowcase(store, Showcase(null, null), 11L)
        onServer(store, 11L)

        val editor = nextController(settingsAs("alice"))
        val list = editor.get().findViewById<DragListView>(R.id.showcaseEditDragLV)
        await { list.adapter != null }
        repeat(10) { StartRunner.idle() }
        val shown = list.adapter
        editor.pause().stop().restart().start().resume()
        repeat(25) { StartRunner.idle() } // time for a second setup to put in a list of its own
        assertSame(shown, list.adapter)
        editor.pause().stop().destroy()
    }

    /**
     * The showcases of two groups under the same random id are both kept.
     */
    @Test
    fun showcasesOfTwoGroupsUnderOneRandomIdAreBothKept() {
        val showcases = ShowcaseStorage.database.showcaseDao()
        runBlocking(Dispatchers.IO) {
            showcases.insertOrUpdate(listOf(ShowcaseModel(900001L, 11L, null, "First", 0L), ShowcaseModel(900002L, 11L, null, "Second", 0L)))
            assertEquals("First", showcases.get(900001L, 11L)?.title)
        }
    }

    /**
     * The role picker, recreated with its screen (as when the device turns), closes: the roles that
     * it would take could reach no item.
     */
    @Test
    fun theRolePickerClosesWhenItsScreenIsRecreated() {
        val editor = bannerItemEditedBy("alice")
        val item = nextController(editor)
        StartRunner.touch(item.get().findViewById(R.id.showcasePositionSelectIV))
        val pickers = { item.get().supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<ShowcasePickRolesFragment>() }
        await { pickers().isNotEmpty() }
        item.recreate()
        await { pickers().isEmpty() }
        item.pause().stop().destroy()
    }

    /**
     * The showcase editor of the user's store, whose banner row holds one item, once a tap on the
     * item's edit button has started the item's editor; the store has the role "Buyer".
     */
    private fun bannerItemEditedBy(name: String): Activity {
        signIn(name)
        val store = Awaits.await(messenger.createGroup("Store", null, intArrayOf(), ApiGroupType.SHOWCASE, null, null, null))
        Awaits.await(messenger.moduleContext.groupsModule.addExt(store, "admin__user_roles", ApiStringValue("""[{"id":"r1","name":"Buyer"}]""")))
        messenger.showcaseModule.addShowcase(Peer.group(store), Showcase(null, null), 11L)
        messenger.showcaseModule.addRow(Peer.group(store), Row(11L, "ROW_TYPE_BANNER", "Offers", null, "ONE", true), 14L, false)
        messenger.showcaseModule.addRowItem(Peer.group(store), RowItem(14L, null, null, null, null, null, "https://example.com/offer",
            null, null, null, null, arrayListOf(), null), 15L)
        onServer(Peer.group(store), 11L, 14L, 15L) // a pending item takes no edit

        val editor = editorAs(name)
        await { editor.findViewById<View>(R.id.showcaseBannerEditIB)?.isShown == true }
        StartRunner.touch(editor.findViewById(R.id.showcaseBannerEditIB))
        return editor
    }

    /**
     * The activity that the one given has started, with its controller, which the test closes.
     */
    @Suppress("UNCHECKED_CAST")
    private fun nextController(from: Activity): ActivityController<FragmentActivity> {
        await { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<FragmentActivity>, intent).setup()
            .also { StartRunner.idle() }
    }

    /**
     * Waits till the server has taken the messages: a user who signs out fails what is still pending.
     */
    private fun onServer(store: Peer, vararg rids: Long) {
        await { rids.all { messenger.moduleContext.messagesModule.getConversationEngine(store).getValue(it)?.isOnServer == true } }
    }

    /**
     * The showcase editor, from the settings in the showcase tab's menu of the user.
     */
    private fun editorAs(name: String): Activity = next(settingsAs(name))

    /**
     * The root screen of the user, once a tap on the settings in its showcase tab's menu has started
     * the editor.
     */
    private fun settingsAs(name: String): Activity {
        val root = showcaseAs(name)
        val settings = { find(root.window.decorView) { it is TextView && it.text == root.getString(R.string.menu_settings) } }
        await { settings() != null }
        settings()!!.performClick()
        return root
    }

    /**
     * The root screen of the user, on its showcase tab.
     */
    private fun showcaseAs(name: String): Activity {
        signIn(name)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val root = root()
        root.findViewById<TabLayout>(R.id.tabLayout).let { tabs ->
            (0 until tabs.tabCount).first { tabs.getTabAt(it)!!.text == root.getString(R.string.showcase) }.let { tabs.getTabAt(it)!!.select() }
        }
        return root
    }
}
