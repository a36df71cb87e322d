package im.actor.core.modules.auth;

import im.actor.core.api.rpc.RequestStartUsernameAuth;
import im.actor.core.api.rpc.RequestValidateCode;
import im.actor.core.modules.ModuleContext;
import im.actor.core.viewmodel.UserVM;
import im.actor.runtime.promise.Promise;
import im.actor.runtime.storage.PreferencesStorage;

import java.util.Collections;

/**
 * Sign-in by user name: the server sends a code for the transaction that the name starts, and the
 * code signs this installation's key in as that user. The signed-in user's id is kept in the
 * preferences (auth_uid); signing out forgets it, the key and the account's data.
 */
public class AuthModule {

    private final ModuleContext context;
    private final PreferencesStorage preferences;
    private String transactionHash;

    public AuthModule(ModuleContext context) {
        this.context = context;
        this.preferences = context.getPreferences();
    }

    public boolean isLoggedIn() {
        return myUid() != 0;
    }

    public int myUid() {
        return preferences.getInt("auth_uid", 0);
    }

    /**
     * Resolves with whether an account has this name already.
     */
    public Promise<Boolean> requestStartUsernameAuth(String username) {
        return context.getActorApi().request(new RequestStartUsernameAuth(username, context.getConfiguration().getAppId()))
                .map(r -> {
                    transactionHash = r.getTransactionHash();
                    return r.isRegistered();
                });
    }

    /**
     * Resolves with the signed-in user; the server's error (an RpcException) when the code is not
     * the one it sent.
     */
    public Promise<UserVM> validateCode(String code) {
        return context.getActorApi().request(new RequestValidateCode(transactionHash, code))
                .map(r -> {
                    context.getUsersModule().onUsers(Collections.singletonList(r.getUser()));
                    preferences.putInt("auth_uid", r.getUser().getId());
                    context.getUpdatesModule().loadDifference();
                    context.getMessagesModule().run();
                    context.getConfiguration().getPhoneBookProvider().start();
                    return context.getUsersModule().getUsers().get(r.getUser().getId());
                });
    }

    /**
     * Forgets the user here: its contacts leave the device's address book.
     */
    public void signOut() {
        context.getConfiguration().getPhoneBookProvider().deleteAll();
        transactionHash = null;
        preferences.putInt("auth_uid", 0);
        preferences.putInt("updates_seq", -1);
        preferences.putString("updates_state", null);
        preferences.putBool("is_user_authenticated", false);
        preferences.putBool("is_user_authenticated_version2", false);
        preferences.putString("wallet-qr", null);
        preferences.putString("contacts_uids", null);
        context.getApiModule().getAuthKeyStorage().resetAuthKey();
    }
}
