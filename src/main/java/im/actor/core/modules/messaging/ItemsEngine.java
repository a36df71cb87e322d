package im.actor.core.modules.messaging;

import im.actor.core.entity.Message;
import im.actor.runtime.storage.ListEngine;
import im.actor.runtime.storage.ListEngineItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The items of a conversation (its messages) or of the chat list (its dialogs) that this session
 * holds, by their engine id. The stored copy of the messages is the chat database; this is what
 * the modules and screens read at once.
 */
public class ItemsEngine<T extends ListEngineItem> implements ListEngine<T> {

    /**
     * Receives items, newest first, with the highest and the lowest engine sort among them (0 when
     * there are none).
     */
    public interface LoadCallback<T> {
        void onLoaded(List<T> items, long topSortKey, long bottomSortKey);
    }

    private final ConcurrentHashMap<Long, T> items = new ConcurrentHashMap<>();

    @Override
    public void addOrUpdateItem(T item) {
        items.put(item.getEngineId(), item);
    }

    public void addOrUpdateItems(List<T> values) {
        for (T item : values) {
            addOrUpdateItem(item);
        }
    }

    @Override
    public T getValue(long key) {
        return items.get(key);
    }

    public void removeItems(long[] keys) {
        for (long key : keys) {
            items.remove(key);
        }
    }

    public void clear() {
        items.clear();
    }

    /**
     * The items, newest (highest engine sort) first.
     */
    public List<T> getItems() {
        List<T> res = new ArrayList<>(items.values());
        res.sort((a, b) -> Long.compare(b.getEngineSort(), a.getEngineSort()));
        return res;
    }

    /**
     * Hands the callback the messages of the thread of the message parentRid.
     */
    public void getChildren(long parentRid, LoadCallback<T> callback) {
        List<T> res = new ArrayList<>();
        for (T item : getItems()) {
            if (item instanceof Message && Long.valueOf(parentRid).equals(((Message) item).getParentId())) {
                res.add(item);
            }
        }
        callback.onLoaded(res, res.isEmpty() ? 0 : res.get(0).getEngineSort(),
                res.isEmpty() ? 0 : res.get(res.size() - 1).getEngineSort());
    }
}
