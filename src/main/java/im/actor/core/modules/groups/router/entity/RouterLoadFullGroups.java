/*
 * Holds a list of group ids to load in full; the single-id constructor wraps one id in a new
 * one-element list.
 */
package im.actor.core.modules.groups.router.entity;

import java.util.ArrayList;
import java.util.List;

public class RouterLoadFullGroups {

    private List<Integer> gIds;

    public RouterLoadFullGroups(List<Integer> gIds) {
        this.gIds = gIds;
    }

    public RouterLoadFullGroups(int gid) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ids.add(gid);
        this.gIds = ids;
    }

    public List<Integer> getGIds() {
        return gIds;
    }
}
