/*
 * Gson type token for deserializing a list of CascadeLevel.
 */
package im.actor.core.modules.form.controller.settings

import com.google.gson.reflect.TypeToken
import im.actor.core.modules.form.entity.CascadeLevel

class ExportExcelCascadeLevels1 : TypeToken<List<CascadeLevel>>()
