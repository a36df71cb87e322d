package link.zamin.balonet

import android.app.DownloadManager
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import im.actor.core.Awaits
import im.actor.core.api.ApiGroupType
import im.actor.core.entity.Peer
import im.actor.core.modules.web.controller.WebEditUrlFragment
import im.actor.sdk.R
import link.zamin.balonet.StartRunner.await
import link.zamin.balonet.StartRunner.next
import link.zamin.balonet.StartRunner.texts
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * A web channel from the program's start: its admin sets the page's address and key, and the
 * channel shows that page, which asks the app through the bridge who the user is.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class WebChannelTest : SignedInStart() {

    @Test
    fun theAdminSetsTheAddressAndTheChannelOpensThePage() {
        signIn("alice")
        val gid = Awaits.await(messenger.createGroup("Site", null, intArrayOf(), ApiGroupType.WEBCHANNEL, null, null, null))
        messenger.sendMessage(Peer.group(gid), "welcome")
        val channel = open(root(), "Site") as FragmentActivity
        await { channel.findViewById<View>(R.id.webChannelSetUrlEFB)?.isShown == true }
        channel.findViewById<View>(R.id.webChannelSetUrlEFB).performClick()
        val sheets = { channel.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments } }
        await { sheets().any { it is WebEditUrlFragment } }
        val sheet = sheets().filterIsInstance<WebEditUrlFragment>().single().requireView()
        sheet.findViewById<EditText>(R.id.webEditUrlET).setText("https://shop.example.com/home")
        sheet.findViewById<EditText>(R.id.webEditSecretKeyET).setText("short")
        sheet.findViewById<View>(R.id.webEditUrlDoneIV).performClick()
        assertEquals(channel.getString(R.string.web_key_invalid_size),
            sheet.findViewById<TextInputLayout>(R.id.webEditSecretKeyTIL).error.toString())

        sheet.findViewById<EditText>(R.id.webEditSecretKeyET).setText("0123456789abcdef0123456789abcdef")
        sheet.findViewById<View>(R.id.webEditUrlDoneIV).performClick()
        await { channel.findViewById<WebView>(R.id.customBrowserWebViewWV) != null }
        val page = channel.findViewById<WebView>(R.id.customBrowserWebViewWV)
        await { shadowOf(page).lastLoadedUrl == "https://shop.example.com/home" }
        // the page calls the app through the bridge's channel, as its script does
        val bridge = shadowOf(page).getJavascriptInterface("_AndroidWebChannelSDK")
        val callSync = bridge.javaClass.getMethod("callSync", String::class.java, String::class.java, String::class.java)
        callSync.isAccessible = true
        assertEquals("""{"value":"{\"isNight\":false}"}""", callSync.invoke(bridge, "AndroidWebChannelSDK", "getClientInfo", "[]"))

        // who the user is, from the server, in the form that the site reads with the channel's key
        val callAsync = bridge.javaClass.getMethod("callAsync", String::class.java, String::class.java, String::class.java, Int::class.java)
        callAsync.isAccessible = true
        callAsync.invoke(bridge, "AndroidWebChannelSDK", "getInfo", "[]", 1)
        val answered = "window['_AndroidWebChannelSDKAnswer'](1,null,"
        await { shadowOf(page).lastEvaluatedJavascript?.startsWith(answered) == true }
        val data = Base64.getDecoder().decode(Gson().fromJson(shadowOf(page).lastEvaluatedJavascript.removePrefix(answered).removeSuffix(")"), String::class.java))
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec("0123456789abcdef0123456789abcdef".toByteArray(), "AES"), IvParameterSpec(data, 0, 16))
        assertEquals("alice", JSONObject(String(cipher.doFinal(data, 16, data.size - 16))).getString("name"))

        // a file that the page offers, its name quoted by the server, is saved under that name
        shadowOf(page).downloadListener.onDownloadStart("https://shop.example.com/file", "Android", "attachment; filename=\"report.pdf\"", "application/pdf", 10)
        val downloads = shadowOf(channel.getSystemService(DownloadManager::class.java))
        assertEquals("report.pdf", shadowOf(downloads.getRequest(downloads.requestCount - 1L)).destination.lastPathSegment)

        // a page of the site gets the bridge as it starts; a page of another site that a link leads to
        // gets neither the bridge nor, through its channel, who the user is
        shadowOf(page).performSuccessfulPageLoadClientCallbacks()
        page.loadUrl("https://shop.example.com/next")
        await { shadowOf(page).lastEvaluatedJavascript.startsWith("(function(){") }
        callAsync.invoke(bridge, "AndroidWebChannelSDK", "getInfo", "[]", 2)
        await { shadowOf(page).lastEvaluatedJavascript.startsWith("window['_AndroidWebChannelSDKAnswer'](2,") }
        page.loadUrl("https://other.example.org/")
        StartRunner.idle()
        assertEquals(false, shadowOf(page).lastEvaluatedJavascript.startsWith("(function(){"))
        callAsync.invoke(bridge, "AndroidWebChannelSDK", "getInfo", "[]", 3)
        await { shadowOf(page).lastEvaluatedJavascript.startsWith("window['_AndroidWebChannelSDKAnswer'](3,") }
        assertEquals(false, shadowOf(page).lastEvaluatedJavascript.startsWith("window['_AndroidWebChannelSDKAnswer'](3,null,"))
    }

    /**
     * A tap on the channel's title opens its info, where the address sheet opens over the info.
     */
    @Test
    fun theTitleOpensTheInfoWhereTheAddressIsEdited() {
        signIn("bea")
        val gid = Awaits.await(messenger.createGroup("Site", null, intArrayOf(), ApiGroupType.WEBCHANNEL, null, null, null))
        messenger.sendMessage(Peer.group(gid), "welcome")
        val channel = open(root(), "Site")
        val bar = { channel.findViewById<View>(androidx.appcompat.R.id.action_bar) }
        await { bar()?.hasOnClickListeners() == true }
        bar().performClick()
        val info = next(channel) as FragmentActivity
        val title = info.getString(R.string.web_edit_url)
        await { texts(info).contains(title) }
        var row = StartRunner.find(info.window.decorView) { it is TextView && it.text.toString() == title }
        while (!row.isClickable) row = row.parent as View
        row.performClick()
        await { info.supportFragmentManager.findFragmentByTag("WebEditUrlFragment") != null }
    }
}
