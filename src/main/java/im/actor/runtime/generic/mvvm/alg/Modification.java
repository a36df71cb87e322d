package im.actor.runtime.generic.mvvm.alg;

import java.util.List;

/**
 * A change to the items of a display list, made in place.
 */
public interface Modification<T> {
    void modify(List<T> items);
}
