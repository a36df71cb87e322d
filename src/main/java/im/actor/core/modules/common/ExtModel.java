package im.actor.core.modules.common;

/**
 * A setting of a sub-system group that is stored in the group's ext values, not in a message.
 */
public interface ExtModel {
}
