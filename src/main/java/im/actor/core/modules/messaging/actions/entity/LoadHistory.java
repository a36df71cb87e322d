/*
 * Shared paging state for a history load: a retry counter, cancelled and completed flags, the last
 * loaded position, the last request id, and the expected and loaded counts. Subclasses decide
 * where paging starts by overriding getAdjustedLastLoadedFlag. The base version needs
 * lastLoadedFlag to be set.
 */
package im.actor.core.modules.messaging.actions.entity;

public abstract class LoadHistory {
    /**
     * Starts at 0. It changes only through increaseTries and resetTries, and no constructor sets
     * it.
     */
    private int tries = 0;
    private boolean isCancelled;
    private boolean isLoadCompleted;

    /**
     * Null until set by a constructor or setLastLoadedFlag. The no-argument constructor leaves it
     * null, along with both counts.
     */
    private Long lastLoadedFlag;
    private Long lastRequestId;

    private Integer messageCount;
    private Integer loadedCount;

    public LoadHistory() {
    }

    public LoadHistory(Long lastLoadedFlag, Integer messageCount, Integer loadedCount, boolean isLoadCompleted) {
        this.lastLoadedFlag = lastLoadedFlag;
        this.messageCount = messageCount;
        this.loadedCount = loadedCount;
        this.isLoadCompleted = isLoadCompleted;
    }

    /**
     * With no flag set this throws IllegalArgumentException. Any caller that can reach it before
     * the first load must use a subclass that supplies a fallback.
     */
    public long getAdjustedLastLoadedFlag() {
        if (lastLoadedFlag != null) {
            return lastLoadedFlag;
        } else {
            throw new IllegalArgumentException("lastLoadedFlag is Illegal");
        }
    }

    /**
     * A null loaded count counts as 0. For example, null plus 20 stores 20, and a later call with
     * 5 stores 25.
     */
    public void appendLoadCount(int appendedCount) {
        int oldCount = getLoadedCount() != null ? getLoadedCount() : 0;
        setLoadedCount(oldCount + appendedCount);
    }

    // * * * * * * * * * * * * * * * * * * * *
    // * * * * * * * Statuses * * * * * * * * * *
    // * * * * * * * * * * * * * * * * * * * *

    public boolean isCancelled() {
        return isCancelled;
    }

    public boolean isLoadCompleted() {
        return isLoadCompleted;
    }

    // * * * * * * * * * * * * * * * * * * * *
    // * * * * * * * Tries * * * * * * * * * *
    // * * * * * * * * * * * * * * * * * * * *

    public int getTries() {
        return tries;
    }

    public void increaseTries() {
        this.tries++;
    }

    public void resetTries() {
        this.tries = 0;
    }

    // * * * * * * * * * * * * * * * * * * * *
    // * * * * * * * Getters * * * * * * * * * *
    // * * * * * * * * * * * * * * * * * * * *

    public Long getLastLoadedFlag() {
        return lastLoadedFlag;
    }

    public Long getLastRequestId() {
        return lastRequestId;
    }

    public Integer getLoadedCount() {
        return loadedCount;
    }

    public Integer getMessageCount() {
        return messageCount;
    }

    // * * * * * * * * * * * * * * * * * * * *
    // * * * * * * * Setters * * * * * * * * * *
    // * * * * * * * * * * * * * * * * * * * *

    public void setCancelled(boolean cancelled) {
        isCancelled = cancelled;
    }

    public void setLastLoadedFlag(Long lastLoadedFlag) {
        this.lastLoadedFlag = lastLoadedFlag;
    }

    public void setLastRequestId(Long lastRequestId) {
        this.lastRequestId = lastRequestId;
    }

    public void setLoadCompleted(boolean loadCompleted) {
        isLoadCompleted = loadCompleted;
    }

    public void setLoadedCount(Integer loadedCount) {
        this.loadedCount = loadedCount;
    }

    public void setMessageCount(Integer messageCount) {
        this.messageCount = messageCount;
    }
}
