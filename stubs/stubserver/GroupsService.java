/*
 * Every handler looks its group up through find, which rejects an unknown or deleted id and, given
 * a peer, a wrong access hash; it then checks rights through isAdmin, which reads only the admin
 * flag of the user's member record, changes the Group in place, and calls notify, which sends each
 * recipient the view computed for that recipient. Deleting only marks a group, so find turns it
 * away afterwards, while members still lists its members. The messages field is set from outside
 * and is needed before a create that copies another group, which calls it after the new group's
 * first notify. The creator's member record is made with the admin flag, and MAKE_OWNER gives that
 * flag to the new owner without clearing the old owner's.
 */
package stubserver;

import im.actor.core.api.ApiAvatar;
import im.actor.core.api.ApiAvatarImage;
import im.actor.core.api.ApiBoolValue;
import im.actor.core.api.ApiFileLocation;
import im.actor.core.api.ApiGroup;
import im.actor.core.api.ApiGroupOutPeer;
import im.actor.core.api.ApiGroupType;
import im.actor.core.api.ApiLongValue;
import im.actor.core.api.ApiMapValue;
import im.actor.core.api.ApiMapValueItem;
import im.actor.core.api.ApiMember;
import im.actor.core.api.ApiMemberAction;
import im.actor.core.api.ApiRawValue;
import im.actor.core.api.ApiStringValue;
import im.actor.core.api.ApiUser;
import im.actor.core.api.ApiUserOutPeer;
import im.actor.core.api.rpc.RequestBlockUser;
import im.actor.core.api.rpc.RequestCreateGroup;
import im.actor.core.api.rpc.RequestDeleteGroup;
import im.actor.core.api.rpc.RequestEditGroup;
import im.actor.core.api.rpc.RequestEditGroupExt;
import im.actor.core.api.rpc.RequestEditMember;
import im.actor.core.api.rpc.RequestGetData;
import im.actor.core.api.rpc.RequestLoadMembers;
import im.actor.core.api.rpc.ResponseCreateGroup;
import im.actor.core.api.rpc.ResponseGetData;
import im.actor.core.api.rpc.ResponseGroupExtResponse;
import im.actor.core.api.rpc.ResponseLoadMembers;
import im.actor.core.api.rpc.ResponseSeq;
import im.actor.core.api.updates.UpdateGroupChanged;
import im.actor.core.network.parser.Response;
import im.actor.runtime.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stand-in server's groups (see StubServer): each group with its members and their roles, the
 * users blocked from it and its ext values, and the users that each user blocked. The owner and
 * the admins change a group, whose letter counters its members and those of the groups under it
 * raise too; a member of the parent joins a group open to the parent's members,
 * anyone one with a public link (short name). Each change reaches every user that it concerns as
 * an UpdateGroupChanged in that user's sequence, with the group as that user now sees it.
 */
class GroupsService {

    /**
     * How many groups of one type a user may own.
     */
    static final int OWNED_LIMIT = 50;

    private static class Group {
        int id;
        long accessHash;
        String title;
        ApiAvatar avatar;
        ApiGroupType type;
        int ownerId;
        Integer parentId;
        String shortName;
        boolean accessInParent;
        boolean deleted;
        List<ApiMapValueItem> ext = new ArrayList<>();
        final Map<Integer, ApiMember> members = new LinkedHashMap<>();
        final Set<Integer> blocked = new HashSet<>();
    }

    private final StubServer server;
    MessagesService messages;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Group> groups = new HashMap<>();
    private final Map<Integer, Set<Integer>> blockedUsers = new HashMap<>();

    GroupsService(StubServer server) {
        this.server = server;
        server.on(RequestCreateGroup.HEADER, this::create);
        server.on(RequestEditGroupExt.HEADER, this::editExt);
        server.on(RequestEditGroup.HEADER, this::edit);
        server.on(RequestEditMember.HEADER, this::editMember);
        server.on(RequestDeleteGroup.HEADER, this::delete);
        server.on(RequestLoadMembers.HEADER, this::loadMembers);
        server.on(RequestBlockUser.HEADER, this::blockUser);
        server.on(RequestGetData.HEADER, this::getData);
    }

    private Response create(StubServer.Session session, RequestCreateGroup request) throws StubServer.RpcError {
        ApiGroupType type = request.getGroupType() != null ? request.getGroupType() : ApiGroupType.GROUP;
        if (request.getOrganId() != null && !isAdmin(find(request.getOrganId()), session.uid)) {
            throw new StubServer.RpcError(403, "FORBIDDEN", "Only the admins of the parent create groups in it");
        }
        int owned = 0;
        for (Group g : groups.values()) {
            if (g.ownerId == session.uid && g.type == type && !g.deleted) {
                owned++;
            }
        }
        if (owned >= OWNED_LIMIT) {
            throw new StubServer.RpcError(400, "GROUP_HAS_EXCEEDED", "Too many groups of this type");
        }
        Group g = new Group();
        g.id = StubServer.nextId();
        g.accessHash = random.nextLong();
        g.title = request.getTitle();
        g.type = type;
        g.ownerId = session.uid;
        g.parentId = request.getOrganId();
        if (request.getExt() != null) {
            g.ext.addAll(request.getExt().getItems());
        }
        if (request.getCopyGroup() != null) {
            for (ApiMapValueItem item : find(request.getCopyGroup().getGroupId()).ext) {
                if (request.getCopyGroup().getFields().contains(item.getKey())) {
                    setExt(g, item.getKey(), item.getValue());
                }
            }
        }
        long now = System.currentTimeMillis();
        g.members.put(session.uid, new ApiMember(session.uid, session.uid, now, true, false));
        for (ApiUserOutPeer peer : request.getUsers()) {
            user(peer.getUid());
            g.members.putIfAbsent(peer.getUid(), new ApiMember(peer.getUid(), session.uid, now, false, false));
        }
        groups.put(g.id, g);
        notify(g);
        if (request.getCopyGroup() != null) {
            messages.copy(request.getCopyGroup().getGroupId(), g.id, request.getCopyGroup().getFields(), session.uid);
        }
        List<ApiUser> users = new ArrayList<>();
        List<ApiUserOutPeer> peers = new ArrayList<>();
        for (int uid : g.members.keySet()) {
            users.add(server.getUser(session.uid, uid));
            peers.add(new ApiUserOutPeer(uid, server.getUser(uid).getAccessHash()));
        }
        return new ResponseCreateGroup(0, new byte[0], now, view(g, session.uid), users, peers);
    }

    private Response editExt(StubServer.Session session, RequestEditGroupExt request) throws StubServer.RpcError {
        Group g = find(request.getGroupPeer());
        // Every member who reads or writes a letter raises the letter counters of the mailbox or of its organ
        if (!List.of("meta-count-in", "meta-count-out").contains(request.getKey()) || !memberAtOrUnder(g, session.uid)) {
            admin(g, session.uid);
        }
        setExt(g, request.getKey(), request.getValue());
        notify(g);
        return new ResponseGroupExtResponse(0, new byte[0], new ApiMapValue(new ArrayList<>(g.ext)));
    }

    private Response edit(StubServer.Session session, RequestEditGroup request) throws StubServer.RpcError {
        Group g = admin(request.getGroupPeer(), session.uid);
        switch (request.getField()) {
            case TITLE:
                g.title = ((ApiStringValue) request.getValue()).getText();
                break;
            case SHORT_NAME:
                g.shortName = request.getValue() != null ? ((ApiStringValue) request.getValue()).getText() : null;
                break;
            case ACCESS_IN_PARENT:
                g.accessInParent = ((ApiBoolValue) request.getValue()).value();
                break;
            case AVATAR:
                ApiAvatarImage image = null;
                if (request.getValue() != null) {
                    Map<String, Long> file = new HashMap<>();
                    for (ApiMapValueItem item : ((ApiMapValue) request.getValue()).getItems()) {
                        file.put(item.getKey(), ((ApiLongValue) item.getValue()).getValue());
                    }
                    image = new ApiAvatarImage(new ApiFileLocation(file.get("file_id"), file.get("access_hash")),
                            file.get("file_size").intValue());
                }
                g.avatar = image != null ? new ApiAvatar(image, image) : null;
                break;
            case PARENT:
                Integer parentId = request.getValue() != null ? (int) ((ApiLongValue) request.getValue()).getValue() : null;
                if (parentId != null && !isAdmin(find(parentId), session.uid)) {
                    throw new StubServer.RpcError(403, "FORBIDDEN", "Only the admins of the parent add groups to it");
                }
                g.parentId = parentId;
                break;
            default:
                throw new StubServer.RpcError(400, "FIELD_INVALID", "No such field");
        }
        notify(g);
        return new ResponseSeq(0, new byte[0]);
    }

    private Response editMember(StubServer.Session session, RequestEditMember request) throws StubServer.RpcError {
        Group g = find(request.getGroupPeer());
        int uid = request.getUserPeer().getUid();
        ApiMember member = g.members.get(uid);
        switch (request.getAction()) {
            case JOIN:
                if (g.blocked.contains(session.uid)) {
                    throw new StubServer.RpcError(403, "USER_IS_BANNED", "Blocked from the group");
                }
                boolean open = g.shortName != null
                        || (g.accessInParent && g.parentId != null && find(g.parentId).members.containsKey(session.uid));
                if (!open) {
                    throw new StubServer.RpcError(403, "FORBIDDEN", "The group is private");
                }
                g.members.putIfAbsent(session.uid, new ApiMember(session.uid, session.uid, System.currentTimeMillis(), false, false));
                break;
            case LEAVE:
                if (g.ownerId == session.uid) {
                    throw new StubServer.RpcError(403, "FORBIDDEN", "The owner can't leave");
                }
                g.members.remove(session.uid);
                break;
            case INVITE:
                admin(g, session.uid);
                if (g.blocked.contains(uid)) {
                    throw new StubServer.RpcError(403, "USER_IS_BANNED", "Blocked from the group");
                }
                user(uid);
                g.members.putIfAbsent(uid, new ApiMember(uid, session.uid, System.currentTimeMillis(), false, false));
                break;
            case UNBLOCK:
                admin(g, session.uid);
                g.blocked.remove(uid);
                break;
            case MAKE_OWNER:
                if (g.ownerId != session.uid) {
                    throw new StubServer.RpcError(403, "FORBIDDEN", "Only the owner hands the group on");
                }
                if (member == null) {
                    throw new StubServer.RpcError(400, "USER_NOT_MEMBER", "Not a member");
                }
                g.members.put(uid, new ApiMember(uid, member.getInviterUid(), member.getDate(), true, false));
                g.ownerId = uid;
                break;
            default:
                admin(g, session.uid);
                if (uid == g.ownerId) {
                    throw new StubServer.RpcError(403, "FORBIDDEN", "The owner's role doesn't change");
                }
                if (request.getAction() == ApiMemberAction.BLOCK) {
                    user(uid);
                    g.blocked.add(uid);
                    g.members.remove(uid);
                } else if (member == null) {
                    throw new StubServer.RpcError(400, "USER_NOT_MEMBER", "Not a member");
                } else if (request.getAction() == ApiMemberAction.KICK) {
                    g.members.remove(uid);
                } else {
                    boolean isAdmin = request.getAction() == ApiMemberAction.MAKE_ADMIN;
                    boolean isGuest = request.getAction() == ApiMemberAction.MAKE_GUEST;
                    g.members.put(uid, new ApiMember(uid, member.getInviterUid(), member.getDate(), isAdmin, isGuest));
                }
        }
        notify(g, uid);
        return new ResponseSeq(0, new byte[0]);
    }

    private Response delete(StubServer.Session session, RequestDeleteGroup request) throws StubServer.RpcError {
        Group g = find(request.getGroupPeer());
        if (g.ownerId != session.uid) {
            throw new StubServer.RpcError(403, "FORBIDDEN", "Only the owner deletes the group");
        }
        for (Group child : groups.values()) {
            if (!child.deleted && child.parentId != null && child.parentId == g.id) {
                throw new StubServer.RpcError(400, "GROUP_HAS_CHILD", "Delete the groups in it first");
            }
        }
        g.deleted = true;
        notify(g);
        return new ResponseSeq(0, new byte[0]);
    }

    /**
     * A page of the members (its cursor is the offset of the next page), or all the blocked
     * users; the blocked are for the admins to see.
     */
    private Response loadMembers(StubServer.Session session, RequestLoadMembers request) throws StubServer.RpcError {
        Group g = find(request.getGroupPeer());
        if (request.isBlocked() ? !isAdmin(g, session.uid) : !g.members.containsKey(session.uid)) {
            throw new StubServer.RpcError(403, "FORBIDDEN", "Not for this user");
        }
        List<ApiMember> found = new ArrayList<>();
        for (int uid : request.isBlocked() ? g.blocked : g.members.keySet()) {
            ApiUser u = server.getUser(uid);
            String query = request.getQuery() != null ? request.getQuery().toLowerCase() : "";
            if (u.getName().toLowerCase().contains(query) || u.getNick().toLowerCase().contains(query)) {
                found.add(request.isBlocked() ? new ApiMember(uid, 0, 0, false, false) : g.members.get(uid));
            }
        }
        int from = request.getNext() != null ? Integer.parseInt(new String(request.getNext())) : 0;
        int to = request.isBlocked() ? found.size() : Math.min(from + request.getLimit(), found.size());
        List<ApiMember> page = new ArrayList<>(found.subList(Math.min(from, to), to));
        List<ApiUser> users = new ArrayList<>();
        for (ApiMember m : page) {
            users.add(server.getUser(session.uid, m.getUid()));
        }
        return new ResponseLoadMembers(page, users, to < found.size() ? String.valueOf(to).getBytes() : null);
    }

    private Response blockUser(StubServer.Session session, RequestBlockUser request) throws StubServer.RpcError {
        user(request.getUserPeer().getUid());
        Set<Integer> blocked = blockedUsers.computeIfAbsent(session.uid, k -> new HashSet<>());
        if (request.isBlocked()) {
            blocked.add(request.getUserPeer().getUid());
        } else {
            blocked.remove(request.getUserPeer().getUid());
        }
        return new ResponseSeq(0, new byte[0]);
    }

    /**
     * The ids of the group's members; none for no such group.
     */
    Set<Integer> members(int groupId) {
        Group g = groups.get(groupId);
        return g != null ? new HashSet<>(g.members.keySet()) : new HashSet<>();
    }

    private Group find(ApiGroupOutPeer peer) throws StubServer.RpcError {
        Group g = find(peer.getGroupId());
        if (g.accessHash != peer.getAccessHash()) {
            throw new StubServer.RpcError(400, "GROUP_NOT_FOUND", "No such group");
        }
        return g;
    }

    private Group find(int id) throws StubServer.RpcError {
        Group g = groups.get(id);
        if (g == null || g.deleted) {
            throw new StubServer.RpcError(400, "GROUP_NOT_FOUND", "No such group");
        }
        return g;
    }

    private void user(int uid) throws StubServer.RpcError {
        if (server.getUser(uid) == null) {
            throw new StubServer.RpcError(400, "USER_NOT_FOUND", "No such user");
        }
    }

    private Group admin(ApiGroupOutPeer peer, int uid) throws StubServer.RpcError {
        return admin(find(peer), uid);
    }

    private Group admin(Group g, int uid) throws StubServer.RpcError {
        if (!isAdmin(g, uid)) {
            throw new StubServer.RpcError(403, "FORBIDDEN", "Only admins make this change");
        }
        return g;
    }

    /**
     * What a web channel's page asks the app for: the member who opens it (userId, name, groupId,
     * date) as JSON, encrypted with the channel's key (temp-seckey) by AES/CBC/PKCS5Padding, the IV
     * first, in Base64, so that the site, which holds the key, can trust it.
     */
    private Response getData(StubServer.Session session, RequestGetData request) throws StubServer.RpcError {
        Group g = find(request.getGroupId());
        ApiRawValue key = null;
        for (ApiMapValueItem item : g.ext) {
            if (item.getKey().equals("temp-seckey")) {
                key = item.getValue();
            }
        }
        if (!g.members.containsKey(session.uid) || !(key instanceof ApiStringValue)) {
            throw new StubServer.RpcError(400, "DATA_NOT_FOUND", "The channel has no key, or the user is not its member");
        }
        try {
            String json = new JSONObject().put("userId", session.uid).put("name", server.getUser(session.uid).getName())
                    .put("groupId", g.id).put("date", System.currentTimeMillis()).toString();
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(((ApiStringValue) key).getText().getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
            byte[] data = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, data, 0, iv.length);
            System.arraycopy(encrypted, 0, data, iv.length, encrypted.length);
            return new ResponseGetData(Base64.getEncoder().encodeToString(data));
        } catch (Exception e) {
            throw new StubServer.RpcError(400, "KEY_INVALID", "The channel's key is not an AES key");
        }
    }

    /**
     * Whether the user is a member of the group or of a group under it.
     */
    private boolean memberAtOrUnder(Group g, int uid) {
        for (Group child : groups.values()) {
            if (!child.deleted && child.parentId != null && child.parentId == g.id && memberAtOrUnder(child, uid)) {
                return true;
            }
        }
        return g.members.containsKey(uid);
    }

    private static boolean isAdmin(Group g, int uid) {
        ApiMember m = g.members.get(uid);
        return m != null && Boolean.TRUE.equals(m.isAdmin());
    }

    private static void setExt(Group g, String key, ApiRawValue value) {
        g.ext.removeIf(item -> item.getKey().equals(key));
        if (value != null) {
            g.ext.add(new ApiMapValueItem(key, value));
        }
    }

    /**
     * Sends the group to its members, the other users named, and, when the parent's members may
     * join it, to those.
     */
    private void notify(Group g, int... others) {
        Set<Integer> to = new HashSet<>(g.members.keySet());
        for (int uid : others) {
            to.add(uid);
        }
        if (g.accessInParent && g.parentId != null && groups.containsKey(g.parentId)) {
            to.addAll(groups.get(g.parentId).members.keySet());
        }
        for (int uid : to) {
            server.sendUpdate(uid, new UpdateGroupChanged(view(g, uid)));
        }
    }

    /**
     * The group as the user sees it: the user's membership and rights in it.
     */
    private ApiGroup view(Group g, int uid) {
        ApiMember m = g.members.get(uid);
        boolean member = m != null;
        boolean admin = isAdmin(g, uid);
        boolean guest = member && Boolean.TRUE.equals(m.isGuest());
        boolean write = member && !guest && (admin || g.type != ApiGroupType.CHANNEL);
        return new ApiGroup(g.id, g.accessHash, g.title, g.avatar, g.members.size(), member, g.type,
                new ApiMapValue(new ArrayList<>(g.ext)), null, g.shortName, g.ownerId, g.parentId, g.accessInParent,
                g.deleted, false, guest, admin, member && uid != g.ownerId, uid == g.ownerId, member, admin, admin,
                write, write, new ArrayList<>(g.members.values()));
    }
}
