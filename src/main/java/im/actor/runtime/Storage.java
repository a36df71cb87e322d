package im.actor.runtime;

import im.actor.runtime.android.AndroidContext;
import im.actor.runtime.android.storage.AndroidProperties;
import im.actor.runtime.bser.BserCreator;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.files.FileSystemReference;
import im.actor.runtime.generic.mvvm.BindedDisplayList;
import im.actor.runtime.storage.ListEngine;
import im.actor.runtime.storage.ListEngineItem;
import im.actor.runtime.storage.ListFilter;
import im.actor.runtime.storage.PreferencesStorage;

import java.util.concurrent.ConcurrentHashMap;

public class Storage {

    public static PreferencesStorage createPreferencesStorage() {
        return new AndroidProperties(AndroidContext.getContext());
    }

    public static FileSystemReference fileFromDescriptor(String descriptor) {
        return new FileSystemReference(descriptor);
    }

    /**
     * An engine that keeps its items in memory by engine id. The callers give it no storage; the
     * creator and the filter module are what a stored engine would read its records with.
     */
    public static <T extends BserObject & ListEngineItem> ListEngine<T> createListEngine(Object storage,
                                                                                         BserCreator<T> creator,
                                                                                         Object filterModule) {
        ConcurrentHashMap<Long, T> items = new ConcurrentHashMap<>();
        return new ListEngine<T>() {
            @Override
            public void addOrUpdateItem(T item) {
                items.put(item.getEngineId(), item);
            }

            @Override
            public T getValue(long key) {
                return items.get(key);
            }
        };
    }

    /**
     * A display list filtered by the filter; its owner fills it through editList.
     */
    public static <T> BindedDisplayList<T> createDisplayList(ListEngine<T> engine, boolean isSharedInstance,
                                                             ListFilter filter, String entityName) {
        return new BindedDisplayList<>(filter);
    }
}
