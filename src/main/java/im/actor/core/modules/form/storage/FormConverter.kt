/*
 * Turns a list of CascadeData into JSON and back with Gson, using a TypeToken so parsing returns
 * CascadeData items.
 */
package im.actor.core.modules.form.storage

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import im.actor.core.modules.form.entity.CascadeData

object FormConverter {
    fun cascadeToJson(cascadeData: List<CascadeData>): String = Gson().toJson(cascadeData)
    fun jsonToCascade(json: String) = Gson().fromJson(json, object : TypeToken<List<CascadeData>>(){}.type) as List<CascadeData>
}
