/*
 * The two kinds of peer: a single user or a group.
 */
package im.actor.core.entity;

public enum PeerType {
    PRIVATE, GROUP
}
