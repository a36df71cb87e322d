package im.actor.core.entity.content.system;

import java.util.HashMap;

/**
 * A JSON content that is a record of a sub-system group (task, transaction, form, ...).
 */
public interface EntityContent<T> {

    String getRawJson();

    String getDataType();

    /**
     * The fields of this record that differ from model, with this record's values.
     */
    HashMap<String, Object> diff(T model);
}
