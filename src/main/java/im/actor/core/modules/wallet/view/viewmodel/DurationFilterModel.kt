/*
 * Holds a date filter type and optional start and end times, and can be passed in a Parcel.
 * writeToParcel writes an int flag for each field, 0 for null and 1 for present, and only then the
 * value. Creator reads the fields back in the same order.
 */
package im.actor.core.modules.wallet.view.viewmodel

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class DurationFilterModel(
    var dateFilterType: DateFilterType? = null,
    var startDate: Long? = null,
    var endDate: Long? = null
) :  Parcelable{
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The type is stored by its enum name, so renaming a constant breaks reading older
        // parcels.
        if(dateFilterType == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(dateFilterType!!.name)
        }
        if(startDate == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(startDate!!)
        }
        if(endDate == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(endDate!!)
        }
    }

    class Creator : Parcelable.Creator<DurationFilterModel> {
        /**
         * Reads must follow the write order. Each flag comes before its value, and arguments are
         * evaluated left to right. valueOf throws if the name is not a DateFilterType.
         */
        override fun createFromParcel(parcel: Parcel) = DurationFilterModel(
            if(parcel.readInt() == 0) null else DateFilterType.valueOf(parcel.readString()!!),
            if(parcel.readInt() == 0) null else parcel.readLong(),
            if(parcel.readInt() == 0) null else parcel.readLong()
        )

        override fun newArray(size: Int): Array<DurationFilterModel?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DurationFilterModel> = Creator()
    }
}
