/*
 * Immutable holder for a draft text together with its rid and parentId strings, all set once in
 * the constructor and only read afterwards.
 */
package im.actor.core.entity;

public class Draft {

    private String draft;
    private String rid;
    private String parentId;

    public Draft(String draft, String rid, String parentId) {
        this.draft = draft;
        this.rid = rid;
        this.parentId = parentId;
    }

    public String getDraft() {
        return draft;
    }

    public String getParentId() {
        return parentId;
    }

    public String getRid() {
        return rid;
    }
}
