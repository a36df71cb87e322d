package link.zamin.balonet

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import im.actor.core.Awaits
import im.actor.core.api.ApiGroupType
import im.actor.core.entity.Peer
import im.actor.core.modules.showcase.entity.Row
import im.actor.core.modules.showcase.entity.RowItem
import im.actor.core.modules.showcase.entity.Showcase
import im.actor.sdk.R
import link.zamin.balonet.StartRunner.await
import link.zamin.balonet.StartRunner.next
import link.zamin.balonet.StartRunner.texts
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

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

        signIn("bob")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val root = root()
        root.findViewById<TabLayout>(R.id.tabLayout).let { tabs ->
            (0 until tabs.tabCount).first { tabs.getTabAt(it)!!.text == root.getString(R.string.showcase) }.let { tabs.getTabAt(it)!!.select() }
        }
        await { texts(root).containsAll(listOf("People", "Offers", "alice")) }

        root.findViewById<View>(R.id.showcaseBannerFL).performClick()
        val page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("https://example.com/offer", page.dataString)

        root.findViewById<View>(R.id.showcaseCategoryItemAvatar).let { it.parent as View }.performClick()
        val chat = next(root)
        await { texts(chat).contains("alice") }
    }
}
