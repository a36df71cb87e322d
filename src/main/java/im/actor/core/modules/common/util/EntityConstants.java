package im.actor.core.modules.common.util;

/**
 * Entity constants
 */
@SuppressWarnings("JavaDoc")
public abstract class EntityConstants {

}
