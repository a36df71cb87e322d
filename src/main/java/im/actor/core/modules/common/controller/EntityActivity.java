/*
 * Hosts the screen for one chat peer, whose id is read from the "chat_peer" intent extra. A
 * subclass passes a processor module and a home fragment class to initialize. The module then
 * reports history and collection loading back through the callback methods. Progress appears in
 * one shared dialog, and the home fragment is built and shown on the first completed load. A
 * cancel or failure closes the screen. Conversation open and closed state follows resume and
 * pause, and onDestroy releases the dialog, the module and the shortcut group.
 */
package im.actor.core.modules.common.controller;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import im.actor.core.entity.GroupType;
import im.actor.core.entity.Message;
import im.actor.core.entity.Peer;
import im.actor.core.modules.common.ProcessorModule;
import im.actor.core.modules.messaging.actions.entity.CollectionDataLoadHistory;
import im.actor.core.modules.messaging.actions.entity.MessageLoadHistory;
import im.actor.sdk.R;
import im.actor.sdk.controllers.activity.BaseFragmentActivity;
import im.actor.sdk.controllers.conversation.toolbar.ChatToolbarFragment;
import im.actor.sdk.util.ActorSDKMessenger;
import im.actor.sdk.util.ProgressDialog;

import java.util.List;

/**
 * activity for Entity
 *
 * @param <T> - processor
 */
public abstract class EntityActivity<T extends ProcessorModule<?>> extends BaseFragmentActivity implements ProcessorModule.EntityLoadCallback {

    /**
     * group type
     */
    private final GroupType groupType;

    /**
     * module
     */
    private T module;

    /**
     * home fragment
     */
    private Fragment homeFragment;

    /**
     * home fragment class
     */
    private Class<?> homeFragmentClass;

    /**
     * flag if loaded
     */
    private boolean isLoaded = false;

    /**
     * progress
     */
    private ProgressDialog progressDialog;

    /**
     * peer
     */
    protected Peer peer;

    /**
     * The group type stays fixed for the activity's lifetime and keys the shortcut group that
     * initialize adds and onDestroy removes.
     */
    public EntityActivity(GroupType groupType) {
        this.groupType = groupType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is absent, the id defaults to 0.
        peer = Peer.fromUniqueId(getIntent().getLongExtra("chat_peer", 0));
    }

    protected void initialize(T module,
                              Class<?> homeFragmentClass,
                              boolean hasToolbar,
                              int menuRes) {
        initialize(module, homeFragmentClass, hasToolbar, menuRes, false);
    }

    /**
     * This must be called after onCreate, because the shortcut, toolbar and conversation calls all
     * use the peer set there.
     */
    protected void initialize(T module,
                              Class<?> homeFragmentClass,
                              boolean hasToolbar,
                              int menuRes,
                              boolean openPeer) {
        this.module = module;
        this.homeFragmentClass = homeFragmentClass;
        ActorSDKMessenger.messenger().getGroupShortcuts().addShortcuts(module.getGroupShortcuts(this, peer), groupType);
        // Registering this activity is what lets onComplete fire; without it the home fragment is
        // never created.
        module.setLoadCallback(this);

        if (hasToolbar) {
            // commitNow attaches the toolbar synchronously, so it is in place before initialize
            // returns.
            getSupportFragmentManager().beginTransaction()
                    .add(ChatToolbarFragment.create(peer, menuRes), "toolbar").commitNow();
        }

        // This marks the conversation open right away, separately from the same call that onResume
        // makes.
        if (openPeer) {
            ActorSDKMessenger.messenger().onConversationOpen(peer);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (peer == null) {
            peer = Peer.fromUniqueId(getIntent().getLongExtra("chat_peer", 0));
        }
        ActorSDKMessenger.messenger().onConversationOpen(peer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActorSDKMessenger.messenger().onConversationClosed(peer);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until the first load completes, homeFragment is null, so menu events fall through to the
        // default handling.
        if (homeFragment != null) {
            return homeFragment.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (homeFragment != null) {
            homeFragment.onPrepareOptionsMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void switchToHome() {
        try {
            // Reflection needs the home class to be a Fragment with an accessible no-argument
            // constructor.
            homeFragment = (Fragment) homeFragmentClass.newInstance();
            showFragment(homeFragment, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(Peer peer, MessageLoadHistory loadHistory) {
        // Null counts fall back to 0 of 1. For example, a load with 40 messages of which 10 are
        // loaded shows 10 of 40.
        int max = loadHistory.getMessageCount() != null ? loadHistory.getMessageCount() : 1;
        int progress = loadHistory.getLoadedCount() != null ? loadHistory.getLoadedCount() : 0;
        // The dialog is created and updated only inside runOnUiThread.
        runOnUiThread(() -> {
            if (progressDialog == null) {
                // The dialog is created once and reused for later updates. Its cancel action asks
                // the messages module to cancel this load.
                progressDialog = new ProgressDialog(EntityActivity.this, d -> {
                    module.context().getMessagesModule().cancelLoadHistory(peer, loadHistory);
                });
            }
            progressDialog.setProgress(max, progress, getString(R.string.progress_loading));
        });
    }

    @Override
    public void onComplete(Peer peer, MessageLoadHistory loadHistory, List<Message> hotLoadedMessages, boolean loadFull) {
        runOnUiThread(() -> {
            if (progressDialog != null) {
                progressDialog.complete();
            }
            // The flag ensures the home fragment is created only once, even if onComplete arrives
            // more than once.
            if (!isLoaded) {
                isLoaded = true;
                switchToHome();
            }
        });
    }

    @Override
    public void onCollectionProgress(Peer peer, CollectionDataLoadHistory loadHistory) {
        int max = loadHistory.getMessageCount() != null ? loadHistory.getMessageCount() : 1;
        int progress = loadHistory.getLoadedCount() != null ? loadHistory.getLoadedCount() : 0;
        // The same dialog serves both message and collection progress; only its label text
        // differs.
        runOnUiThread(() -> {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(EntityActivity.this, d -> {
                    module.context().getMessagesModule().cancelLoadHistory(peer, loadHistory);
                });
            }
            progressDialog.setProgress(max, progress, getString(R.string.progress_collection_data));
        });
    }

    @Override
    public void onCollectionComplete(Peer peer, CollectionDataLoadHistory loadHistory) {
        //TODO: handle
    }

    @Override
    public void onCollectionCanceled(Peer peer, CollectionDataLoadHistory loadHistory) {
        // A canceled collection load closes the screen.
        runOnUiThread(this::finish);
    }

    @Override
    public void onCanceled(Peer peer, MessageLoadHistory loadHistory) {
        runOnUiThread(this::finish);
    }

    @Override
    public void onFailed(Peer peer, MessageLoadHistory loadHistory) {
        // A failed load shows a connection error toast and then closes the screen.
        runOnUiThread(() -> {
            toast(R.string.error_connection);
            finish();
        });
    }

    @Override
    public void onCollectionFailed(Peer peer, CollectionDataLoadHistory loadHistory) {
        runOnUiThread(() -> {
            toast(R.string.error_connection);
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and cleared so it does not outlive the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (module != null) {
            // The module is null when initialize never ran, so only an initialized module is
            // destroyed.
            module.destroy();
        }
        ActorSDKMessenger.messenger().getGroupShortcuts().removeShortcutGroup(groupType);
    }
}
