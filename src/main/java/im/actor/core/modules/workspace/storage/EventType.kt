/*
 * Event categories, each with a numeric id, a color resource and a calendar label.
 */
package im.actor.core.modules.workspace.storage

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import im.actor.sdk.R

enum class EventType(val id: Int, @ColorRes val color: Int, val calendarDisplayName: String) {
    PROJECT_TASK(1, R.color.material_blue_primary, "Tasks"),
    MEETING(2, R.color.material_primary_yellow, "Meetings"),
    EXAM(3, R.color.material_primary_green, "Exams"),
    CUSTOM(4, R.color.material_primary_purple, "Others"),
    ;
    /**
     * Resolves the color resource to a packed color int through the given context.
     */
    fun getColor(context: Context) = ContextCompat.getColor(context, color)
}
