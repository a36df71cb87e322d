package im.actor.core.modules.workspace.storage

import androidx.room.TypeConverter

/**
 * An event's type is stored as its id.
 */
class Converters {

    @TypeConverter
    fun fromEventType(type: EventType): Int = type.id

    @TypeConverter
    fun toEventType(id: Int): EventType = EventType.values().first { it.id == id }
}
