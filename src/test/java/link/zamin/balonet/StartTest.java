/*
 * Robolectric tests that walk a new user from the launcher through sign-in and the intro into the
 * root screen, then check what the signed-in app does: the drawer header, the phone-book watch, a
 * cloned form group's cropped avatar and a refused code. Each test gets its own StubServer, whose
 * address goes into a system property before the app starts and is removed after. signInAs stops
 * on the code step so that a test can type either the server's code or a wrong one.
 * reachTheChatList builds on it and returns the root once its chat list or empty view shows. next
 * follows each activity to the one it started.
 */
package link.zamin.balonet;

import static link.zamin.balonet.StartRunner.await;
import static link.zamin.balonet.StartRunner.launch;
import static link.zamin.balonet.StartRunner.next;
import static link.zamin.balonet.StartRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import im.actor.core.Awaits;
import im.actor.core.Configuration;
import im.actor.core.OtherUser;
import im.actor.core.api.ApiGroupType;
import im.actor.core.api.rpc.RequestDeleteAccount;
import im.actor.core.api.rpc.RequestSendDeleteAccountCode;
import im.actor.core.entity.Peer;
import im.actor.core.modules.groups.entity.Shortcut;
import im.actor.sdk.R;
import im.actor.sdk.controllers.auth.AuthActivity;
import im.actor.sdk.controllers.group.GroupTypeFragment;
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity;
import im.actor.sdk.controllers.root.IntroActivity;
import im.actor.sdk.controllers.root.RootActivity;
import im.actor.sdk.controllers.settings.SettingsActivity;
import im.actor.sdk.core.AndroidPhoneBookSynchronizer;
import im.actor.sdk.util.ActorSDKMessenger;
import im.actor.sdk.util.brand.Brand;
import im.actor.sdk.view.avatar.AvatarView;
import stubserver.StubServer;

/**
 * The start as a new user drives it, from the launcher that the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {

    /**
     * One server per test, made in startServer and closed in stopServer.
     */
    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        // The address uses the port the server reports, not the 0 handed to its constructor, so
        // the app connects to this test's server.
        System.setProperty(Configuration.ENDPOINT_SETTING, "tcp://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() throws Exception {
        // The property is cleared before the server closes, so a later test does not start with
        // this test's address.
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
        // Position 1 is expected to be English, as the next line asserts; any other order of
        // languages fails there.
        languages.setSelection(1);
        assertEquals(auth.getString(R.string.english), languages.getSelectedItem());
        StartRunner.touch(auth.findViewById(R.id.selectLanguagesContinueBTN));
        // The name field replaces the language step inside the same activity, so the test waits
        // for the view and not for a new activity.
        await(() -> auth.findViewById(R.id.signInNameET) != null);
        ((EditText) auth.findViewById(R.id.signInNameET)).setText(name);
        StartRunner.touch(auth.findViewById(R.id.signInContinueBTN));
        // The activity is returned once the code field exists, with nothing typed in it yet.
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
        // A right code makes the auth activity finish; only after that does next(auth) find the
        // intro it started.
        await(auth::isFinishing);

        Activity intro = next(auth);
        assertTrue(intro instanceof IntroActivity);
        await(intro::isFinishing);

        // The intro hands over to a slider, whose skip button leads to the root activity.
        Activity slider = next(intro);
        slider.findViewById(R.id.skipBtn).performClick();
        Activity root = next(slider);
        assertTrue(root instanceof RootActivity);
        // the root asks once for the grant to post notifications (PushTest): this user declines it
        Intent asked = shadowOf(root).peekNextStartedActivity();
        // Peeking leaves the intent queued, so next(root) can still open the disclosure screen;
        // when the root started nothing, or something else, no answer is given.
        if (asked != null && new ComponentName(root, PermissionDisclosureActivity.class).equals(asked.getComponent())) {
            next(root).findViewById(R.id.permissionDisclosureCancelBT).performClick();
        }

        // The showcase title shows first; the first tab is then selected, and the test waits for
        // its home title.
        await(() -> texts(root).contains(root.getString(R.string.showcase)));
        TabLayout tabs = root.findViewById(R.id.tabLayout);
        tabs.getTabAt(0).select();
        await(() -> texts(root).contains(root.getString(R.string.home)));
        View list = root.findViewById(R.id.collection);
        View empty = root.findViewById(R.id.empty);
        // A new user may have no chats, so either the list or its empty view showing counts as
        // loaded.
        await(() -> list.isShown() || empty.isShown());
        return root;
    }

    @Test
    public void newUserSignsInAndReachesTheChatListUnderTheBrandsName() throws Exception {
        Activity root = reachTheChatList("alice");
        assertTrue(texts(root).contains(Brand.APPLICATION_NAME));
    }

    @Test
    public void theDrawersHeaderShowsTheUserAndItsTapOpensTheSettings() throws Exception {
        Activity root = reachTheChatList("alice");
        ((DrawerLayout) root.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        View header = ((NavigationView) root.findViewById(R.id.navView)).getHeaderView(0);
        // A new user has no photo, so the avatar is expected to carry its placeholder.
        assertTrue(((AvatarView) header.findViewById(R.id.avatar)).getHierarchy().hasPlaceholderImage());
        // a tap on the name reaches the user's own profile, which is the settings
        View tapped = header.findViewById(R.id.name);
        // The click handler sits on an ancestor of the name view; the loop climbs parents until it
        // reaches a clickable one.
        while (!tapped.isClickable()) {
            tapped = (View) tapped.getParent();
        }
        tapped.performClick();
        // The tap starts one activity, which starts the settings, hence two calls to next.
        assertTrue(next(next(root)) instanceof SettingsActivity);
    }

    /**
     * The phone book is watched, and gets the contacts that the root's contacts tab loads (with no
     * phone number yet, they wait for one); one that the next load lacks leaves it.
     */
    @Test
    public void theSignedInUsersPhoneBookIsWatchedAndGetsTheContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The contacts grants come before sign-in, so the app can register its observer on the
        // contacts provider.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Bob and carol exist on the server before alice signs in, so the first contacts load
        // holds them.
        OtherUser bob = new OtherUser(server, "bob");
        OtherUser carol = new OtherUser(server, "carol");
        reachTheChatList("alice");
        ShadowContentResolver book = shadowOf(app.getContentResolver());
        assertFalse(book.getContentObservers(ContactsContract.Contacts.CONTENT_URI).isEmpty());
        // Exactly one service in the app's own package must answer the authenticator intent.
        assertEquals(1, app.getPackageManager().queryIntentServices(
                new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName()), 0).size());
        // The pending set stores user ids as strings, so both uids are turned into text before the
        // check.
        await(() -> AndroidPhoneBookSynchronizer.Companion.getBalonetContactsPref().getStringSet("pendingAdd", Set.of())
                .containsAll(List.of(String.valueOf(bob.uid), String.valueOf(carol.uid))));

        // Carol deletes her account with the code the server sent her, so the next contacts load
        // lacks her.
        carol.request(new RequestSendDeleteAccountCode());
        carol.request(new RequestDeleteAccount(server.getSentCode("carol")));
        // the app opened again, to its root
        Activity again = launch();
        // The relaunch may pass through other screens before the root; each is skipped where it
        // has a skip button and followed once it finishes.
        while (!(again instanceof RootActivity)) {
            if (again.findViewById(R.id.skipBtn) != null) {
                StartRunner.touch(again.findViewById(R.id.skipBtn));
            }
            Activity current = again;
            await(current::isFinishing);
            again = next(current);
        }
        // Carol leaves the phone book through a delete whose where clause names her uid, e.g.
        // "sync2 = 42" for uid 42.
        await(() -> book.getDeleteStatements().stream().anyMatch(d -> ("sync2 = " + carol.uid).equals(d.getWhere())));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewGroupsAvatarIsTheSquareCroppedFromThePickedImage() throws Exception {
        Activity root = reachTheChatList("alice");
        // A form-type group is made straight through the messenger; the await yields its id, which
        // is wrapped as a group peer.
        Peer form = Peer.group(Awaits.await(ActorSDKMessenger.messenger().createGroup("Poll", null, new int[0], ApiGroupType.FORM, null, null, null)));
        // a copy of the form, as its info screen's clone entry makes it
        for (Shortcut shortcut : ActorSDKMessenger.messenger().getModuleContext().getFormModule().getGroupShortcuts(root, form)) {
            // Only the clone shortcut runs, and it opens the group creation screen from the root.
            if (shortcut.id.equals("FORM_SETTINGS_CLONE")) {
                shortcut.callback.apply(root);
            }
        }
        // The cast gives access to the fragment manager that is read near the end.
        FragmentActivity create = (FragmentActivity) next(root);
        create.findViewById(R.id.createGroupPickAvatarIB).performClick();
        // The pick request is only peeked, so that it can be answered with the avatar at the end.
        Intent pickAvatar = shadowOf(create).peekNextStartedActivityForResult().intent;
        Activity picker = next(create);
        File photo = new File(picker.getCacheDir(), "photo.png");
        // A 40 by 30 image: a square cut from it is at most 30 by 30, the size asserted below.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The picker's own request is taken off the queue and answered with the image file's URI,
        // after which the picker asks for a crop.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        Intent cropImage = shadowOf(picker).peekNextStartedActivityForResult().intent;
        Activity crop = next(picker);
        ViewGroup screen = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) screen.getChildAt(0)).getChildAt(2).performClick();
        // The crop activity's result is passed back under the crop request, and the picker then
        // sets its own result.
        shadowOf(picker).receiveResult(cropImage, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Intent avatar = shadowOf(picker).getResultIntent();
        // The picker's result names the cropped file in its image extra.
        Bitmap square = BitmapFactory.decodeFile(avatar.getStringExtra("image"));
        assertEquals(List.of(30, 30), List.of(square.getWidth(), square.getHeight()));

        // The picker's result answers the creation screen's pick request peeked above.
        shadowOf(create).receiveResult(pickAvatar, shadowOf(picker).getResultCode(), avatar);
        ((EditText) create.findViewById(R.id.createGroupTitleTIET)).setText("Board");
        shadowOf(create).clickMenuItem(R.id.next);
        await(() -> create.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof GroupTypeFragment));
        // The new group's id is read from the arguments of the group-type fragment that the next
        // step shows.
        int gid = create.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GroupTypeFragment)
                .findFirst().get().requireArguments().getInt("groupId");
        // The avatar is checked on the group's stored value, not on a view.
        await(() -> ActorSDKMessenger.groups().get(gid).getAvatar().get() != null);
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        Activity auth = signInAs("bob");
        // Whatever code the server sent, the typed one differs from it.
        String wrong = server.getSentCode("bob").equals("00000") ? "11111" : "00000";
        ((EditText) auth.findViewById(R.id.validateCodeET)).setText(wrong);
        auth.findViewById(R.id.validateCodeContinueBTN).performClick();
        TextView error = auth.findViewById(R.id.validateCodeErrorTV);
        await(() -> error.getText().length() > 0);
        assertEquals(auth.getString(R.string.auth_error_code_invalid), error.getText().toString());
        // A refused code keeps the auth activity open on the code step.
        assertTrue(!auth.isFinishing());
    }
}
