/*
 * Stores one finance source per peer as a Room row keyed by peerId plus randomId, and lets the
 * same record travel through an Android Parcel. A `Source` becomes a row through `create`.
 * `writeToParcel` and `Creator.createFromParcel` must handle the fields in exactly the same order,
 * because a parcel holds bare values with no names. Equality and hashing cover all nine
 * constructor fields.
 */
package im.actor.core.modules.finance.storage

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import im.actor.core.entity.content.system.AdminSourceContent
import im.actor.core.modules.finance.entity.Source

/**
 * The composite key lets the same randomId exist under different peers without clashing.
 */
@Entity(tableName = "financesourcemodel", primaryKeys = ["peerId", "randomId"])
open class SourceModel(
    val peerId: Int,
    val randomId: Long,
    var type: AdminSourceContent.Type,
    var title: String,
    val icon: Int?,
    var cardNum: String,
    var accountNum: String,
    val sortKey: Long,
    val pending: Boolean
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class must match, so a `SourceWithBalanceModel` never equals a plain
        // `SourceModel`, even with identical fields.
        if (javaClass != other?.javaClass) return false

        other as SourceModel

        if (peerId != other.peerId) return false
        if (randomId != other.randomId) return false
        if (type != other.type) return false
        if (title != other.title) return false
        if (icon != other.icon) return false
        if (cardNum != other.cardNum) return false
        if (accountNum != other.accountNum) return false
        if (sortKey != other.sortKey) return false
        if (pending != other.pending) return false

        return true
    }

    override fun hashCode(): Int {
        var result = peerId
        result = 31 * result + randomId.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + title.hashCode()
        // A null icon adds 0, the same as an icon of 0. This only allows a hash collision and
        // cannot make unequal objects equal.
        result = 31 * result + (icon ?: 0)
        result = 31 * result + cardNum.hashCode()
        result = 31 * result + accountNum.hashCode()
        result = 31 * result + sortKey.hashCode()
        result = 31 * result + pending.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the title is returned, so two distinct sources with the same title print identically.
     */
    override fun toString(): String {
        return title
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(peerId)
        parcel.writeLong(randomId)
        // The enum is stored by name, and the reader rebuilds it with `valueOf`. An unknown name
        // therefore throws on read.
        parcel.writeString(type.name)
        parcel.writeString(title)
        // Presence flag, followed by the icon only when it is set
        icon?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeString(cardNum)
        parcel.writeString(accountNum)
        parcel.writeLong(sortKey)
        // The boolean travels as an int, and the reader treats any nonzero value as true.
        parcel.writeInt(if (pending) 1 else 0)
    }

    class Creator : Parcelable.Creator<SourceModel> {
        override fun createFromParcel(parcel: Parcel): SourceModel {
            // The reads mirror the writes one for one. For example, icon 5 was written as 1 then
            // 5, so the flag 1 triggers a second read. A null icon was written as a single 0, so
            // nothing more is read for it.
            return SourceModel(
                parcel.readInt(),
                parcel.readLong(),
                AdminSourceContent.Type.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt()
                },
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<SourceModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SourceModel> = Creator()

        /**
         * Copies every field of the `Source` and adds the peer, id and pending flag given by the
         * caller.
         */
        fun create(peerId: Int, randomId: Long, source: Source, pending: Boolean): SourceModel {
            return SourceModel(
                peerId,
                randomId,
                source.type,
                source.title,
                source.icon,
                source.card_num,
                source.account_num,
                source.sort_key,
                pending
            )
        }
    }
}
