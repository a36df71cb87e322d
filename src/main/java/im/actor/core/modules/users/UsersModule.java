/*
 * onUsers writes each record under the key user_<id>, and Users.load reads those same keys back. A
 * view model made later therefore starts from the stored record. isKnown only checks that the key
 * exists, and UpdatesModule uses it to decide whether a user still has to be fetched.
 */
package im.actor.core.modules.users;

import im.actor.core.api.ApiUser;
import im.actor.core.modules.ModuleContext;
import im.actor.core.modules.users.router.UserRouter;
import im.actor.core.viewmodel.UserVM;
import im.actor.runtime.Log;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.crypto.Base64Utils;
import im.actor.runtime.mvvm.MVVMCollection;
import im.actor.runtime.storage.PreferencesStorage;

import java.io.IOException;
import java.util.List;

/**
 * The users that this account knows: each record from the server is kept (in the preferences, as
 * its encoded bytes) and its UserVM, once made, follows it.
 */
public class UsersModule {

    private final PreferencesStorage preferences;
    private final Users users = new Users();
    private final UserRouter userRouter = new UserRouter();

    public UsersModule(ModuleContext context) {
        preferences = context.getPreferences();
    }

    public MVVMCollection<ApiUser, UserVM> getUsers() {
        return users;
    }

    public UserRouter getUserRouter() {
        return userRouter;
    }

    /**
     * This is true whenever a record is stored, even one that load can no longer parse.
     */
    public boolean isKnown(int uid) {
        return preferences.getString("user_" + uid) != null;
    }

    /**
     * Keeps the records and brings their view models up to date.
     */
    public void onUsers(List<ApiUser> records) {
        // An empty list is skipped, so no change is announced when nothing arrived.
        if (!records.isEmpty()) {
            users.put(records);
        }
    }

    private class Users extends MVVMCollection<ApiUser, UserVM> {

        @Override
        protected ApiUser load(long id) {
            // Reads what put wrote: Base64 text of the record's bytes, parsed back with Bser.
            String data = preferences.getString("user_" + id);
            try {
                return data == null ? null : Bser.parse(new ApiUser(), Base64Utils.fromBase64(data));
            } catch (IOException e) {
                Log.d("UsersModule", "Broken record of user " + id);
                return null;
            }
        }

        @Override
        protected UserVM createNew(ApiUser raw) {
            return new UserVM(raw);
        }

        private void put(List<ApiUser> records) {
            for (ApiUser u : records) {
                // The record is stored before any view model is touched, so a view model created
                // afterwards can start from it.
                preferences.putString("user_" + u.getId(), Base64Utils.toBase64(u.toByteArray()));
                UserVM vm = getOrNull(u.getId());
                if (vm != null) {
                    vm.update(u);
                }
            }
            // Listeners are notified once for the whole batch, after every record has been stored.
            notifyChanged(records);
        }
    }
}
