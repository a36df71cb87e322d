/*
 * Registers one handler per request type with the server in the constructor. Each handler first
 * resolves the conversation through find, which keys a group by its id and a private chat by the
 * two user ids, smaller first, so both users reach the same history; it refuses users who are not
 * members. Handlers that change a message then pass an update to every other member through
 * notify. Reads go through visible, which hides what the user deleted with the chat.
 */
package stubserver;

import im.actor.core.api.ApiDialog;
import im.actor.core.api.ApiDocumentMessage;
import im.actor.core.api.ApiJsonMessage;
import im.actor.core.api.ApiListLoadMode;
import im.actor.core.api.ApiMapValue;
import im.actor.core.api.ApiMessage;
import im.actor.core.api.ApiMessageContainer;
import im.actor.core.api.ApiMessageReaction;
import im.actor.core.api.ApiOutPeer;
import im.actor.core.api.ApiPeer;
import im.actor.core.api.ApiPeerType;
import im.actor.core.api.ApiSearchItem;
import im.actor.core.api.ApiTextMessage;
import im.actor.core.api.ApiUser;
import im.actor.core.api.rpc.RequestArchiveMessages;
import im.actor.core.api.rpc.RequestDeleteChat;
import im.actor.core.api.rpc.RequestDeleteMessage;
import im.actor.core.api.rpc.RequestLoadDialogs;
import im.actor.core.api.rpc.RequestLoadHistory;
import im.actor.core.api.rpc.RequestMessageRead;
import im.actor.core.api.rpc.RequestMessageRemoveReaction;
import im.actor.core.api.rpc.RequestMessageSetReaction;
import im.actor.core.api.rpc.RequestPinMessage;
import im.actor.core.api.rpc.RequestSearchInDialog;
import im.actor.core.api.rpc.RequestSendMessage;
import im.actor.core.api.rpc.RequestUnpinMessage;
import im.actor.core.api.rpc.RequestUpdateMessage;
import im.actor.core.api.rpc.ResponseLoadDialogs;
import im.actor.core.api.rpc.ResponseLoadHistory;
import im.actor.core.api.rpc.ResponseReactionsResponse;
import im.actor.core.api.rpc.ResponseSearchInDialog;
import im.actor.core.api.rpc.ResponseSeq;
import im.actor.core.api.rpc.ResponseSeqDate;
import im.actor.core.api.updates.UpdateMessage;
import im.actor.core.api.updates.UpdateMessageArchived;
import im.actor.core.api.updates.UpdateMessageContentChanged;
import im.actor.core.api.updates.UpdateMessageDelete;
import im.actor.core.api.updates.UpdateMessagePinned;
import im.actor.core.api.updates.UpdateMessageRead;
import im.actor.core.api.updates.UpdateReactionsUpdate;
import im.actor.core.network.parser.Response;
import im.actor.core.network.parser.Update;
import im.actor.runtime.Zip;
import im.actor.runtime.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.IntFunction;

/**
 * The stand-in server's messages (see StubServer): the history of each conversation (a private
 * chat of two users, or a group, whose members the groups service knows), with each user's read
 * date and the date before which the user deleted the chat. A message gets a date of the server,
 * later than every other in its conversation, and each change reaches the other members as an
 * update. History is given a page at a time from a date, older or newer, narrowed by threads,
 * data types, random ids and the archive, so that a client fills the gaps of its copy.
 */
class MessagesService {

    private static class Stored {
        long rid;
        int senderUid;
        long date;
        ApiMessage message;
        Long parentId;
        ApiMapValue ext;
        boolean archived;
        final Map<String, Set<Integer>> reactions = new LinkedHashMap<>();
    }

    private static class Conversation {
        final List<Stored> history = new ArrayList<>();
        final Map<Integer, Long> readDates = new HashMap<>();
        final Map<Integer, Long> deletedBefore = new HashMap<>();
        int groupId;
        int[] users;
    }

    private final StubServer server;
    private final IntFunction<Set<Integer>> groupMembers;
    private final Map<String, Conversation> conversations = new HashMap<>();

    MessagesService(StubServer server, IntFunction<Set<Integer>> groupMembers) {
        this.server = server;
        this.groupMembers = groupMembers;
        server.on(RequestSendMessage.HEADER, this::send);
        server.on(RequestUpdateMessage.HEADER, this::update);
        server.on(RequestDeleteMessage.HEADER, this::delete);
        server.on(RequestLoadHistory.HEADER, this::loadHistory);
        server.on(RequestMessageRead.HEADER, this::read);
        server.on(RequestLoadDialogs.HEADER, this::loadDialogs);
        server.on(RequestMessageSetReaction.HEADER, (StubServer.Session s, RequestMessageSetReaction r) ->
                react(s, r.getPeer(), r.getRid(), r.getCode(), true));
        server.on(RequestMessageRemoveReaction.HEADER, (StubServer.Session s, RequestMessageRemoveReaction r) ->
                react(s, r.getPeer(), r.getRid(), r.getCode(), false));
        server.on(RequestPinMessage.HEADER, (StubServer.Session s, RequestPinMessage r) -> pin(s, r.getPeer(), r.getRid()));
        server.on(RequestUnpinMessage.HEADER, (StubServer.Session s, RequestUnpinMessage r) -> pin(s, r.getPeer(), null));
        server.on(RequestSearchInDialog.HEADER, this::search);
        server.on(RequestDeleteChat.HEADER, this::deleteChat);
        server.on(RequestArchiveMessages.HEADER, this::archive);
    }

    private Response send(StubServer.Session session, RequestSendMessage request) throws StubServer.RpcError {
        Conversation c = find(session.uid, request.getPeer());
        Stored m = get(c, request.getRid());
        if (m == null) {
            m = new Stored();
            m.rid = request.getRid();
            m.senderUid = session.uid;
            m.date = nextDate(c);
            m.message = request.getMessage();
            m.parentId = request.getParentId();
            m.ext = request.getExt();
            c.history.add(m);
            Stored sent = m;
            notify(c, session.uid, uid -> new UpdateMessage(peerFor(c, uid), sent.senderUid, sent.date, sent.rid,
                    sent.message, sent.parentId, sent.ext));
        }
        // This response carries a fixed sequence number of 0 and an empty state, as do the other
        // responses of this service, unlike the Actor server, which returns the user's current
        // update sequence and state.
        return new ResponseSeqDate(0, new byte[0], m.date);
    }

    /**
     * A new group's copy of the records of the data types in a group's history (a project's lists,
     * tags and tasks, under their random ids, so that the tasks keep their lists and tags), sent by
     * the user who makes the group; each member gets them as new messages.
     */
    void copy(int fromGroupId, int toGroupId, List<String> dataTypes, int uid) {
        Conversation from = conversations.getOrDefault("g" + fromGroupId, new Conversation());
        Conversation c = new Conversation();
        c.groupId = toGroupId;
        conversations.put("g" + toGroupId, c);
        for (Stored m : from.history) {
            if (dataTypes.contains(dataType(m.message))) {
                Stored copy = new Stored();
                copy.rid = m.rid;
                copy.senderUid = uid;
                copy.date = nextDate(c);
                copy.message = m.message;
                c.history.add(copy);
                notify(c, 0, member -> new UpdateMessage(peerFor(c, member), uid, copy.date, copy.rid, copy.message, null, null));
            }
        }
    }

    private static long nextDate(Conversation c) {
        return Math.max(System.currentTimeMillis(), c.history.isEmpty() ? 0 : c.history.get(c.history.size() - 1).date + 1);
    }

    private Response update(StubServer.Session session, RequestUpdateMessage request) throws StubServer.RpcError {
        Conversation c = find(session.uid, request.getPeer());
        Stored m = existing(c, request.getRid());
        // A record of a sub-system (a JSON message) is the group's: its members change it too
        if (m.senderUid != session.uid && !(m.message instanceof ApiJsonMessage)) {
            throw new StubServer.RpcError(403, "FORBIDDEN", "Only the sender edits a message");
        }
        m.message = request.getUpdatedMessage();
        notify(c, session.uid, uid -> new UpdateMessageContentChanged(peerFor(c, uid), m.rid, m.message));
        return new ResponseSeqDate(0, new byte[0], m.date);
    }

    private Response delete(StubServer.Session session, RequestDeleteMessage request) throws StubServer.RpcError {
        Conversation c = find(session.uid, request.getPeer());
        List<Long> deleted = new ArrayList<>();
        for (Long rid : request.getRids()) {
            Stored m = get(c, rid);
            if (m != null) {
                c.history.remove(m);
                deleted.add(rid);
            }
        }
        if (!deleted.isEmpty()) {
            notify(c, session.uid, uid -> new UpdateMessageDelete(peerFor(c, uid), deleted));
        }
        return new ResponseSeq(0, new byte[0]);
    }

    private Response archive(StubServer.Session session, RequestArchiveMessages request) throws StubServer.RpcError {
        Conversation c = find(session.uid, request.getPeer());
        for (Long rid : request.getRids()) {
            existing(c, rid).archived = request.isArchived();
        }
        notify(c, session.uid, uid -> new UpdateMessageArchived(peerFor(c, uid), request.getRids(), request.isArchived()));
        return new ResponseSeq(0, new byte[0]);
    }

    /**
     * A page of the history that the user sees, from the date: BACKWARD the newest at or before
     * it, FORWARD the oldest at or after it, BOTH half of each around it.
     */
    private Response loadHistory(StubServer.Session session, RequestLoadHistory request) throws StubServer.RpcError {
        Conversation c = find(session.uid, request.getPeer());
        Set<Long> threads = new HashSet<>(request.getParentIds());
        if (request.isLoadChildren()) {
            for (boolean grown = true; grown; ) {
                grown = false;
                for (Stored m : c.history) {
                    grown |= m.parentId != null && threads.contains(m.parentId) && threads.add(m.rid);
                }
            }
        }
        List<Stored> matching = new ArrayList<>();
        for (Stored m : visible(c, session.uid)) {
            String dataType = dataType(m.message);
            if (m.archived == request.isJustArchive()
                    && (threads.isEmpty() || (m.parentId != null && threads.contains(m.parentId)))
                    && (request.getRandomIds().isEmpty() || request.getRandomIds().contains(m.rid))
                    && (request.getDataTypes().isEmpty() || request.getDataTypes().contains(dataType))
                    && !request.getNotDataTypes().contains(dataType)) {
                matching.add(m);
            }
        }
        List<Stored> older = new ArrayList<>();
        List<Stored> newer = new ArrayList<>();
        for (Stored m : matching) {
            if (m.date <= request.getDate()) {
                older.add(0, m);
            } else {
                newer.add(m);
            }
        }
        List<Stored> page = new ArrayList<>();
        if (request.getLoadMode() == ApiListLoadMode.FORWARD) {
            for (Stored m : matching) {
                if (m.date >= request.getDate() && page.size() < request.getLimit()) {
                    page.add(m);
                }
            }
        } else if (request.getLoadMode() == ApiListLoadMode.BOTH) {
            page.addAll(older.subList(0, Math.min(older.size(), request.getLimit() / 2)));
            page.addAll(newer.subList(0, Math.min(newer.size(), request.getLimit() / 2)));
        } else {
            page.addAll(older.subList(0, Math.min(older.size(), request.getLimit())));
        }
        List<ApiMessageContainer> history = new ArrayList<>();
        Set<Integer> senders = new HashSet<>();
        for (Stored m : page) {
            history.add(new ApiMessageContainer(peerFor(c, session.uid), m.senderUid, m.date, m.rid, m.message,
                    m.parentId, m.ext));
            senders.add(m.senderUid);
        }
        return new ResponseLoadHistory(history, users(session, senders), matching.size());
    }

    private Response read(StubServer.Session session, RequestMessageRead request) throws StubServer.RpcError {
        Conversation c = find(session.uid, request.getPeer());
        c.readDates.merge(session.uid, request.getDate(), Math::max);
        notify(c, session.uid, uid -> new UpdateMessageRead(peerFor(c, uid), request.getDate()));
        return new ResponseSeq(0, new byte[0]);
    }

    /**
     * The user's conversations that hold a message the user sees, by their last message, newest
     * first, older than minDate when it is set.
     */
    private Response loadDialogs(StubServer.Session session, RequestLoadDialogs request) {
        List<ApiDialog> dialogs = new ArrayList<>();
        Set<Integer> users = new HashSet<>();
        for (Conversation c : conversations.values()) {
            List<Stored> seen = members(c).contains(session.uid) ? visible(c, session.uid) : Collections.emptyList();
            if (seen.isEmpty()) {
                continue;
            }
            Stored top = seen.get(seen.size() - 1);
            if (request.getMinDate() > 0 && top.date >= request.getMinDate()) {
                continue;
            }
            long readDate = c.readDates.getOrDefault(session.uid, 0L);
            int unread = 0;
            for (Stored m : seen) {
                if (m.senderUid != session.uid && m.date > readDate) {
                    unread++;
                }
            }
            ApiPeer peer = peerFor(c, session.uid);
            dialogs.add(new ApiDialog(peer, unread, top.date, top.senderUid, top.rid, top.date, top.message));
            users.add(top.senderUid);
            if (peer.getType() == ApiPeerType.PRIVATE) {
                users.add(peer.getId());
            }
        }
        dialogs.sort((a, b) -> Long.compare(b.getSortDate(), a.getSortDate()));
        List<ApiDialog> page = new ArrayList<>(dialogs.subList(0, Math.min(dialogs.size(), request.getLimit())));
        return new ResponseLoadDialogs(new ArrayList<>(), users(session, users), page);
    }

    private Response react(StubServer.Session session, ApiOutPeer peer, long rid, String code, boolean isAdded)
            throws StubServer.RpcError {
        Conversation c = find(session.uid, peer);
        Stored m = existing(c, rid);
        Set<Integer> reacted = m.reactions.computeIfAbsent(code, k -> new HashSet<>());
        if (isAdded) {
            reacted.add(session.uid);
        } else {
            reacted.remove(session.uid);
            if (reacted.isEmpty()) {
                m.reactions.remove(code);
            }
        }
        List<ApiMessageReaction> reactions = new ArrayList<>();
        for (Map.Entry<String, Set<Integer>> e : m.reactions.entrySet()) {
            reactions.add(new ApiMessageReaction(new ArrayList<>(e.getValue()), e.getKey()));
        }
        notify(c, session.uid, uid -> new UpdateReactionsUpdate(peerFor(c, uid), rid, reactions));
        return new ResponseReactionsResponse(0, new byte[0], reactions);
    }

    private Response pin(StubServer.Session session, ApiOutPeer peer, Long rid) throws StubServer.RpcError {
        Conversation c = find(session.uid, peer);
        if (rid != null) {
            existing(c, rid);
        }
        notify(c, session.uid, uid -> new UpdateMessagePinned(peerFor(c, uid), rid));
        return new ResponseSeq(0, new byte[0]);
    }

    /**
     * The messages that the user sees whose text (a text, a caption, or a record's JSON) holds the
     * query, in any case, newest first.
     */
    private Response search(StubServer.Session session, RequestSearchInDialog request) throws StubServer.RpcError {
        Conversation c = find(session.uid, request.getPeer());
        String query = request.getQuery().toLowerCase(Locale.ROOT);
        List<ApiSearchItem> found = new ArrayList<>();
        List<Stored> seen = visible(c, session.uid);
        for (int i = seen.size() - 1; i >= 0; i--) {
            Stored m = seen.get(i);
            String text = null;
            int type = 1;
            String contentType = null;
            if (m.message instanceof ApiTextMessage) {
                text = ((ApiTextMessage) m.message).getText();
            } else if (m.message instanceof ApiDocumentMessage) {
                ApiDocumentMessage doc = (ApiDocumentMessage) m.message;
                text = doc.getCaption() instanceof ApiTextMessage ? ((ApiTextMessage) doc.getCaption()).getText() : doc.getName();
                type = 3;
                contentType = "document";
            } else if (m.message instanceof ApiJsonMessage) {
                text = Zip.getRawJson((ApiJsonMessage) m.message);
                type = 4;
                contentType = dataType(m.message);
            }
            if (text != null && text.toLowerCase(Locale.ROOT).contains(query)
                    && (request.getParentId() == null || request.getParentId().equals(m.parentId))) {
                found.add(new ApiSearchItem(m.rid, m.senderUid, m.parentId, m.date, type, contentType, text));
            }
        }
        int from = Math.min(request.getOffset(), found.size());
        return new ResponseSearchInDialog(new ArrayList<>(found.subList(from,
                Math.min(found.size(), from + request.getLimit()))), found.size());
    }

    /**
     * The user no longer sees the conversation's history up to now, nor the chat, until a new
     * message comes.
     */
    private Response deleteChat(StubServer.Session session, RequestDeleteChat request) throws StubServer.RpcError {
        Conversation c = find(session.uid, request.getPeer());
        c.deletedBefore.put(session.uid, c.history.isEmpty() ? 0 : c.history.get(c.history.size() - 1).date);
        return new ResponseSeq(0, new byte[0]);
    }

    // The conversations

    /**
     * The conversation with the peer, as the user names it; the user must be one of its members.
     */
    private Conversation find(int uid, ApiOutPeer peer) throws StubServer.RpcError {
        String key;
        if (peer.getType() == ApiPeerType.GROUP) {
            key = "g" + peer.getId();
        } else {
            if (server.getUser(peer.getId()) == null) {
                throw new StubServer.RpcError(400, "PEER_NOT_FOUND", "No such user");
            }
            key = "u" + Math.min(uid, peer.getId()) + ":" + Math.max(uid, peer.getId());
        }
        Conversation c = conversations.get(key);
        if (c == null) {
            c = new Conversation();
            if (peer.getType() == ApiPeerType.GROUP) {
                c.groupId = peer.getId();
            } else {
                c.users = new int[]{uid, peer.getId()};
            }
        }
        if (!members(c).contains(uid)) {
            throw new StubServer.RpcError(403, "FORBIDDEN", "Not a member of the conversation");
        }
        conversations.put(key, c);
        return c;
    }

    private Set<Integer> members(Conversation c) {
        if (c.users == null) {
            return groupMembers.apply(c.groupId);
        }
        Set<Integer> res = new HashSet<>();
        for (int uid : c.users) {
            res.add(uid);
        }
        return res;
    }

    /**
     * The conversation as the user sees it: the group, or the other user of a private chat.
     */
    private static ApiPeer peerFor(Conversation c, int uid) {
        if (c.users == null) {
            return new ApiPeer(ApiPeerType.GROUP, c.groupId);
        }
        return new ApiPeer(ApiPeerType.PRIVATE, c.users[0] == uid ? c.users[1] : c.users[0]);
    }

    private List<Stored> visible(Conversation c, int uid) {
        long after = c.deletedBefore.getOrDefault(uid, -1L);
        List<Stored> res = new ArrayList<>();
        for (Stored m : c.history) {
            if (m.date > after) {
                res.add(m);
            }
        }
        return res;
    }

    /**
     * Sends the update to each member of the conversation but the one who made the change.
     */
    private void notify(Conversation c, int from, IntFunction<Update> update) {
        for (int uid : members(c)) {
            if (uid != from) {
                server.sendUpdate(uid, update.apply(uid));
            }
        }
    }

    private static Stored get(Conversation c, long rid) {
        for (Stored m : c.history) {
            if (m.rid == rid) {
                return m;
            }
        }
        return null;
    }

    private static Stored existing(Conversation c, long rid) throws StubServer.RpcError {
        Stored m = get(c, rid);
        if (m == null) {
            throw new StubServer.RpcError(400, "MESSAGE_NOT_FOUND", "No such message");
        }
        return m;
    }

    private List<ApiUser> users(StubServer.Session session, Set<Integer> uids) {
        List<ApiUser> res = new ArrayList<>();
        for (int uid : uids) {
            if (server.getUser(uid) != null) {
                res.add(server.getUser(session.uid, uid));
            }
        }
        return res;
    }

    private static String dataType(ApiMessage message) {
        if (!(message instanceof ApiJsonMessage)) {
            return null;
        }
        try {
            return new JSONObject(Zip.getRawJson((ApiJsonMessage) message)).optString("dataType", null);
        } catch (Exception e) {
            return null;
        }
    }
}
