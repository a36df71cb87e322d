/*
 * Runs a shop-type group as its owner, alice, on a 360×640 dp screen. Each settings screen is
 * opened the way group info does, by resolving one of the group's "GROUP_INFO" shortcuts to its
 * activity. Steps act on the views and fragments, then wait on both the screen and the shop's
 * local database, which is read through its DAOs inside runBlocking. shopWithTermsAccepted
 * prepares the state the later tests share: signed in, shop created and opened, terms accepted and
 * stored. The remaining tests cover shop info rows, the chat and store switches racing their
 * server updates, slider images, and weight ranges for post prices.
 */
package link.zamin.balonet

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.ListView
import com.woxthebox.draglistview.DragListView
import im.actor.core.entity.content.DocumentContent
import im.actor.sdk.view.adapters.ContextMenuItem
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.Awaits
import im.actor.core.api.rpc.RequestUpdateMessage
import im.actor.core.api.ApiGroupType
import im.actor.core.entity.Peer
import im.actor.core.modules.shop.controller.ShopActivity
import im.actor.core.modules.shop.controller.settings.AddTagFragment
import im.actor.core.modules.shop.controller.settings.EditPostPriceServiceFragment
import im.actor.core.modules.shop.controller.settings.EditProductFragment
import im.actor.core.modules.shop.controller.settings.ShopDeliverySettingFragment
import im.actor.core.modules.shop.controller.settings.PickCategoryFragment
import im.actor.core.modules.shop.controller.settings.PickTagFragment
import im.actor.core.modules.shop.storage.ShopInfoModel
import im.actor.core.modules.shop.storage.ShopStorage
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.colors.picker.ColorPalette
import kotlinx.coroutines.runBlocking
import link.zamin.balonet.StartRunner.await
import link.zamin.balonet.StartRunner.next
import link.zamin.balonet.StartRunner.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * A shop from the program's start: its owner accepts the terms, closes the shop's chat, adds a
 * category, a tag and a priced product from the shop's settings shortcuts, and the shop shows the
 * product.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class ShopTest : SignedInStart() {

    /**
     * Fetched on every access rather than held, so each read goes through the database ShopStorage
     * currently gives.
     */
    private val db get() = ShopStorage.getDatabase()

    /**
     * Starts the settings screen of the shop's group info shortcut, as group info does.
     */
    @Suppress("UNCHECKED_CAST")
    private fun shortcut(home: Activity, gid: Int, id: String): Activity {
        // The shortcut is chosen by id with `single`, which throws if the group offers none or
        // more than one with that id.
        val intent = messenger.groupShortcuts.getShortcuts(home, ActorSDKMessenger.groups().get(gid.toLong()), "GROUP_INFO")
            .single { it.id == id }.intent
        // The activity class is loaded from the intent's component name, hence the unchecked cast.
        // setup() runs the activity through to resumed and visible before it is returned.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    @Test
    fun theOwnerAcceptsTheTermsAndAddsAPricedProductThatTheShopShows() {
        signIn("alice")
        // Awaits.await blocks until the group is created and yields its id, which is used both as
        // the peer id and for the shortcut lookup.
        val gid = Awaits.await(messenger.createGroup("Corner", null, intArrayOf(), ApiGroupType.SHOP, null, null, null))
        val shop = Peer.group(gid)
        messenger.sendMessage(shop, "welcome")
        val home = open(root(), "Corner")
        // Opening the shop's chat from the chat list lands on the shop's own home screen, not a
        // conversation.
        assertEquals(ShopActivity::class.java, home.javaClass)

        val terms = shortcut(home, gid, "SHOP_TERMS")
        terms.findViewById<View>(R.id.shopAcceptTermsCV).performClick()
        // The acceptance is stored first. The wait that follows checks that the screen then hides
        // the accept control.
        await { runBlocking { db.shopInfoDao().getShopInfo(shop.peerId) }?.isTermAccepted == true }
        await { !terms.findViewById<View>(R.id.shopAcceptTermsCV).isShown }

        val general = shortcut(home, gid, "SHOP_GENERAL_SETTING")
        // The close-chat switch is clicked only once it is enabled; a click made earlier is not
        // awaited.
        await { general.findViewById<View>(R.id.generalSettingFragCloseChatSC).isEnabled }
        general.findViewById<View>(R.id.generalSettingFragCloseChatLL).performClick()
        await { runBlocking { db.shopInfoDao().getShopInfo(shop.peerId) }?.isChatDisabled == true }

        val categories = shortcut(home, gid, "SHOP_CATEGORIES")
        categories.findViewById<View>(R.id.shopAddCategoryFAB).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.dialogTitle)!!.setText("Maps")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { texts(categories).contains("Maps") }
        // The new category must be visible and also stored without its pending flag before
        // products can refer to it.
        await { runBlocking { db.categoryDao().getCategories(shop.peerId) }.single().pending.not() }

        val products = shortcut(home, gid, "SHOP_MANAGE_PRODUCTS")
        products.findViewById<View>(R.id.shopHomeAddItemFAB).performClick()
        // `next` returns the activity that the add button started, which is the product editor.
        val editor = next(products) as FragmentActivity
        editor.findViewById<EditText>(R.id.shopPrdNameET).setText("Atlas")
        editor.findViewById<EditText>(R.id.shopPrdPriceET).setText("120000")
        editor.findViewById<View>(R.id.shopPrdCatTV).performClick()
        val form = editor.supportFragmentManager.fragments.filterIsInstance<EditProductFragment>().single()
        // The category picker is used only once its radio group has exactly one child, the "Maps"
        // category created above.
        await { form.childFragmentManager.fragments.any { it is PickCategoryFragment && it.view?.findViewById<RadioGroup>(R.id.shopCatRG)?.childCount == 1 } }
        val picker = form.childFragmentManager.fragments.filterIsInstance<PickCategoryFragment>().single().requireView()
        (picker.findViewById<RadioGroup>(R.id.shopCatRG).getChildAt(0) as RadioButton).isChecked = true
        picker.findViewById<View>(R.id.shopTagDoneBT).performClick()
        assertEquals("Maps", editor.findViewById<TextView>(R.id.shopPrdCatTV).text.toString())

        editor.findViewById<View>(R.id.shopPrdTagsTV).performClick()
        await { form.childFragmentManager.fragments.any { it is PickTagFragment && it.view != null } }
        val tags = form.childFragmentManager.fragments.filterIsInstance<PickTagFragment>().single()
        tags.requireView().findViewById<View>(R.id.shopTagAddBT).performClick()
        await { tags.childFragmentManager.fragments.any { it is AddTagFragment && it.view != null } }
        val tagSheet = tags.childFragmentManager.fragments.filterIsInstance<AddTagFragment>().single().requireView()
        tagSheet.findViewById<EditText>(R.id.projectTagNameET).setText("Old")
        // The colour mark opens the palette, whose swatch gives the tag its colour.
        StartRunner.touch(tagSheet.findViewById(R.id.projectTagColorCV))
        val palette = tagSheet.findViewById<ColorPalette>(R.id.projectTagColorPalette)
        // Swatch 1 is picked here. The final assertion expects the stored tag colour to match
        // palette.colors[1].
        StartRunner.touch(palette.getChildAt(1))
        tagSheet.findViewById<View>(R.id.projectTagDoneBT).performClick()
        val tagList = tags.requireView().findViewById<RecyclerView>(R.id.shopTagRV)
        // The row must be laid out, not only counted by the adapter, before getChildAt(0) can be
        // clicked to select the tag.
        await { tagList.adapter?.itemCount == 1 && tagList.getChildAt(0) != null }
        tagList.getChildAt(0).performClick()
        tags.requireView().findViewById<View>(R.id.shopTagDoneBT).performClick()
        assertEquals("Old", editor.findViewById<TextView>(R.id.shopPrdTagsTV).text.toString())

        // A discount above the price is refused; ten percent off shows the final price.
        editor.findViewById<View>(R.id.shopPrdDiscountSW).performClick()
        // A fixed discount of 130000 exceeds the price of 120000, so saving sets an error on the
        // discount field and the editor stays open.
        editor.findViewById<EditText>(R.id.shopPrdDiscountET).setText("130000")
        editor.findViewById<View>(R.id.shopPrdSaveBT).performClick()
        assertEquals(editor.getString(R.string.shop_error_value_out_of_bound), editor.findViewById<EditText>(R.id.shopPrdDiscountET).error?.toString())
        assertTrue(!editor.isFinishing)
        editor.findViewById<View>(R.id.shopPrdPercentDiscountTypeRB).performClick()
        // Switched to percent, 10 percent of 120000 is 12000 off, leaving 108000. The screen shows
        // that as "108,000" followed by the currency string.
        editor.findViewById<EditText>(R.id.shopPrdDiscountET).setText("10")
        val irr = editor.getString(R.string.finance_currency_irr)
        assertTrue(texts(editor).contains(editor.getString(R.string.shop_prd_final_price, "108,000 $irr")))
        editor.findViewById<View>(R.id.shopPrdSaveBT).performClick()
        assertTrue(editor.isFinishing)

        // The product list shows the base price, 120,000, not the discounted one.
        await { texts(products).containsAll(listOf("Atlas", "120,000 $irr")) }
        await { texts(home).contains("Atlas") }
        val saved = runBlocking { db.productDao().getProducts(shop.peerId) }.single()
        assertEquals(runBlocking { db.categoryDao().getCategories(shop.peerId) }.single().randomId, saved.categoryId)
        // The stored discount is the percent entered, 10, not the 12000 it takes off.
        assertEquals(10L, saved.discount!!.value)
        assertEquals(runBlocking { db.tagDao().getAll(shop.peerId) }.map { it.randomId }, saved.tags)
        // The colour is stored as "#" followed by the hex of the palette's int. For an opaque
        // colour that includes the alpha digits, e.g. 0xFF2196F3 becomes "#ff2196f3".
        assertEquals("#${Integer.toHexString(palette.colors[1])}", runBlocking { db.tagDao().getAll(shop.peerId) }.single().color)
    }

    /**
     * A shop of alice's, opened from the chat list, whose terms she has accepted.
     */
    private fun shopWithTermsAccepted(): Pair<Int, Activity> {
        signIn("alice")
        val gid = Awaits.await(messenger.createGroup("Corner", null, intArrayOf(), ApiGroupType.SHOP, null, null, null))
        messenger.sendMessage(Peer.group(gid), "welcome")
        val home = open(root(), "Corner")
        shortcut(home, gid, "SHOP_TERMS").findViewById<View>(R.id.shopAcceptTermsCV).performClick()
        await { runBlocking { db.shopInfoDao().getShopInfo(gid) }?.isTermAccepted == true }
        // The group id doubles as the shop peer's id in the DAO lookups.
        return gid to home
    }

    @Test
    fun oneShopInfoRowIsDeletedByItsPeerAndRandomId() {
        signIn("alice")
        val dao = db.shopInfoDao()
        // Two rows share peer 9999 and differ only by random id. The blocking DAO calls run on
        // their own thread, which is joined before the read.
        Thread { dao.insertOrUpdate(listOf(ShopInfoModel(9999, 1), ShopInfoModel(9999, 2))); dao.delete(9999, 1) }.apply { start(); join() }
        // Deleting by (9999, 1) leaves exactly the row with random id 2, so the delete matches
        // both keys and not only the peer.
        assertEquals(2L, runBlocking { dao.getShopInfo(9999) }!!.randomId)
    }

    /**
     * The store closed while the chat's update is on its way back stays closed, with one update each.
     */
    @Test
    fun theStoreClosedRightAfterTheChatStaysClosed() {
        val (gid, home) = shopWithTermsAccepted()
        val general = shortcut(home, gid, "SHOP_GENERAL_SETTING")
        val chat = general.findViewById<CompoundButton>(R.id.generalSettingFragCloseChatSC)
        await { chat.isEnabled }
        // The server answers the store's update once the screen shows the chat's.
        val updates = AtomicInteger()
        val chatShown = CountDownLatch(1)
        // The original handler is kept so the wrapper can pass each request through after counting
        // it.
        val update = server.handler(RequestUpdateMessage.HEADER)
        server.on(RequestUpdateMessage.HEADER, StubServer.Handler<RequestUpdateMessage> { session, request ->
            if (updates.incrementAndGet() == 2) chatShown.await(10, TimeUnit.SECONDS)
            update.handle(session, request)
        })
        general.findViewById<View>(R.id.generalSettingFragCloseChatLL).performClick()
        general.findViewById<View>(R.id.generalSettingFragCloseStoreLL).performClick()
        // The chat switch is enabled again only once the chat's update has come back. Releasing
        // the latch here makes the store's answer arrive after that.
        await { chat.isEnabled }
        chatShown.countDown()
        val store = general.findViewById<CompoundButton>(R.id.generalSettingFragCloseStoreSC)
        // The store must end up stored and shown as closed, with its switch usable again. The
        // chat's earlier answer must not have overwritten the store flag.
        await { runBlocking { db.shopInfoDao().getShopInfo(gid) }!!.isShopDisabled && store.isChecked && store.isEnabled }
        StartRunner.idle()
        // Exactly two updates reached the server after idling, so the closes were neither repeated
        // nor merged.
        assertEquals(2, updates.get())
        assertTrue(runBlocking { db.shopInfoDao().getShopInfo(gid) }!!.let { it.isChatDisabled && it.isShopDisabled })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theOwnerAddsASliderImageFromTheGalleryAndTheShopKeepsIt() {
        val (gid, home) = shopWithTermsAccepted()
        val shop = Peer.group(gid)

        val general = shortcut(home, gid, "SHOP_GENERAL_SETTING")
        await { general.findViewById<View>(R.id.generalSettingFragCloseChatSC).isEnabled }
        general.findViewById<View>(R.id.generalSettingFragSliderTV).performClick()
        val slider = next(general)
        val list = slider.findViewById<DragListView>(R.id.introSliderSettingFragImagesLV).recyclerView
        // Before any image is added, the list holds one row, and clicking that row opens the
        // source sheet.
        await { list.childCount == 1 }
        list.getChildAt(0).performClick()
        val sheet = StartRunner.find(ShadowDialog.getLatestDialog().window!!.decorView) { it is ListView } as ListView
        // The gallery entry is found by its title among the sheet's context menu items, so the
        // order of entries doesn't matter.
        val gallery = (0 until sheet.adapter.count).single { (sheet.adapter.getItem(it) as ContextMenuItem).title == slider.getString(R.string.showcase_input_gallery) }
        sheet.performItemClick(null, gallery, gallery.toLong())
        val photo = File(slider.cacheDir, "photo.png")
        // A 60×40 RGB PNG in the cache directory stands in for the picked photo.
        ImageIO.write(BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", photo)
        // The picker's request is answered with the photo's file URI and the "picked" extra, as a
        // successful result.
        shadowOf(slider).receiveResult(shadowOf(slider).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(photo)).putExtra("picked", true))
        // The crop request's intent is only peeked, so next(slider) can still start the crop
        // activity. The intent is also needed to route the crop's result back.
        val cropImage = shadowOf(slider).peekNextStartedActivityForResult().intent
        val crop = next(slider)
        val screen = (crop.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as ViewGroup
        (screen.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        // The crop activity's own result code and intent are handed back to the slider, as if the
        // crop had returned them itself.
        shadowOf(slider).receiveResult(cropImage, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        await { list.childCount == 2 }

        // The screen's R.id.next menu item saves the slider and finishes it.
        menu(slider, R.id.next)
        await { slider.isFinishing }
        // Each banner image keeps the id of a message in the shop's conversation, and that message
        // holds the image as a document.
        val image = runBlocking { db.shopInfoDao().getShopInfo(shop.peerId) }!!.bannerImages!!.single()
        val messages = messenger.moduleContext.messagesModule.getConversationEngine(shop)
        assertTrue(messages.getValue(image.image_id).content is DocumentContent)

        // Deleted and saved, the image leaves the shop's info and its message goes.
        general.findViewById<View>(R.id.generalSettingFragSliderTV).performClick()
        val again = next(general)
        val images = again.findViewById<DragListView>(R.id.introSliderSettingFragImagesLV).recyclerView
        await { images.childCount == 2 }
        // The image added above is the first row, so its delete button is the one clicked.
        images.getChildAt(0).findViewById<View>(R.id.shopBannerDeleteIB).performClick()
        menu(again, R.id.next)
        await { again.isFinishing }
        await { runBlocking { db.shopInfoDao().getShopInfo(shop.peerId) }!!.bannerImages.isNullOrEmpty() }
        // Saving the removal empties the stored banner images and also removes the image's message
        // from the conversation.
        await { messages.getValue(image.image_id) == null }
    }

    @Test
    fun theOwnerSetsPostPricesByWeightAndAnOverlappingRangeIsRefused() {
        val (gid, home) = shopWithTermsAccepted()
        val shop = Peer.group(gid)

        val delivery = shortcut(home, gid, "SHOP_DELIVERY") as FragmentActivity
        delivery.findViewById<View>(R.id.shopDeliveryPostPricesTV).performClick()
        val screen = delivery.supportFragmentManager.fragments.filterIsInstance<ShopDeliverySettingFragment>().single()
        await { screen.childFragmentManager.fragments.any { it is EditPostPriceServiceFragment && it.view != null } }
        val sheet = screen.childFragmentManager.fragments.filterIsInstance<EditPostPriceServiceFragment>().single().requireView()
        // Fills title, weight from, weight to and price, then taps add. A row is added only if the
        // range passes the sheet's checks.
        fun add(title: String, from: String, to: String, price: String) {
            sheet.findViewById<EditText>(R.id.shopEditPostPriceTitleET).setText(title)
            sheet.findViewById<EditText>(R.id.shopEditPostPriceFromDET).setText(from)
            sheet.findViewById<EditText>(R.id.shopEditPostPriceToDET).setText(to)
            sheet.findViewById<EditText>(R.id.shopEditPostPriceDET).setText(price)
            sheet.findViewById<View>(R.id.shopEditPostPriceAddIV).performClick()
        }
        add("Light", "0", "1000", "50000")
        // 500–3000 overlaps the stored 0–1000 on 500–1000. The error is set on the From field and
        // the list keeps one row.
        add("Heavy", "500", "3000", "90000")
        assertEquals(delivery.getString(R.string.shop_error_weight_conflict), sheet.findViewById<EditText>(R.id.shopEditPostPriceFromDET).error?.toString())
        assertEquals(1, sheet.findViewById<RecyclerView>(R.id.shopEditPostPriceRV).adapter!!.itemCount)
        sheet.findViewById<View>(R.id.shopEditPostPriceDoneIV).performClick()
        // Done stores only the accepted range, so the shop info's post prices hold "Light" alone.
        await { runBlocking { db.shopInfoDao().getShopInfo(shop.peerId) }?.postPriceServices?.map { it.title } == listOf("Light") }
    }

    /**
     * A weight range that holds a stored range is refused, as is one that ends below its start.
     */
    @Test
    fun aPostPriceRangeHoldingAnotherOrEndingBelowItsStartIsRefused() {
        val (gid, home) = shopWithTermsAccepted()

        val delivery = shortcut(home, gid, "SHOP_DELIVERY") as FragmentActivity
        StartRunner.touch(delivery.findViewById(R.id.shopDeliveryPostPricesTV))
        val screen = delivery.supportFragmentManager.fragments.filterIsInstance<ShopDeliverySettingFragment>().single()
        await { screen.childFragmentManager.fragments.any { it is EditPostPriceServiceFragment && it.view != null } }
        val sheet = screen.childFragmentManager.fragments.filterIsInstance<EditPostPriceServiceFragment>().single().requireView()
        val rows = sheet.findViewById<RecyclerView>(R.id.shopEditPostPriceRV)
        fun add(title: String, from: String, to: String, price: String) {
            sheet.findViewById<EditText>(R.id.shopEditPostPriceTitleET).setText(title)
            sheet.findViewById<EditText>(R.id.shopEditPostPriceFromDET).setText(from)
            sheet.findViewById<EditText>(R.id.shopEditPostPriceToDET).setText(to)
            sheet.findViewById<EditText>(R.id.shopEditPostPriceDET).setText(price)
            StartRunner.touch(sheet.findViewById(R.id.shopEditPostPriceAddIV))
        }
        add("Medium", "1000", "2000", "50000")
        assertEquals(1, rows.adapter!!.itemCount)
        // 500–3000 wholly holds the stored 1000–2000. This time the error lands on the To field,
        // and the row count stays at 1.
        add("Any", "500", "3000", "90000")
        assertEquals(delivery.getString(R.string.shop_error_weight_conflict), sheet.findViewById<EditText>(R.id.shopEditPostPriceToDET).error?.toString())
        assertEquals(1, rows.adapter!!.itemCount)
        // 5000–4000 ends below its start and is not added; only the unchanged row count is
        // checked, not an error message.
        add("Backwards", "5000", "4000", "90000")
        assertEquals(1, rows.adapter!!.itemCount)
    }
}
