/*
 * Checks the display list built by Storage.createDisplayList. Items keep one entry per engine id,
 * sorted by descending engine sort. A search narrows the shown list by title regardless of case,
 * and initTop restores the full list. Every edit or mode change notifies the listener, which
 * records the shown titles.
 */
package im.actor.runtime.generic.mvvm;

import static org.junit.Assert.assertEquals;

import im.actor.runtime.Storage;
import im.actor.runtime.generic.mvvm.alg.Modifications;
import im.actor.runtime.storage.ListEngineItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BindedDisplayListTest {

    /**
     * A minimal list item whose id, sort key and search text come from its fields; the remaining
     * getters return null.
     */
    static class Item implements ListEngineItem {
        final long id;
        final long sort;
        final String title;

        Item(long id, long sort, String title) {
            this.id = id;
            this.sort = sort;
            this.title = title;
        }

        public long getEngineId() {
            return id;
        }

        public long getEngineSort() {
            return sort;
        }

        public String getEngineSearch() {
            return title;
        }

        public String getJsonType() {
            return null;
        }

        public Long getParentId() {
            return null;
        }

        public Long getQuoteId() {
            return null;
        }

        public Boolean getForcePublic() {
            return null;
        }

        /**
         * Lets the recorded list print as its titles.
         */
        @Override
        public String toString() {
            return title;
        }
    }

    @Test
    public void editsKeepOneItemPerIdByDescendingSortAndSearchNarrowsTheList() {
        BindedDisplayList<Item> list = Storage.createDisplayList(null, false, null, "Item");
        List<String> seen = new ArrayList<>();
        list.addListener(() -> seen.add(list.getList().toString()));

        // Beta, with sort 30, comes before Alpha, with sort 10, giving [Beta, Alpha].
        list.editList(Modifications.addOrUpdate(Arrays.asList(new Item(1, 10, "Alpha"), new Item(2, 30, "Beta"))));
        // The same id 1 with sort 50 replaces Alpha and moves it to the top.
        list.editList(Modifications.addOrUpdate(new Item(1, 50, "Alpha 2")));
        list.editList(Modifications.addOrUpdate(new Item(3, 20, "Gamma")));
        // The upper-case query still matches only Alpha 2.
        list.initSearch("ALPHA", false);
        list.initTop(false);
        // Removal by id drops Beta from the full list.
        list.editList(Modifications.remove(2));

        assertEquals(Arrays.asList(
                "[Beta, Alpha]",
                "[Alpha 2, Beta]",
                "[Alpha 2, Beta, Gamma]",
                "[Alpha 2]",
                "[Alpha 2, Beta, Gamma]",
                "[Alpha 2, Gamma]"), seen);
    }
}
