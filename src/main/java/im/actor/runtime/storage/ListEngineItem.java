package im.actor.runtime.storage;

/**
 * An item of a ListEngine: the fields of its ListEngineRecord.
 */
public interface ListEngineItem {

    long getEngineId();

    long getEngineSort();

    String getEngineSearch();

    String getJsonType();

    Long getParentId();

    Long getQuoteId();

    Boolean getForcePublic();
}
