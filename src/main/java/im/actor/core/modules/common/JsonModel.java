package im.actor.core.modules.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a String field of a model that holds raw JSON, and names the type that JSON holds.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonModel {
    Class<?> type();
}
