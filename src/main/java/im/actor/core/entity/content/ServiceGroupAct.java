package im.actor.core.entity.content;

import im.actor.core.api.ApiServiceExGroupAct;
import im.actor.core.api.ApiServiceMessage;
import im.actor.core.entity.content.internal.ContentRemoteContainer;

/**
 * A change made to a sub-system record: who changed it, what changed, the record's JSON before and
 * after, and where (the record's id).
 */
public class ServiceGroupAct extends ServiceContent {

    private final int who;
    private final String what;
    private final String before;
    private final String after;
    private final long where;

    public ServiceGroupAct(ContentRemoteContainer contentContainer) {
        super(contentContainer);
        ApiServiceExGroupAct act = (ApiServiceExGroupAct) ((ApiServiceMessage) contentContainer.getMessage()).getExt();
        who = act.getWho();
        what = act.getWhat();
        before = act.getBefore();
        after = act.getAfter();
        where = act.getWhere();
    }

    public int getWho() {
        return who;
    }

    public String getWhat() {
        return what;
    }

    public String getBefore() {
        return before;
    }

    public String getAfter() {
        return after;
    }

    public long getWhere() {
        return where;
    }
}
