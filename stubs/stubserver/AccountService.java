/*
 * Each user has at most one pending code, kept in memory; a new request replaces it, and a
 * successful delete consumes it, so each code works once.
 */
package stubserver;

import im.actor.core.api.rpc.RequestDeleteAccount;
import im.actor.core.api.rpc.RequestSendDeleteAccountCode;
import im.actor.core.api.rpc.ResponseBool;
import im.actor.core.network.parser.Response;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server's account deletion (see StubServer): the user is sent a code (printed, as
 * the sign-in codes are) that deletes the account; none is sent while the user's wallet holds
 * money.
 */
class AccountService {

    private final StubServer server;
    private final WalletService wallet;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, String> codes = new HashMap<>();

    AccountService(StubServer server, WalletService wallet) {
        this.server = server;
        this.wallet = wallet;
        server.on(RequestSendDeleteAccountCode.HEADER, this::sendCode);
        server.on(RequestDeleteAccount.HEADER, this::delete);
    }

    private Response sendCode(StubServer.Session session, RequestSendDeleteAccountCode request) throws StubServer.RpcError {
        if (wallet.balance(session.uid) != 0) {
            throw new StubServer.RpcError(400, "WALLET_BALANCE_NOT_EMPTY", "The wallet still holds money");
        }
        String code = String.format("%05d", random.nextInt(100000));
        codes.put(session.uid, code);
        server.sendCode(server.getUser(session.uid).getNick(), code, "account deletion");
        return new ResponseBool(true);
    }

    private Response delete(StubServer.Session session, RequestDeleteAccount request) throws StubServer.RpcError {
        if (!request.getCode().equals(codes.get(session.uid))) {
            throw new StubServer.RpcError(400, "CODE_INVALID", "Wrong code");
        }
        codes.remove(session.uid);
        server.deleteUser(session.uid);
        return new ResponseBool(true);
    }
}
