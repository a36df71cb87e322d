/*
 * Stores one finance tag per peer as a Room row keyed by peerId plus randomId, and lets the same
 * record travel through an Android Parcel. A `Tag` becomes a row through `create`. `writeToParcel`
 * and `Creator.createFromParcel` must use the same field order. Unlike the source model, the only
 * nullable field here is color, written without a separate flag.
 */
package im.actor.core.modules.finance.storage

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import im.actor.core.modules.finance.entity.Tag

@Entity(tableName = "financetagmodel", primaryKeys = ["peerId", "randomId"])
class TagModel(
    val peerId: Int,
    val randomId: Long,
    var title: String,
    var color: String?,
    val sortKey: Long,
    val pending: Boolean
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class must match, so a subclass instance never compares equal to a `TagModel`.
        if (javaClass != other?.javaClass) return false

        other as TagModel

        if (peerId != other.peerId) return false
        if (randomId != other.randomId) return false
        if (title != other.title) return false
        if (color != other.color) return false
        if (sortKey != other.sortKey) return false
        if (pending != other.pending) return false

        return true
    }

    override fun hashCode(): Int {
        var result = peerId
        result = 31 * result + randomId.hashCode()
        result = 31 * result + title.hashCode()
        // A null color contributes 0 to the hash.
        result = 31 * result + (color?.hashCode() ?: 0)
        result = 31 * result + sortKey.hashCode()
        result = 31 * result + pending.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return title
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(peerId)
        parcel.writeLong(randomId)
        parcel.writeString(title)
        // `writeString` accepts null, and the matching `readString` returns null again, which is
        // why color needs no presence flag.
        parcel.writeString(color)
        parcel.writeLong(sortKey)
        // Written as 1 or 0, and read back as true for any nonzero value.
        parcel.writeInt(if (pending) 1 else 0)
    }

    class Creator : Parcelable.Creator<TagModel> {
        override fun createFromParcel(parcel: Parcel): TagModel {
            // Title is forced non-null with `!!`, so a parcel carrying a null title in that slot
            // throws here.
            return TagModel(
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readLong(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<TagModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TagModel> = Creator()

        /**
         * When tag.color is null, the model is created with a null color, which the model itself
         * allows.
         */
        fun create(peerId: Int, randomId: Long, tag: Tag, pending: Boolean): TagModel {
            return TagModel(
                peerId,
                randomId,
                tag.title,
                tag.color,
                tag.sort_key,
                pending
            )
        }
    }
}
