package im.actor.core.modules.common.controller;

import android.os.Bundle;

import androidx.viewbinding.ViewBinding;

import im.actor.core.entity.Peer;
import im.actor.core.entity.PeerType;
import im.actor.core.modules.common.ProcessorModule;
import im.actor.core.viewmodel.GroupVM;
import im.actor.sdk.controllers.BaseViewBindingFragment;
import im.actor.sdk.util.ActorSDKMessenger;

/**
 * entity fragment
 *
 * @param <T> - processor
 * @param <V> - binding
 */
public abstract class EntityFragment<T extends ProcessorModule, V extends ViewBinding> extends BaseViewBindingFragment<V> {

    /**
     * group view model
     */
    public GroupVM groupVM;

    /**
     * peer
     */
    public Peer peer;

    /**
     * module
     */
    public T module;

    /**
     * Root fragments get the home-as-up button.
     */
    public EntityFragment(final T module, final boolean isRoot) {
        this.module = module;
        if (isRoot) {
            setHomeAsUp(true);
            setRootFragment(true);
        }
        setUnbindOnPause(true);
    }

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        // Reads the same "chat_peer" extra as the host activity, and looks up the group by that
        // peer's id; a private chat (a task forwarded there) has no group.
        peer = Peer.fromUniqueId(getActivity().getIntent().getLongExtra("chat_peer", 0));
        groupVM = peer.getPeerType() == PeerType.GROUP ? ActorSDKMessenger.groups().get(peer.getPeerId()) : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These are refilled if they are still null on resume.
        if (peer == null) {
            peer = Peer.fromUniqueId(getActivity().getIntent().getLongExtra("chat_peer", 0));
        }
        if (groupVM == null && peer.getPeerType() == PeerType.GROUP) {
            groupVM = ActorSDKMessenger.groups().get(peer.getPeerId());
        }
    }
}
