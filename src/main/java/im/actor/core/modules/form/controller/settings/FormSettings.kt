/*
 * Holds a form's options as mutable fields. By default the form is enabled, editable and
 * deletable, the timeline can be read and written, and there is no validation URL and no header
 * map.
 */
package im.actor.core.modules.form.controller.settings

import im.actor.core.modules.common.ExtModel

data class FormSettings(var disabled: Boolean = false,
                        var editable_by_users: Boolean = true,
                        var deletable_by_users: Boolean = true,
                        var can_read_timeline: Boolean = true,
                        var can_write_timeline: Boolean = true,
                        var validation_url: String = "",
                        var validation_headers: HashMap<String, String>? = null,
                        ): ExtModel
