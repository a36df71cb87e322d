/*
 * Gson type token capturing List<CascadeLevel> for generic deserialization.
 */
package im.actor.core.modules.form.controller.settings

import com.google.gson.reflect.TypeToken
import im.actor.core.modules.form.entity.CascadeLevel

class ExportExcelCascadeLevels2 : TypeToken<List<CascadeLevel>>()
