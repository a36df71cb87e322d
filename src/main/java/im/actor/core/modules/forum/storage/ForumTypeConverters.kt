/*
 * Room converters that save AvatarInfo as a Gson JSON string and read it back. Null maps to null
 * in both directions.
 */
package im.actor.core.modules.forum.storage

import androidx.room.TypeConverter
import com.google.gson.Gson
import im.actor.core.modules.forum.entity.avatar.AvatarInfo

object ForumTypeConverters {

    @TypeConverter
    @JvmStatic
    fun stringToAvatarInfo(avatarInfoJson: String?): AvatarInfo? {
        // A JSON string that lacks some fields gives null for those properties, because every
        // AvatarInfo field is nullable.
        return if (avatarInfoJson != null) Gson().fromJson(avatarInfoJson, AvatarInfo::class.java) else null
    }

    @TypeConverter
    @JvmStatic
    fun avatarInfoToString(avatarInfo: AvatarInfo?): String? {
        return if (avatarInfo != null) Gson().toJson(avatarInfo) else null
    }
}
