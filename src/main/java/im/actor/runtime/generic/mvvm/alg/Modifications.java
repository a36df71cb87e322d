package im.actor.runtime.generic.mvvm.alg;

import im.actor.runtime.storage.ListEngineItem;

import java.util.Collections;
import java.util.List;

public class Modifications {

    public static <T extends ListEngineItem> Modification<T> addOrUpdate(T item) {
        return addOrUpdate(Collections.singletonList(item));
    }

    /**
     * Replaces the items of the same id and adds the others; the list then runs by sort key,
     * highest first.
     */
    public static <T extends ListEngineItem> Modification<T> addOrUpdate(List<T> items) {
        return list -> {
            for (T item : items) {
                list.removeIf(old -> old.getEngineId() == item.getEngineId());
                list.add(item);
            }
            list.sort((a, b) -> Long.compare(b.getEngineSort(), a.getEngineSort()));
        };
    }

    public static <T extends ListEngineItem> Modification<T> remove(long id) {
        return list -> list.removeIf(item -> item.getEngineId() == id);
    }
}
