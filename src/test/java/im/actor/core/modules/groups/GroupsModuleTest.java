/*
 * Drives group features of one messenger against a StubServer: groups of each type, an avatar,
 * kicking, inviting and promoting members, ext values, per-group subsystem settings, joining rules
 * and deletion. The messenger is taken once per test and reused, and signIn signs out before
 * logging in under a new username. A test therefore acts as one user after another, and the latest
 * signIn decides who the following calls act for. assertRefused expects a promise to fail with a
 * given RpcException tag, and members reads the group's member list from the server.
 */
package im.actor.core.modules.groups;

import static im.actor.core.Awaits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import im.actor.core.AndroidMessenger;
import im.actor.core.Configuration;
import im.actor.core.api.ApiGroupType;
import im.actor.core.api.ApiMember;
import im.actor.core.api.ApiStringValue;
import im.actor.core.entity.GroupMember;
import im.actor.core.entity.GroupType;
import im.actor.core.entity.Peer;
import im.actor.core.modules.finance.entity.Currency;
import im.actor.core.modules.groups.router.GroupRouter;
import im.actor.core.network.RpcException;
import im.actor.core.viewmodel.GroupVM;
import im.actor.runtime.eventbus.Event;
import im.actor.runtime.promise.Promise;
import im.actor.sdk.util.ActorSDKMessenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/**
 * Groups through the messenger that the app builds, signed in to the stand-in server; the users
 * take turns on it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsModuleTest {

    private StubServer server;
    /**
     * Shared by every signIn of a test, so each user who signs in takes it over from the previous
     * one.
     */
    private AndroidMessenger messenger;

    @Before
    public void start() throws Exception {
        server = new StubServer(0);
        System.setProperty(Configuration.ENDPOINT_SETTING, "tcp://127.0.0.1:" + server.getPort());
        messenger = ActorSDKMessenger.messenger();
    }

    @After
    public void stop() throws Exception {
        System.clearProperty(Configuration.ENDPOINT_SETTING);
        server.close();
    }

    /**
     * Passes only when awaiting the promise throws an RpcException with exactly this tag. A
     * promise that succeeds fails the test with "not refused". Any other exception, including that
     * AssertionError, propagates out of the test.
     */
    private static void assertRefused(String tag, Promise<?> promise) throws Exception {
        try {
            await(promise);
            fail("not refused");
        } catch (RpcException e) {
            assertEquals(tag, e.getTag());
        }
    }

    /**
     * Signs out first if someone is logged in. It then logs in by username with the code the
     * server recorded as sent and returns the new user's id. Calling it for bob and then alice
     * leaves alice signed in, while bob's account and uid exist for later use.
     */
    private int signIn(String name) throws Exception {
        if (messenger.isLoggedIn()) {
            messenger.signOut();
        }
        await(messenger.requestStartUsernameAuth(name));
        await(messenger.validateCode(server.getSentCode(name)));
        return messenger.myUid();
    }

    /**
     * Loads at most ten members of group gid and returns their uids in the order the server lists
     * them. When admins is true, only administrators' uids are returned.
     */
    private List<Integer> members(int gid, boolean admins) throws Exception {
        List<Integer> res = new ArrayList<>();
        for (GroupMember m : await(messenger.loadMembers(gid, 10, null, null)).getMembers()) {
            if (!admins || m.isAdministrator()) {
                res.add(m.getUid());
            }
        }
        return res;
    }

    @Test
    public void createsGroupsOfEachTypeManagesMembersAndKeepsExtValues() throws Exception {
        int bob = signIn("bob");
        int alice = signIn("alice");
        // OTHER is skipped. Each remaining type gets a group named after the type, and its view
        // model must report that type, that name, membership and the right to edit admins.
        for (GroupType type : GroupType.values()) {
            if (type != GroupType.OTHER) {
                int id = await(messenger.createGroup(type.name(), null, new int[0], type.getApiGroupType(), null, null, null));
                GroupVM vm = messenger.getGroup(id);
                assertEquals(type, vm.getGroupType());
                assertEquals(type.name(), vm.getName().get());
                assertTrue(vm.isMember().get() && vm.getIsCanEditAdmins().get());
            }
        }

        // A three-byte file in the app's cache directory serves as the avatar. Its size, 3, is
        // later checked on the large image's file reference.
        File avatar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        Files.write(avatar.toPath(), new byte[]{1, 2, 3});
        int gid = await(messenger.createGroup("team", avatar.getPath(), new int[]{bob}, ApiGroupType.GROUP, null, null, null));
        // The avatar is not present when createGroup resolves, so the test waits until the view
        // model holds one.
        await(() -> messenger.getGroup(gid).getAvatar().get() != null);
        assertEquals(3, messenger.getGroup(gid).getAvatar().get().getLargeImage().getFileReference().getFileSize());
        // Creator first, then the invited member, as the server lists them.
        assertEquals(List.of(alice, bob), members(gid, false));
        await(messenger.kickMember(gid, bob));
        assertEquals(List.of(alice), members(gid, false));
        await(messenger.inviteMember(gid, bob));
        // The list is subscribed before makeAdmin, so the role-change event is captured. A
        // CopyOnWriteArrayList lets the bus add to it while the test reads it.
        List<Event> events = new CopyOnWriteArrayList<>();
        messenger.getModuleContext().getEvents().subscribe(events::add, GroupRouter.GroupMemberRoleChangedEvent.EVENT);
        await(messenger.makeAdmin(gid, bob));
        assertEquals(List.of(alice, bob), members(gid, true));
        // events.get(0) is read right after makeAdmin resolves, so the event must already have
        // been delivered by then.
        GroupRouter.GroupMemberRoleChangedEvent changed = (GroupRouter.GroupMemberRoleChangedEvent) events.get(0);
        assertTrue(changed.getPeer().equals(Peer.group(gid)) && changed.getUid() == bob && changed.isAdmin());
        // The view model's member count is not asserted at once but waited on until it reads 2.
        await(() -> messenger.getGroup(gid).getMembersCount().get() == 2);

        // The value stored under the key is read back from the locally held group right after
        // addExt resolves, without waiting.
        await(messenger.getModuleContext().getGroupsModule().addExt(gid, "meta-reaction", new ApiStringValue("NONE")));
        GroupsModule groups = messenger.getModuleContext().getGroupsModule();
        assertEquals("NONE", ((ApiStringValue) groups.getExt(groups.groups().getValue(gid), "meta-reaction")).getText());

    }

    @Test
    public void subsystemSettingsAreKeptInGroupExt() throws Exception {
        int bob = signIn("bob");
        signIn("alice");
        // A NETWORK group with bob in it. A position is stored per member, and the creator, who
        // has none, reads back null.
        int gid = await(messenger.createGroup("net", null, new int[]{bob}, ApiGroupType.NETWORK, null, null, null));
        await(messenger.getNetworkModule().setMemberPosition(Peer.group(gid), bob, "manager"));
        assertEquals("manager", messenger.getNetworkModule().getMemberPosition(Peer.group(gid), bob));
        assertEquals(null, messenger.getNetworkModule().getMemberPosition(Peer.group(gid), messenger.myUid()));

        // A new FINANCE group reads IRT as its currency before any is set; setCurrency then
        // replaces it with USD.
        Peer ledger = Peer.group(await(messenger.createGroup("ledger", null, new int[0], ApiGroupType.FINANCE, null, null, null)));
        assertEquals(Currency.IRT, messenger.getFinanceModule().getCurrency(ledger));
        await(messenger.getFinanceModule().setCurrency(ledger, Currency.USD));
        assertEquals(Currency.USD, messenger.getFinanceModule().getCurrency(ledger));
    }

    @Test
    public void joinsOnlyOpenGroupsAndKeepsNetworksWithGroupsInThem() throws Exception {
        // bob signs in first so that his account exists. Alice then builds a network with an open
        // and a closed child group, plus a separate group that bans bob.
        int bob = signIn("bob");
        signIn("alice");
        int network = await(messenger.createGroup("net", null, new int[]{bob}, ApiGroupType.NETWORK, null, null, null));
        int open = await(messenger.createGroup("open", null, new int[0], ApiGroupType.GROUP, network, null, null));
        // Only this child is opened to members of the parent network; closed keeps its default
        // access.
        await(messenger.editGroupAccessInParent(open, true));
        int closed = await(messenger.createGroup("closed", null, new int[0], ApiGroupType.GROUP, network, null, null));
        int banned = await(messenger.createGroup("banned", null, new int[]{bob}, ApiGroupType.GROUP, null, null, null));
        await(messenger.blockMember(banned, bob));
        List<Integer> blocked = new ArrayList<>();
        for (ApiMember m : await(messenger.loadBlockMembers(banned, null))) {
            blocked.add(m.getUid());
        }
        assertEquals(List.of(bob), blocked);
        // The network still has child groups, so deleting it is refused with GROUP_HAS_CHILD.
        assertRefused("GROUP_HAS_CHILD", messenger.deleteGroup(network));

        // From here on the messenger acts as bob.
        signIn("bob");
        GroupsModule.Groups groups = messenger.getModuleContext().getGroupsModule().groups();
        // bob's client learns of the open group without being its member, and the engine lists it
        // under the network as its parent.
        await(() -> groups.getValue(open) != null && !groups.getValue(open).isMember());
        assertTrue(groups.getEngine().getValuesWithParentId(network).stream().anyMatch(g -> g.getGroupId() == open));
        await(messenger.joinGroup(open));
        await(() -> messenger.getGroup(open).isMember().get());
        // Joining does not grant renaming. bob also cannot join the closed child or the group that
        // bans him, and cannot create a child in the network.
        assertRefused("FORBIDDEN", messenger.editGroupTitle(open, "mine"));
        assertRefused("FORBIDDEN", messenger.joinGroup(closed));
        assertRefused("USER_IS_BANNED", messenger.joinGroup(banned));
        assertRefused("FORBIDDEN", messenger.createGroup("mine", null, new int[0], ApiGroupType.GROUP, network, null, null));

        // Back as alice, the children are deleted first; deleting the network then succeeds and
        // its view model is marked deleted.
        signIn("alice");
        await(messenger.deleteGroup(open));
        await(messenger.deleteGroup(closed));
        await(messenger.deleteGroup(network));
        await(() -> messenger.getGroup(network).getIsDeleted().get());
    }
}
