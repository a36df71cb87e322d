/*
 * Wraps a copy of a list of promises so that zip can combine them into one promise whose list
 * holds each result at its promise's index.
 */
package im.actor.runtime.promise;

import java.util.ArrayList;
import java.util.List;

public class PromisesArray<T> {

    public static <T> PromisesArray<T> ofPromises(List<Promise<T>> promises) {
        return new PromisesArray<>(promises);
    }

    private final List<Promise<T>> promises;

    private PromisesArray(List<Promise<T>> promises) {
        this.promises = new ArrayList<>(promises);
    }

    /**
     * The results in the order of the promises, once all have succeeded; the first error fails it.
     */
    public Promise<List<T>> zip() {
        return new Promise<>(resolver -> {
            ArrayList<T> results = new ArrayList<>();
            for (int i = 0; i < promises.size(); i++) {
                // Prefilled with nulls so set(index) works in any completion order.
                results.add(null);
            }
            int[] remaining = {promises.size()};
            // No callback would ever resolve an empty array, so it resolves here with an empty
            // list.
            if (remaining[0] == 0) {
                resolver.result(results);
            }
            for (int i = 0; i < promises.size(); i++) {
                int index = i;
                promises.get(i).after((r, e) -> {
                    if (e != null) {
                        resolver.tryError(e);
                        return;
                    }
                    synchronized (results) {
                        results.set(index, r);
                        // With three promises the count goes 2, 1, 0; only the last success
                        // passes, and an error never decrements it.
                        if (--remaining[0] != 0) {
                            return;
                        }
                    }
                    resolver.tryResult(results);
                });
            }
        });
    }
}
