package link.zamin.balonet;

import static link.zamin.balonet.StartRunner.await;
import static link.zamin.balonet.StartRunner.launch;
import static link.zamin.balonet.StartRunner.next;
import static link.zamin.balonet.StartRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import im.actor.core.Configuration;
import im.actor.sdk.R;
import im.actor.sdk.controllers.auth.AuthActivity;
import im.actor.sdk.controllers.root.IntroActivity;
import im.actor.sdk.controllers.root.RootActivity;
import stubserver.StubServer;

/**
 * The start as a new user drives it, from the launcher that the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {

    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        System.setProperty(Configuration.ENDPOINT_SETTING, "tcp://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty(Configuration.ENDPOINT_SETTING);
        server.close();
    }

    /**
     * Chooses English, then asks for a code for the name; returns the launcher, on the code step.
     */
    private Activity signInAs(String name) throws Exception {
        Activity auth = launch();
        assertTrue(auth instanceof AuthActivity);
        Spinner languages = auth.findViewById(R.id.selectLanguagesChooserSP);
        languages.setSelection(1);
        assertEquals(auth.getString(R.string.english), languages.getSelectedItem());
        auth.findViewById(R.id.selectLanguagesContinueBTN).performClick();
        await(() -> auth.findViewById(R.id.signInNameET) != null);
        ((EditText) auth.findViewById(R.id.signInNameET)).setText(name);
        auth.findViewById(R.id.signInContinueBTN).performClick();
        await(() -> auth.findViewById(R.id.validateCodeET) != null);
        return auth;
    }

    /**
     * Signs the new user in with the code that the server printed, through the intro to the root
     * screen on its chat list.
     */
    Activity reachTheChatList(String name) throws Exception {
        Activity auth = signInAs(name);
        ((EditText) auth.findViewById(R.id.validateCodeET)).setText(server.getSentCode(name));
        auth.findViewById(R.id.validateCodeContinueBTN).performClick();
        await(auth::isFinishing);

        Activity intro = next(auth);
        assertTrue(intro instanceof IntroActivity);
        await(intro::isFinishing);

        Activity slider = next(intro);
        slider.findViewById(R.id.skipBtn).performClick();
        Activity root = next(slider);
        assertTrue(root instanceof RootActivity);

        await(() -> texts(root).contains(root.getString(R.string.showcase)));
        TabLayout tabs = root.findViewById(R.id.tabLayout);
        tabs.getTabAt(0).select();
        await(() -> texts(root).contains(root.getString(R.string.home)));
        View list = root.findViewById(R.id.collection);
        View empty = root.findViewById(R.id.empty);
        await(() -> list.isShown() || empty.isShown());
        return root;
    }

    @Test
    public void newUserSignsInAndReachesTheChatList() throws Exception {
        reachTheChatList("alice");
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        Activity auth = signInAs("bob");
        String wrong = server.getSentCode("bob").equals("00000") ? "11111" : "00000";
        ((EditText) auth.findViewById(R.id.validateCodeET)).setText(wrong);
        auth.findViewById(R.id.validateCodeContinueBTN).performClick();
        TextView error = auth.findViewById(R.id.validateCodeErrorTV);
        await(() -> error.getText().length() > 0);
        assertEquals(auth.getString(R.string.auth_error_code_invalid), error.getText().toString());
        assertTrue(!auth.isFinishing());
    }
}
