package link.zamin.balonet

import android.app.Activity
import android.view.View
import android.view.Window
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import im.actor.core.Awaits
import im.actor.core.Configuration
import im.actor.sdk.R
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.controllers.root.RootActivity
import im.actor.sdk.util.ActorSDKMessenger
import link.zamin.balonet.StartRunner.await
import link.zamin.balonet.StartRunner.collect
import link.zamin.balonet.StartRunner.launch
import link.zamin.balonet.StartRunner.next
import link.zamin.balonet.StartRunner.texts
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import stubserver.StubServer

/**
 * The start for the commerce tests: the stand-in server, users signed in through the messenger,
 * and the root screen that the launcher reaches.
 */
abstract class SignedInStart {

    protected lateinit var server: StubServer
    protected val messenger get() = ActorSDKMessenger.messenger()

    @Before
    fun startServer() {
        server = StubServer(0)
        System.setProperty(Configuration.ENDPOINT_SETTING, "tcp://127.0.0.1:" + server.port)
    }

    @After
    fun stopServer() {
        System.clearProperty(Configuration.ENDPOINT_SETTING)
        server.close()
    }

    protected fun signIn(name: String): Int {
        if (messenger.isLoggedIn) messenger.signOut()
        Awaits.await(messenger.requestStartUsernameAuth(name))
        Awaits.await(messenger.validateCode(server.getSentCode(name)))
        return messenger.myUid()
    }

    /**
     * The root screen on its chat list, reached from the launcher by the signed-in user. The root
     * asks once for the grant to post notifications: the answer is given on its disclosure screen
     * (declined, unless the test answers).
     */
    @JvmOverloads
    protected fun root(answer: (Activity) -> Unit = { it.findViewById<View>(R.id.permissionDisclosureCancelBT).performClick() }): Activity {
        var activity = launch()
        while (activity !is RootActivity) {
            activity.findViewById<View>(R.id.skipBtn)?.performClick()
            val current = activity
            await { current.isFinishing }
            activity = next(current)
        }
        val root = activity
        if (shadowOf(root).peekNextStartedActivity()?.component?.className == PermissionDisclosureActivity::class.java.name) answer(next(root))
        root.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()
        await { texts(root).contains(root.getString(R.string.home)) }
        return root
    }

    /**
     * Taps the chat list's row that shows the title; returns the screen that opens.
     */
    protected fun open(root: Activity, title: String): Activity {
        val list = root.findViewById<RecyclerView>(R.id.collection)
        await { texts(root).contains(title) }
        for (i in 0 until list.childCount) {
            if (shown(list.getChildAt(i)).contains(title)) list.getChildAt(i).performClick()
        }
        return next(root)
    }

    /**
     * The texts that the view shows.
     */
    protected fun shown(view: View): List<String> = ArrayList<String>().also { collect(view, it) }

    /**
     * Chooses the item of the activity's options menu.
     */
    protected fun menu(activity: Activity, id: Int) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(id))
    }
}
