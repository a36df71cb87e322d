/*
 * Row model for one user's performance: the user and the date of their latest present. It is
 * stored in list engines with one row per user id, sorted by that date. The create method derives
 * a row from a user id and that user's presents.
 */
package im.actor.core.modules.network.view.entity;

import im.actor.core.viewmodel.UserVM;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserCreator;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.storage.ListEngineItem;
import im.actor.sdk.util.ActorSDKMessenger;

import java.io.IOException;
import java.util.List;

public class PerformanceVM extends BserObject implements ListEngineItem {

    public static final BserCreator<PerformanceVM> CREATOR = PerformanceVM::new;

    public static PerformanceVM fromBytes(byte[] data) throws IOException {
        return Bser.parse(new PerformanceVM(), data);
    }

    public UserVM user;
    public long lastPresentDate;

    private PerformanceVM() {
    }

    public PerformanceVM(UserVM user, long lastPresentDate) {
        this.user = user;
        this.lastPresentDate = lastPresentDate;
    }

    public static PerformanceVM create(int uid, List<PresentVM> presents) {
        UserVM user = ActorSDKMessenger.users().get(uid);
        // The first element's date is used, so callers must put the wanted present first. An empty
        // list gives 0, which the adapter shows as a blank date.
        long lastPresentDate = !presents.isEmpty() ? presents.get(0).date : 0;
        return new PerformanceVM(
                user,
                lastPresentDate
        );
    }

    @Override
    public void parse(BserValues values) throws IOException {
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
    }

    @Override
    public long getEngineId() {
        // The user id is the engine id, so each user has at most one row.
        return user.getId();
    }

    @Override
    public String getEngineSearch() {
        return null;
    }

    @Override
    public long getEngineSort() {
        // Users with no presents sort with a key of 0.
        return lastPresentDate;
    }

    @Override
    public Boolean getForcePublic() {
        return null;
    }

    @Override
    public String getJsonType() {
        return null;
    }

    @Override
    public Long getParentId() {
        return null;
    }

    @Override
    public Long getQuoteId() {
        return null;
    }
}
