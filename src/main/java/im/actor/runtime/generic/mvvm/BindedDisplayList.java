package im.actor.runtime.generic.mvvm;

import im.actor.runtime.generic.mvvm.alg.Modification;
import im.actor.runtime.storage.ListEngineItem;
import im.actor.runtime.storage.ListFilter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A display list of items that it holds itself: the owner edits them, and it shows those that
 * its filter lets through and, during a search, those whose search text holds the query.
 */
public class BindedDisplayList<T> extends DisplayList<T> {

    private final ArrayList<T> items = new ArrayList<>();
    private final ListFilter filter;
    private String query;

    /**
     * A null filter shows every item.
     */
    public BindedDisplayList(ListFilter filter) {
        this.filter = filter;
    }

    public void editList(Modification<T> modification) {
        synchronized (items) {
            modification.modify(items);
        }
        publish();
    }

    /**
     * Shows every item again after a search. The flag has no effect on a list held in memory.
     */
    public void initTop(boolean refresh) {
        query = null;
        publish();
    }

    /**
     * Shows the items whose search text holds the query, in any case. The flag has no effect on a
     * list held in memory.
     */
    public void initSearch(String query, boolean refresh) {
        this.query = query.toLowerCase(Locale.ROOT);
        publish();
    }

    private void publish() {
        ArrayList<T> shown = new ArrayList<>();
        String q = query;
        synchronized (items) {
            for (T item : items) {
                if ((filter == null || filter.canView(item, items)) && (q == null || matches(item, q))) {
                    shown.add(item);
                }
            }
        }
        setList(shown);
    }

    private static boolean matches(Object item, String query) {
        String search = item instanceof ListEngineItem ? ((ListEngineItem) item).getEngineSearch() : null;
        return search != null && search.toLowerCase(Locale.ROOT).contains(query);
    }
}
