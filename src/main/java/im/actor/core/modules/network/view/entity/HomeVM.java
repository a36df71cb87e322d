/*
 * Holds the lazily built display lists behind the network home screen for one peer. getPerformance
 * builds the performance list once: it lists all members for admins and only the current user
 * otherwise, and the flag in effect on that first build sticks. getPerformancePresents caches a
 * presents list for one user id and rebuilds it when a different id is requested. dispose releases
 * both lists, and later getters rebuild them.
 */
package im.actor.core.modules.network.view.entity;

import im.actor.core.entity.Peer;
import im.actor.core.modules.network.NetworkModule;
import im.actor.core.modules.storage.ListFilter;
import im.actor.core.modules.storage.ListFilterModule;
import im.actor.runtime.Storage;
import im.actor.runtime.generic.mvvm.BindedDisplayList;
import im.actor.runtime.generic.mvvm.alg.Modifications;
import im.actor.sdk.util.ActorSDKMessenger;

public class HomeVM {

    private Peer peer;
    private NetworkModule module;
    private BindedDisplayList<PerformanceVM> performance;
    private BindedDisplayList<PresentVM> userPerformancePresents;
    public boolean isAdmin;
    private int activeUserPerformance;

    public HomeVM(Peer peer) {
        this.peer = peer;
        this.module = ActorSDKMessenger.messenger().getNetworkModule();
    }

    public BindedDisplayList<PerformanceVM> getPerformance() {
        // Uses the stored public isAdmin, which is false unless set beforehand or passed to the
        // other overload.
        return getPerformance(isAdmin);
    }

    public BindedDisplayList<PerformanceVM> getPerformance(boolean isAdmin) {
        if (performance == null) {
            // Once the list exists, later calls ignore the argument and return the cached list;
            // dispose must run first to switch modes.
            this.isAdmin = isAdmin;
            performance = (BindedDisplayList) Storage.createDisplayList(
                    Storage.createListEngine(null, PerformanceVM.CREATOR,
                            new ListFilterModule(ActorSDKMessenger.messenger())), false,
                    new ListFilter(im.actor.runtime.storage.ListFilter.FilterType.NONE), "PerformanceVM");

            // The list is filled once here; this class does not refresh it later.
            performance.editList(Modifications.addOrUpdate(
                    isAdmin ? module.getPerformance(peer) :
                            module.getUserPerformance(peer, ActorSDKMessenger.myUid())));
        }
        return performance;
    }

    public BindedDisplayList<PresentVM> getPerformancePresents(int uid) {
        // activeUserPerformance starts at 0, but the null check still forces a build on the first
        // call even for uid 0.
        if (userPerformancePresents == null || activeUserPerformance != uid) {
            if (userPerformancePresents != null) {
                // The old list is disposed before it is replaced, so a caller still holding it
                // must stop using it once another uid is requested.
                userPerformancePresents.dispose();
                userPerformancePresents = null;
            }
            activeUserPerformance = uid;
            userPerformancePresents = (BindedDisplayList) Storage.createDisplayList(
                    Storage.createListEngine(null, PresentVM.CREATOR,
                            new ListFilterModule(ActorSDKMessenger.messenger())), false,
                    new ListFilter(im.actor.runtime.storage.ListFilter.FilterType.NONE), "PresentVM");
            userPerformancePresents.editList(Modifications.addOrUpdate(
                    module.getUserPresents(peer, uid)));
        }

        return userPerformancePresents;
    }

    public void dispose() {
        if (performance != null) {
            performance.dispose();
            performance = null;
        }
        if (userPerformancePresents != null) {
            userPerformancePresents.dispose();
            userPerformancePresents = null;
        }
    }

    public Peer getPeer() {
        return peer;
    }
}
