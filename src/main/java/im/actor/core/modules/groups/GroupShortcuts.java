package im.actor.core.modules.groups;

import android.app.Activity;

import im.actor.core.Messenger;
import im.actor.core.entity.GroupType;
import im.actor.core.entity.Peer;
import im.actor.core.modules.common.ProcessorModule;
import im.actor.core.modules.groups.entity.Shortcut;
import im.actor.core.viewmodel.GroupVM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The shortcuts that the sub-systems offer for their groups: the module of the group's type builds
 * them for the screen that lists them (the group's info screen), whether or not a screen of the
 * sub-system is open. A sub-system's screen still registers its own while it is open.
 */
public class GroupShortcuts {

    private final Messenger messenger;
    private final HashMap<GroupType, Shortcut[]> shortcuts = new HashMap<>();

    public GroupShortcuts(Messenger messenger) {
        this.messenger = messenger;
    }

    public synchronized void addShortcuts(Shortcut[] groupShortcuts, GroupType groupType) {
        shortcuts.put(groupType, groupShortcuts);
    }

    public synchronized void removeShortcutGroup(GroupType groupType) {
        shortcuts.remove(groupType);
    }

    /**
     * Those of the group's type that belong to the named place, built for the activity, by sort key.
     */
    public Shortcut[] getShortcuts(Activity activity, GroupVM groupVM, String group) {
        ArrayList<Shortcut> res = new ArrayList<>();
        ProcessorModule<?> module = getModule(groupVM.getGroupType());
        if (module != null) {
            for (Shortcut shortcut : module.getGroupShortcuts(activity, Peer.group(groupVM.getId()))) {
                if (group.equals(shortcut.group)) {
                    res.add(shortcut);
                }
            }
        }
        Shortcut[] sorted = res.toArray(new Shortcut[0]);
        Arrays.sort(sorted, Comparator.comparingInt(s -> s.sortKey));
        return sorted;
    }

    /**
     * The module of the sub-system whose groups are of the type; none for plain groups and channels.
     */
    private ProcessorModule<?> getModule(GroupType groupType) {
        return switch (groupType) {
            case FINANCE -> messenger.getFinanceModule();
            case PROJECT -> messenger.getProjectModule();
            case WORKGROUP -> messenger.getWorkgroupModule();
            case FORM -> messenger.getFormModule();
            case ORGAN -> messenger.getOrganModule();
            case NETWORK -> messenger.getNetworkModule();
            case MAILBOX -> messenger.getMailboxModule();
            case SIGNAL -> messenger.getSignalModule();
            case SHOWCASE -> messenger.getShowcaseModule();
            case MEETING -> messenger.getMeetingModule();
            case EXAM -> messenger.getExamModule();
            case SURVEY -> messenger.getSurveyModule();
            case EDUCATION -> messenger.getEducationModule();
            case SHOP -> messenger.getShopModule();
            case FORUM -> messenger.getForumModule();
            case WEBCHANNEL -> messenger.getWebModule();
            default -> null;
        };
    }
}
