package im.actor.core.modules.common;

/**
 * A record of a sub-system group (a task, a list, a form category...): the "data" of the JSON
 * message that stores it in its group.
 */
public interface EntityModel {
}
