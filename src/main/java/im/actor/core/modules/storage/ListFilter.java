/*
 * Decides whether a dialog, message or search result should appear in a list, based on filter
 * settings stored in this object. The filter type, group type, parent id and the id arrays are set
 * through the constructors or setters, and canView reads them each time it is called. Each check
 * in canView rejects an item with false, and an item that passes every check is shown. The isWeb
 * flag changes which mailbox and showcase dialogs pass. Items of any other class are always
 * accepted.
 */
package im.actor.core.modules.storage;

import im.actor.core.Messenger;
import im.actor.core.entity.Dialog;
import im.actor.core.entity.GroupType;
import im.actor.core.entity.Message;
import im.actor.core.entity.PeerType;
import im.actor.core.entity.SearchEntity;
import im.actor.core.entity.content.DocumentContent;
import im.actor.core.entity.content.PhotoContent;
import im.actor.core.entity.content.VideoContent;
import im.actor.core.entity.content.VoiceContent;
import im.actor.core.viewmodel.GroupVM;

import java.util.Arrays;
import java.util.List;

public class ListFilter implements im.actor.runtime.storage.ListFilter {

    private FilterType type;
    private GroupType groupType;
    private Long parentId;
    private Long[] dialogIds;
    private Long[] peerUniqueIds;
    private Long[] excludePeerUniqueIds;
    /**
     * Public and mutable, read on every canView call; false by default, which hides showcase
     * dialogs and hides mailbox dialogs from the HOME list.
     */
    public boolean isWeb = false;

    /**
     * A NONE filter with no constraints set: nothing restricts dialogs or messages, and only the
     * fixed group-type rules in canView still apply.
     */
    public ListFilter() {
        this(FilterType.NONE, null, null, null, null, null);
    }

    public ListFilter(FilterType type) {
        this(type, null, null, null, null, null);
    }

    public ListFilter(FilterType filterType, GroupType groupType) {
        this(filterType, groupType, null, null, null, null);
    }

    public ListFilter(FilterType filterType, Long parentId) {
        this(filterType, null, parentId, null, null, null);
    }

    /**
     * Arrays are stored by reference, not copied, so later changes to a caller's array change what
     * this filter matches. A null argument means that constraint is not applied.
     */
    public ListFilter(FilterType filterType, GroupType groupType, Long parentId,
                      Long[] dialogIds, Long[] peerUniqueIds, Long[] excludePeerUniqueIds) {
        this.type = filterType;
        this.groupType = groupType;
        this.parentId = parentId;
        this.dialogIds = dialogIds;
        this.peerUniqueIds = peerUniqueIds;
        this.excludePeerUniqueIds = excludePeerUniqueIds;
    }

    @Override
    public Long[] getExcludePeerUniqueIds() {
        return excludePeerUniqueIds;
    }

    @Override
    public Long[] getPeerUniqueIds() {
        return peerUniqueIds;
    }

    @Override
    public GroupType getGroupType() {
        return groupType;
    }

    @Override
    public Long getParentId() {
        return parentId;
    }

    @Override
    public Long[] getDialogIds() {
        return dialogIds;
    }

    @Override
    public FilterType getType() {
        return type;
    }

    @Override
    public void setExcludePeerUniqueIds(Long[] excludePeerUniqueIds) {
        this.excludePeerUniqueIds = excludePeerUniqueIds;
    }

    @Override
    public void setDialogIds(Long[] dialogIds) {
        this.dialogIds = dialogIds;
    }

    @Override
    public void setGroupType(GroupType groupType) {
        this.groupType = groupType;
    }

    @Override
    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    @Override
    public void setPeerUniqueIds(Long[] peerUniqueIds) {
        this.peerUniqueIds = peerUniqueIds;
    }

    @Override
    public void setType(FilterType type) {
        this.type = type;
    }

    @Override
    public <T> boolean canView(T item, List<T> items) {
        if (item instanceof Dialog) {
            Dialog d = (Dialog) item;
            PeerType peerType = d.getPeer().getPeerType();
            GroupType groupType = d.getGroupType();
            if (type == FilterType.PRIVATE && peerType != PeerType.PRIVATE) {
                return false;
            }

            if (type == FilterType.UNREAD && d.getUnreadCount() == 0) {
                return false;
            }

            // Hides a child dialog when its parent is also in the list. For example, a dialog with
            // parent id 42 is dropped if any dialog in items has peer id 42. Network dialogs stay
            // visible even when their parent is present.
            if (type == FilterType.HOME) {
                if (d.getParentId() != null && groupType != GroupType.NETWORK) {
                    for (Dialog dd : (List<Dialog>) items) {
                        if (dd.getPeer().getPeerId() == d.getParentId()) {
                            return false;
                        }
                    }
                }
            }

            // Only group, workgroup and channel chats can be share targets, and guests are
            // excluded. A group also needs admin-edit or write rights, and a channel needs
            // admin-edit rights. If no GroupVM is loaded, these permission checks are skipped and
            // the dialog passes.
            if (type == FilterType.SHARE && peerType == PeerType.GROUP) {
                if (groupType != GroupType.GROUP && groupType != GroupType.WORKGROUP && groupType != GroupType.CHANNEL) {
                    return false;
                }
                GroupVM groupVM = Messenger.getInstance().getGroups().getOrNull(((long)d.getPeer().getPeerId()));
                if (groupVM != null && groupVM.getIsGuest().get()) {
                    return false;
                }
                if (groupType == GroupType.GROUP && groupVM != null && !groupVM.getIsCanEditAdmins().get() && !groupVM.getIsCanWriteMessage().get()) {
                    return false;
                }
                if (groupType == GroupType.CHANNEL && groupVM != null && !groupVM.getIsCanEditAdmins().get()) {
                    return false;
                }
            }

            // When the filter names a group type, it must match exactly. A filter type of null
            // still lets ORGAN and SIGNAL dialogs through only via the checks further down.
            if (this.groupType != null && this.groupType != groupType) {
                return false;
            }

            if (this.parentId != null && !parentId.equals(d.getParentId())) {
                return false;
            }

            // contains compares with equals, so boxed Long values match by value. An empty array
            // rejects every dialog, while null disables the check.
            if (this.dialogIds != null && !Arrays.asList(dialogIds).contains(d.getRid())) {
                return false;
            }

            if (this.peerUniqueIds != null && !Arrays.asList(peerUniqueIds).contains(d.getPeer().getUniqueId())) {
                return false;
            }

            if (this.excludePeerUniqueIds != null && Arrays.asList(excludePeerUniqueIds).contains(d.getPeer().getUniqueId())) {
                return false;
            }

            // Group dialogs of type OTHER are never listed, whatever the filter.
            if (peerType == PeerType.GROUP && groupType == GroupType.OTHER) {
                return false;
            }

            // ORGAN and, below, SIGNAL dialogs appear only when the filter's own group type asks
            // for them.
            if (this.groupType != GroupType.ORGAN && groupType == GroupType.ORGAN) {
                return false;
            }

            // MAILBOX dialogs are listed in their network's list, not at home, unless isWeb is set;
            // SHOWCASE dialogs only when isWeb is set.
            if (groupType == GroupType.MAILBOX && !isWeb && type == FilterType.HOME) {
                return false;
            }

            if (groupType == GroupType.SHOWCASE && !isWeb) {
                return false;
            }

            if (this.groupType != GroupType.SIGNAL && groupType == GroupType.SIGNAL) {
                return false;
            }

        } else if (item instanceof Message) {
            Message m = (Message) item;
            // A message filter with a parent id keeps only messages with that same parent id; null
            // message parents are rejected.
            if (parentId != null && !parentId.equals(m.getParentId())) {
                return false;
            }

            // Documents are kept only if their content is document content that is not also video,
            // photo or voice.
            if (this.type == FilterType.DOCUMENT) {
                if (!(m.getContent() instanceof DocumentContent)) {
                    return false;
                } else {
                    if (m.getContent() instanceof VideoContent || m.getContent() instanceof PhotoContent || m.getContent() instanceof VoiceContent) {
                        return false;
                    }
                }
            }

            if (this.type == FilterType.MEDIA) {
                if (!(m.getContent() instanceof PhotoContent) && !(m.getContent() instanceof VideoContent)) {
                    return false;
                }
            }
        } else if (item instanceof SearchEntity) {
            // For search results, only the PRIVATE filter type is checked; every other setting is
            // ignored.
            SearchEntity se = (SearchEntity) item;
            PeerType peerType = se.getPeer().getPeerType();
            if (type == FilterType.PRIVATE && peerType != PeerType.PRIVATE) {
                return false;
            }
        }
        return true;
    }
}
