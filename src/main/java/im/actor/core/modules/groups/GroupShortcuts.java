package im.actor.core.modules.groups;

import android.app.Activity;

import im.actor.core.entity.GroupType;
import im.actor.core.modules.groups.entity.Shortcut;
import im.actor.core.viewmodel.GroupVM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The shortcuts that the screens of a sub-system offer for its groups, by group type: a screen
 * adds those of its module while it is open, and the group's info screen lists them.
 */
public class GroupShortcuts {

    private final HashMap<GroupType, Shortcut[]> shortcuts = new HashMap<>();

    public synchronized void addShortcuts(Shortcut[] groupShortcuts, GroupType groupType) {
        shortcuts.put(groupType, groupShortcuts);
    }

    public synchronized void removeShortcutGroup(GroupType groupType) {
        shortcuts.remove(groupType);
    }

    /**
     * Those of the group's type that belong to the named place, by sort key.
     */
    public synchronized Shortcut[] getShortcuts(Activity activity, GroupVM groupVM, String group) {
        ArrayList<Shortcut> res = new ArrayList<>();
        Shortcut[] all = shortcuts.get(groupVM.getGroupType());
        if (all != null) {
            for (Shortcut shortcut : all) {
                if (group.equals(shortcut.group)) {
                    res.add(shortcut);
                }
            }
        }
        Shortcut[] sorted = res.toArray(new Shortcut[0]);
        Arrays.sort(sorted, Comparator.comparingInt(s -> s.sortKey));
        return sorted;
    }
}
