package im.actor.core.api;

import im.actor.runtime.bser.BserObject;

/**
 * An event of one of several kinds, each with its own header.
 */
public abstract class ApiEvent extends BserObject {

    public abstract int getHeader();
}
