/*
 * Runs an AndroidMessenger under Robolectric against a local StubServer. start points the endpoint
 * setting at the server before the messenger is built, and stop clears the setting and closes the
 * server. The first test signs in with the code the server recorded as sent. It then has the
 * server push a brand config and waits until the update sequence has applied it. The second test
 * sends a wrong code and expects CODE_INVALID, with the user still signed out.
 */
package im.actor.core;

import static im.actor.core.Awaits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import im.actor.core.network.RpcException;
import im.actor.core.viewmodel.UserVM;
import im.actor.runtime.promise.Promise;
import im.actor.sdk.BuildConfig;
import im.actor.sdk.core.AndroidPhoneBookSynchronizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessengerTest {

    private StubServer server;
    private Messenger messenger;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which getPort reads back.
        server = new StubServer(0);
        // This property is set before the messenger is created and cleared in stop, so a later
        // test never sees this test's port.
        System.setProperty(Configuration.ENDPOINT_SETTING, "tcp://127.0.0.1:" + server.getPort());
        messenger = new AndroidMessenger(RuntimeEnvironment.getApplication(), new Configuration(
                BuildConfig.GATEWAYS, BuildConfig.API_APP_ID, BuildConfig.APPLICATION_NAME, null,
                new AndroidPhoneBookSynchronizer(RuntimeEnvironment.getApplication())));
    }

    @After
    public void stop() throws Exception {
        System.clearProperty(Configuration.ENDPOINT_SETTING);
        server.close();
    }

    @Test
    public void signsInWithTheSentCodeAndReceivesPushedUpdates() throws Exception {
        assertFalse(messenger.isLoggedIn());
        assertFalse(await(messenger.requestStartUsernameAuth("alice")));

        // The server records the code it would have sent for the name, so the test can sign in
        // without any outside delivery.
        UserVM me = await(messenger.validateCode(server.getSentCode("alice")));
        assertTrue(messenger.isLoggedIn());
        assertEquals(me.getId(), messenger.myUid());
        assertEquals("alice", messenger.getUsers().get(messenger.myUid()).getName().get());

        server.setBrandConfig("{\"authentication_type\":0,\"authentication_price\":0,\"min_join_group_price\":0,"
                + "\"max_join_group_price\":0,\"min_voucher_amount\":0,\"max_voucher_amount\":0,"
                + "\"qr_reference\":\"\",\"account_price\":{},\"max_file_size\":5}");
        // The first update opens the user's wallet account at sign-in; the brand config comes second.
        for (int i = 0; i < 100 && messenger.getPreferences().getInt("updates_seq", -1) < 2; i++) {
            Thread.sleep(50);
        }
        // The loop above gives up after 100 sleeps of 50 ms, about five seconds. The assert then
        // requires that exactly two updates were applied.
        assertEquals(2, messenger.getPreferences().getInt("updates_seq", -1));
        // The max_file_size of 5 in the pushed JSON comes back from loadBrandConfig as the Long 5.
        assertEquals(Long.valueOf(5), await(messenger.loadBrandConfig()).getMaxFileSize());
    }

    @Test
    public void refusesAWrongCode() throws Exception {
        await(messenger.requestStartUsernameAuth("bob"));
        // Picks a five-digit code that differs from the one sent, so this test cannot pass by
        // chance.
        String wrong = "00000".equals(server.getSentCode("bob")) ? "00001" : "00000";
        try {
            await(messenger.validateCode(wrong));
            fail();
        } catch (RpcException e) {
            assertEquals("CODE_INVALID", e.getTag());
        }
        assertFalse(messenger.isLoggedIn());
    }
}
