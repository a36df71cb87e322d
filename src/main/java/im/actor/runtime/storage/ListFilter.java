/*
 * Describes which list items a view shows: a FilterType mode, an optional group type, included and
 * excluded peer ids, a parent id and dialog ids, each with a getter and setter, and canView to
 * decide each item.
 */
package im.actor.runtime.storage;

import com.google.j2objc.annotations.ObjectiveCName;

import im.actor.core.entity.GroupType;

import java.util.List;

public interface ListFilter {

    /**
     * Each mode has a fixed int code from 0 to 8, returned by getValue; for example, UNREAD gives
     * 5. The codes follow declaration order.
     */
    public enum FilterType {
        NONE(0),
        HOME(1),
        USER_IS_MEMBER(2),
        USER_NOT_MEMBER(3),
        PRIVATE(4),
        UNREAD(5),
        SHARE(6),
        DOCUMENT(7),
        MEDIA(8);

        private final int value;

        FilterType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Gets the candidate item together with the backing list, so the decision can depend on the
     * other items as well as on the item itself.
     */
    public @ObjectiveCName("canViewWithItem:withItems:")
    <T> boolean canView(T val, List<T> backend);

    public @ObjectiveCName("getType")
    FilterType getType();

    public @ObjectiveCName("setTypeWithType:")
    void setType(FilterType filterType);

    public @ObjectiveCName("getGroupType")
    GroupType getGroupType();

    public @ObjectiveCName("setGroupTypeWithGroupType:")
    void setGroupType(GroupType groupType);

    public @ObjectiveCName("getPeerUniqueIds")
    Long[] getPeerUniqueIds();

    public @ObjectiveCName("setPeerUniqueIdsWithPeerUniqueIds:")
    void setPeerUniqueIds(Long[] peers);

    public @ObjectiveCName("getExcludePeerUniqueIds")
    Long[] getExcludePeerUniqueIds();

    public @ObjectiveCName("setExcludePeerUniqueIdsWithExcludePeerUniqueIds:")
    void setExcludePeerUniqueIds(Long[] peers);

    public @ObjectiveCName("getParentId")
    Long getParentId();

    public @ObjectiveCName("setParentIdWithParentId:")
    void setParentId(Long parentId);

    public @ObjectiveCName("getDialogIds")
    Long[] getDialogIds();

    public @ObjectiveCName("setDialogIdsWithDialogIds:")
    void setDialogIds(Long[] dialogIds);
}
