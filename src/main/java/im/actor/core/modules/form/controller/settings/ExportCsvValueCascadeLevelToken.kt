package im.actor.core.modules.form.controller.settings

import com.google.gson.reflect.TypeToken

import im.actor.core.modules.form.entity.CascadeLevel

/**
 * Gson type token that keeps the generic List<CascadeLevel> type for JSON deserialization.
 */
class ExportCsvValueCascadeLevelToken : TypeToken<List<@JvmWildcard CascadeLevel>>()
