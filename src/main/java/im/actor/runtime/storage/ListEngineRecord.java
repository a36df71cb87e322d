/*
 * Fixed row stored by a list engine: a long key, an order value used for sorting, an optional
 * query string, the raw payload with its JSON type label, and optional quote and parent
 * references, all set once in the constructor.
 */
package im.actor.runtime.storage;

import com.google.j2objc.annotations.ObjectiveCName;

/**
 * Record that is stored inside ListEngine
 */
public class ListEngineRecord {

    /**
     * Item's key
     */
    private long key;

    /**
     * Item's record order for sorting
     */
    private long order;

    /**
     * Secondary query key selection
     */
    private String query;

    /**
     * Actual record content
     */
    private byte[] data;

    /**
     * JSON type of value
     */
    private String jsonType;

    /**
     * Boxed like parentId, so null can mean the record has no quote id.
     */
    private Long quoteId;

    /**
     * Reference to parent item
     */
    private Long parentId;

    /**
     * Arguments fill the fields in the same order. Key and order are primitives and always
     * present, while query, jsonType, quoteId and parentId may be null.
     */
    @ObjectiveCName("initWithKey:withOrder:withQuery:withData:withJsonType:withQuoteId:withParentId:")
    public ListEngineRecord(long key, long order, String query, byte[] data, String jsonType,
                            Long quoteId, Long parentId) {
        this.key = key;
        this.order = order;
        this.query = query;
        this.data = data;
        this.jsonType = jsonType;
        this.quoteId = quoteId;
        this.parentId = parentId;
    }

    @ObjectiveCName("getData")
    public byte[] getData() {
        return data;
    }

    @ObjectiveCName("getJsonType")
    public String getJsonType() {
        return jsonType;
    }

    @ObjectiveCName("getKey")
    public long getKey() {
        return key;
    }

    @ObjectiveCName("getOrder")
    public long getOrder() {
        return order;
    }

    @ObjectiveCName("getParentId")
    public Long getParentId() {
        return parentId;
    }

    @ObjectiveCName("getQuery")
    public String getQuery() {
        return query;
    }

    @ObjectiveCName("getQuoteId")
    public Long getQuoteId() {
        return quoteId;
    }
}
