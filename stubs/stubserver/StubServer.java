package stubserver;

import im.actor.core.api.ApiMapValue;
import im.actor.core.api.ApiMapValueItem;
import im.actor.core.api.ApiStringValue;
import im.actor.core.api.ApiUpdateContainer;
import im.actor.core.api.ApiUser;
import im.actor.core.api.ApiUserOutPeer;
import im.actor.core.api.parser.RpcParser;
import im.actor.core.api.rpc.RequestEditUserLocalName;
import im.actor.core.api.rpc.RequestGetBrandConfigs;
import im.actor.core.api.rpc.RequestGetDifference;
import im.actor.core.api.rpc.RequestGetReferencedEntitites;
import im.actor.core.api.rpc.RequestSearchPeers;
import im.actor.core.api.rpc.RequestStartUsernameAuth;
import im.actor.core.api.rpc.RequestValidateCode;
import im.actor.core.api.rpc.ResponseAuth;
import im.actor.core.api.rpc.ResponseGetBrandConfigs;
import im.actor.core.api.rpc.ResponseGetDifference;
import im.actor.core.api.rpc.ResponseGetReferencedEntitites;
import im.actor.core.api.rpc.ResponseSeq;
import im.actor.core.api.rpc.ResponseStartUsernameAuth;
import im.actor.core.api.updates.UpdateBrandConfigsChanged;
import im.actor.core.network.ActorApi;
import im.actor.core.network.mtp.entity.MTPush;
import im.actor.core.network.mtp.entity.MTRpcError;
import im.actor.core.network.mtp.entity.MTRpcRequest;
import im.actor.core.network.mtp.entity.MTRpcResponse;
import im.actor.core.network.parser.Request;
import im.actor.core.network.parser.Response;
import im.actor.core.network.parser.Update;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the messenger's server, which can't be had: it listens on 127.0.0.1, speaks the
 * app's transport (see ActorApi) and keeps users, sign-in transactions, sessions (by auth key)
 * and each user's sequence of updates in memory. The code of a sign-in is made at random
 * for each transaction and, as an SMS gateway would send it, printed to the log; tests read it
 * with {@link #getSentCode}. Each part of the program registers the requests that it serves with
 * {@link #on}. Start it with {@code java stubserver.StubServer [port]} or -Dstubserver.port.
 */
public class StubServer {

    public static final String PORT_SETTING = "stubserver.port";
    private static final int DIFFERENCE_LIMIT = 50;

    public interface Handler<T extends Request<?>> {
        Response handle(Session session, T request) throws RpcError;
    }

    /**
     * An error answer: a tag such as CODE_INVALID, a code (400 for a bad request, 401 for a
     * signed-out session) and a message.
     */
    public static class RpcError extends Exception {
        private final int code;
        private final String tag;

        public RpcError(int code, String tag, String message) {
            super(message);
            this.code = code;
            this.tag = tag;
        }
    }

    /**
     * An installation by its auth key: the user that it signed in as (0 before) and the
     * connection that it last spoke on.
     */
    public static class Session {
        public int uid;
        private DataOutputStream out;
    }

    /**
     * Ids of users and groups, never given twice in a process, as a server never reuses them: the
     * tests run one server after another in a process, which keeps each peer's history actor.
     */
    private static final AtomicInteger IDS = new AtomicInteger();

    private final RpcParser parser = new RpcParser();
    private final SecureRandom random = new SecureRandom();
    private final ServerSocket serverSocket;
    private final FilesService files;
    private final WalletService wallet;
    private final ConsoleService console;
    private final CollectionsService collections;
    private final Map<Integer, Handler<Request<?>>> handlers = new HashMap<>();
    private final Map<Long, Session> sessions = new HashMap<>();
    private final Map<Integer, ApiUser> users = new HashMap<>();
    private final Map<Integer, Map<Integer, String>> localNames = new HashMap<>();
    private final Map<String, String[]> transactions = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Set<String> brandAdmins = new HashSet<>();
    private final Map<Integer, List<ApiUpdateContainer>> updates = new HashMap<>();
    private String brandConfig = "{\"authentication_type\":0,\"authentication_price\":0,\"min_join_group_price\":0,"
            + "\"max_join_group_price\":0,\"min_voucher_amount\":1000,\"max_voucher_amount\":500000000,"
            + "\"qr_reference\":\"\",\"account_price\":{},\"max_file_size\":104857600,\"console_base_url\":\"%s\"}";

    public StubServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        on(RequestStartUsernameAuth.HEADER, this::startUsernameAuth);
        on(RequestValidateCode.HEADER, this::validateCode);
        on(RequestGetDifference.HEADER, this::getDifference);
        on(RequestGetReferencedEntitites.HEADER, this::getReferencedEntities);
        on(RequestSearchPeers.HEADER, this::searchPeers);
        this.<RequestEditUserLocalName>on(RequestEditUserLocalName.HEADER, (session, request) -> {
            localNames.computeIfAbsent(session.uid, k -> new HashMap<>()).put(request.getUserPeer().getUid(), request.getName());
            return new ResponseSeq(0, new byte[0]);
        });
        on(RequestGetBrandConfigs.HEADER, (session, request) -> new ResponseGetBrandConfigs(brandConfig));
        GroupsService groups = new GroupsService(this);
        groups.messages = new MessagesService(this, groups::members);
        new ContactsService(this);
        files = new FilesService(this);
        wallet = new WalletService(this);
        new AccountService(this, wallet);
        console = new ConsoleService();
        brandConfig = String.format(brandConfig, console.getBaseUrl());
        collections = new CollectionsService(this, files);
        Thread thread = new Thread(this::accept, "stubserver");
        thread.setDaemon(true);
        thread.start();
        log("listening on 127.0.0.1:" + getPort());
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty(PORT_SETTING, "0"));
        new StubServer(port);
        Thread.currentThread().join();
    }

    static int nextId() {
        return IDS.incrementAndGet();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void close() throws IOException {
        serverSocket.close();
        files.close();
        console.close();
        wallet.close();
    }

    /**
     * Serves requests of this HEADER key with the handler, which runs with the server's state
     * locked.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends Request<?>> void on(int header, Handler<T> handler) {
        handlers.put(header, (Handler<Request<?>>) handler);
    }

    /**
     * The handler of requests of this HEADER key, so that a service may add to it.
     */
    public synchronized Handler<Request<?>> handler(int header) {
        return handlers.get(header);
    }

    public WalletService getWallet() {
        return wallet;
    }

    public ConsoleService getConsole() {
        return console;
    }

    public CollectionsService getCollections() {
        return collections;
    }

    public synchronized String getSentCode(String username) {
        return sentCodes.get(username);
    }

    public synchronized ApiUser getUser(int uid) {
        return users.get(uid);
    }

    /**
     * Gives the user ext values, such as the roles that the brand's console grants ("admin_roles"),
     * which the user gets at the next sign-in. Only a test's own call sets them.
     */
    public synchronized void setUserExt(int uid, ApiMapValue ext) {
        ApiUser u = users.get(uid);
        users.put(uid, new ApiUser(u.getId(), u.getAccessHash(), u.getName(), u.getLocalName(), u.getNick(), u.getSex(),
                u.getAvatar(), u.isBot(), ext, u.isAdmin(), u.getVerifiedInfo(), u.getSurname(), u.getLocalSurname(),
                u.isDeleted(), u.getCreatedDate()));
    }

    /**
     * The user as the owner sees the user: under the name that the owner gave, if any.
     */
    public synchronized ApiUser getUser(int owner, int uid) {
        ApiUser u = users.get(uid);
        String name = localNames.getOrDefault(owner, new HashMap<>()).get(uid);
        return u == null || name == null ? u : new ApiUser(u.getId(), u.getAccessHash(), u.getName(), name, u.getNick(),
                u.getSex(), u.getAvatar(), u.isBot(), u.getExt(), u.isAdmin(), u.getVerifiedInfo(), u.getSurname(),
                u.getLocalSurname(), u.isDeleted(), u.getCreatedDate());
    }

    public synchronized List<ApiUser> getUsers() {
        return new ArrayList<>(users.values());
    }

    /**
     * Adds the update to the user's sequence and tells each of the user's connected sessions of
     * the new seq (MTPush carrying a ResponseSeq).
     */
    public synchronized void sendUpdate(int uid, Update update) {
        List<ApiUpdateContainer> list = updates.computeIfAbsent(uid, k -> new ArrayList<>());
        list.add(new ApiUpdateContainer(update.getHeaderKey(), update.toByteArray(), System.currentTimeMillis()));
        MTPush push = new MTPush(new ResponseSeq(list.size(), new byte[0]).toByteArray());
        for (Session s : sessions.values()) {
            if (s.uid == uid && s.out != null) {
                try {
                    ActorApi.writeFrame(s.out, push);
                } catch (IOException e) {
                    s.out = null;
                }
            }
        }
    }

    /**
     * Sends the user the code (printed), which getSentCode then gives.
     */
    synchronized void sendCode(String username, String code, String purpose) {
        sentCodes.put(username, code);
        log(purpose + " code for " + username + ": " + code);
    }

    /**
     * Deletes the user's account: the user shows as deleted, the username is free again and the
     * user's sessions are signed out.
     */
    synchronized void deleteUser(int uid) {
        ApiUser u = users.get(uid);
        users.put(uid, new ApiUser(uid, u.getAccessHash(), u.getName(), null, "", null, null, false, null, false, null,
                null, null, true, u.getCreatedDate()));
        for (Session s : sessions.values()) {
            if (s.uid == uid) {
                s.uid = 0;
            }
        }
    }

    /**
     * Makes the user of the username, once signed up, an admin of the brand: the user's ext value
     * admin_roles says "admin".
     */
    public synchronized void addBrandAdmin(String username) {
        brandAdmins.add(username);
    }

    /**
     * Changes the brand's settings (JSON) and tells every signed-in user.
     */
    public synchronized void setBrandConfig(String json) {
        brandConfig = json;
        for (int uid : users.keySet()) {
            sendUpdate(uid, new UpdateBrandConfigsChanged(json));
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread thread = new Thread(() -> serve(socket), "stubserver-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                log("stopped: " + e.getMessage());
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                if (ActorApi.readFrame(in) instanceof MTRpcRequest frame) {
                    ActorApi.writeFrame(out, answer(frame, out));
                }
            }
        } catch (IOException e) {
            // The client went away; its session stays for its next connection.
        }
    }

    private synchronized im.actor.core.network.mtp.entity.ProtoStruct answer(MTRpcRequest frame, DataOutputStream out) {
        Session session = sessions.computeIfAbsent(frame.getAuthId(), k -> new Session());
        session.out = out;
        try {
            Handler<Request<?>> handler = handlers.get(frame.getRequestHeader());
            if (handler == null) {
                throw new RpcError(400, "METHOD_NOT_FOUND", "No handler for request #" + frame.getRequestHeader());
            }
            Request<?> request = (Request<?>) parser.read(frame.getRequestHeader(), frame.getPayload());
            if (session.uid == 0 && frame.getRequestHeader() != RequestStartUsernameAuth.HEADER
                    && frame.getRequestHeader() != RequestValidateCode.HEADER) {
                throw new RpcError(401, "USER_NOT_AUTHORIZED", "Sign in first");
            }
            Response response = handler.handle(session, request);
            return new MTRpcResponse(frame.getRequestId(), response.getHeaderKey(), response.toByteArray());
        } catch (RpcError e) {
            return new MTRpcError(frame.getRequestId(), e.code, e.tag, e.getMessage());
        } catch (IOException | RuntimeException e) {
            return new MTRpcError(frame.getRequestId(), 500, "INTERNAL_ERROR", String.valueOf(e));
        }
    }

    private Response startUsernameAuth(Session session, RequestStartUsernameAuth request) {
        String hash = UUID.randomUUID().toString();
        String code = String.format("%05d", random.nextInt(100000));
        transactions.put(hash, new String[]{request.getUsername(), code});
        sentCodes.put(request.getUsername(), code);
        log("sign-in code for " + request.getUsername() + ": " + code);
        return new ResponseStartUsernameAuth(hash, findUser(request.getUsername()) != null);
    }

    private Response validateCode(Session session, RequestValidateCode request) throws RpcError {
        String[] transaction = transactions.get(request.getTransactionHash());
        if (transaction == null) {
            throw new RpcError(400, "CODE_EXPIRED", "No such sign-in");
        }
        if (!transaction[1].equals(request.getCode())) {
            throw new RpcError(400, "CODE_INVALID", "Wrong code");
        }
        transactions.remove(request.getTransactionHash());
        ApiUser user = findUser(transaction[0]);
        if (user == null) {
            int uid = nextId();
            ApiMapValue ext = brandAdmins.contains(transaction[0])
                    ? new ApiMapValue(List.of(new ApiMapValueItem("admin_roles", new ApiStringValue("admin")))) : null;
            user = new ApiUser(uid, random.nextLong(), transaction[0], null, transaction[0], null, null,
                    false, ext, false, null, null, null, false, System.currentTimeMillis());
            users.put(uid, user);
        }
        session.uid = user.getId();
        return new ResponseAuth(user);
    }

    private Response getDifference(Session session, RequestGetDifference request) {
        List<ApiUpdateContainer> list = updates.getOrDefault(session.uid, new ArrayList<>());
        int from = Math.min(Math.max(request.getSeq(), 0), list.size());
        int to = Math.min(from + DIFFERENCE_LIMIT, list.size());
        return new ResponseGetDifference(to, new byte[0], new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(list.subList(from, to)), new ArrayList<>(), to < list.size(),
                new ArrayList<>(), new ArrayList<>());
    }

    private Response getReferencedEntities(Session session, RequestGetReferencedEntitites request) {
        List<ApiUser> found = new ArrayList<>();
        for (ApiUserOutPeer peer : request.getUsers()) {
            if (users.containsKey(peer.getUid())) {
                found.add(getUser(session.uid, peer.getUid()));
            }
        }
        return new ResponseGetReferencedEntitites(found, new ArrayList<>(), null);
    }

    /**
     * The user whose username is the query (with or without its @).
     */
    private Response searchPeers(Session session, RequestSearchPeers request) {
        List<ApiUser> found = new ArrayList<>();
        ApiUser user = findUser(request.getQuery().startsWith("@") ? request.getQuery().substring(1) : request.getQuery());
        if (user != null) {
            found.add(user);
        }
        return new ResponseGetReferencedEntitites(found, new ArrayList<>(), null);
    }

    private ApiUser findUser(String username) {
        for (ApiUser u : users.values()) {
            if (u.getNick().equals(username)) {
                return u;
            }
        }
        return null;
    }

    private static void log(String message) {
        System.out.println("[stubserver] " + message);
    }
}
