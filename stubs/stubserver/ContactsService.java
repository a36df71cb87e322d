package stubserver;

import im.actor.core.api.ApiUser;
import im.actor.core.api.ApiUserOutPeer;
import im.actor.core.api.rpc.RequestGetContacts;
import im.actor.core.api.rpc.ResponseGetContacts;
import im.actor.core.network.parser.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in server's contacts (see StubServer): the server has no phone book to match, so
 * every other user that signed up is a contact of each user.
 */
class ContactsService {

    private final StubServer server;

    ContactsService(StubServer server) {
        this.server = server;
        server.on(RequestGetContacts.HEADER, this::contacts);
    }

    private Response contacts(StubServer.Session session, RequestGetContacts request) {
        List<ApiUser> users = new ArrayList<>();
        List<ApiUserOutPeer> peers = new ArrayList<>();
        for (ApiUser u : server.getUsers()) {
            if (u.getId() != session.uid && !Boolean.TRUE.equals(u.isDeleted())) {
                users.add(server.getUser(session.uid, u.getId()));
                peers.add(new ApiUserOutPeer(u.getId(), u.getAccessHash()));
            }
        }
        return new ResponseGetContacts(users, false, peers);
    }
}
