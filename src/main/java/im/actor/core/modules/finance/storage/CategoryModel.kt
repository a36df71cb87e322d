/*
 * Room row for a finance category, keyed by peerId and randomId, that is also Parcelable so it can
 * travel in Android Parcels. Equality and hashing cover every constructor field, and writeToParcel
 * and CREATOR must keep the same field order.
 */
package im.actor.core.modules.finance.storage

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import im.actor.core.modules.finance.entity.Tag

@Entity(tableName = "financecategorymodel", primaryKeys = ["peerId", "randomId"])
class CategoryModel(val peerId: Int,
                    val randomId: Long,
                    var title: String,
                    var type: Tag.Type,
                    val sortKey: Long,
                    val pending: Boolean) : Parcelable {

    /**
     * Compares all six fields, so two rows with the same key but a different title or pending flag
     * are not equal.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        if (obj == null || javaClass != obj.javaClass) return false

        val that = obj as CategoryModel

        if (peerId != that.peerId) return false
        if (randomId != that.randomId) return false
        if (title != that.title) return false
        if (type != that.type) return false
        return if (sortKey != that.sortKey) false else pending == that.pending

    }

    /**
     * Mixes the same six fields as equals with the usual 31 multiplier, so equal objects always
     * get equal hashes.
     */
    override fun hashCode(): Int {
        var result = peerId
        result = 31 * result + randomId.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + sortKey.hashCode()
        result = 31 * result + pending.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    // Built-in categories use random ids in [0, 1000)
    fun isDefault(): Boolean {
        // For example, randomId 999 counts as default, while 1000 or -1 does not.
        return 0L <= randomId && randomId < 1000L
    }

    override fun toString(): String {
        // Returns just the title, so string conversion shows the category name.
        return title
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeInt(peerId)
        parcel.writeLong(randomId)
        parcel.writeString(title)
        // The type is written by enum name and read back with valueOf, so renaming a Tag.Type
        // constant makes already written parcels fail to read; pending is written as the Int 1 or
        // 0.
        parcel.writeString(type.name)
        parcel.writeLong(sortKey)
        parcel.writeInt(if (this.pending) 1 else 0)

    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CategoryModel> = object : Parcelable.Creator<CategoryModel> {
            override fun createFromParcel(parcel: Parcel): CategoryModel {
                // Reads fields in exactly the order writeToParcel wrote them; the !! calls throw
                // if a string is missing, and any non-zero Int is read as pending.
                return CategoryModel(parcel.readInt(), parcel.readLong(), parcel.readString()!!,
                        Tag.Type.valueOf(parcel.readString()!!), parcel.readLong(), parcel.readInt() != 0)
            }

            override fun newArray(i: Int): Array<CategoryModel?> {
                return arrayOfNulls(i)
            }
        }

        /**
         * Takes title, type and sort key from the Tag; the caller supplies the key pair and the
         * pending flag.
         */
        fun create(peerId: Int, randomId: Long, category: Tag, pending: Boolean): CategoryModel {
            return CategoryModel(peerId, randomId, category.title, category.type, category.sort_key, pending)
        }
    }
}
