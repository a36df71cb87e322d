package im.actor.sdk.controllers.pickers.file.util

import android.content.Context

/**
 * The files picked lately, newest first (at most LIMIT), kept in the picker's preferences.
 */
object HistoryDatabase {

    private const val LIMIT = 20
    private const val KEY = "picked"

    fun save(context: Context, picked: List<String>) {
        val history = (picked + load(context)).distinct().take(LIMIT)
        prefs(context).edit().putString(KEY, history.joinToString("\n")).apply()
    }

    fun load(context: Context): List<String> =
        prefs(context).getString(KEY, null)?.split("\n")?.filter { it.isNotEmpty() } ?: emptyList()

    private fun prefs(context: Context) = context.getSharedPreferences("file_picker_history", Context.MODE_PRIVATE)
}
