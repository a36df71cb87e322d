/*
 * Fixed key-value storage row holding a long id, its raw byte payload and two optional grouping
 * attributes. The constructor sets all of them, and the getters only read them.
 */
package im.actor.runtime.storage;

import com.google.j2objc.annotations.ObjectiveCName;

public class KeyValueRecord {
    private long id;
    private byte[] data;
    /**
     * Boxed, so null can mark a row with no group type or no parent id.
     */
    private Integer groupType;
    private Integer parentId;

    @ObjectiveCName("initWithKey:withData:withGroupType:withParentId:")
    public KeyValueRecord(long id, byte[] data, Integer groupType, Integer parentId) {
        this.id = id;
        this.data = data;
        this.groupType = groupType;
        this.parentId = parentId;
    }

    @ObjectiveCName("getData")
    public byte[] getData() {
        return data;
    }

    @ObjectiveCName("getGroupType")
    public Integer getGroupType() {
        return groupType;
    }

    @ObjectiveCName("getId")
    public long getId() {
        return id;
    }

    @ObjectiveCName("getParentId")
    public Integer getParentId() {
        return parentId;
    }
}
