/*
 * Holds the filter choices for a transaction list (types, a duration model, a voucher number and
 * raw type values) and carries them across Android components as a Parcelable. Equality and
 * hashing treat both lists as unordered, so the same selections in a different order count as the
 * same filter. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package im.actor.core.modules.wallet.view.viewmodel

import android.os.Parcel
import android.os.Parcelable
import im.actor.core.utils.deepEqualToIgnoreOrder

data class FilterTransactionField(var transactionTypes: List<TransactionType>? = null,
                                  var durationFilterModel: DurationFilterModel?=null,
                                  var voucherNumber: String? = null,
                                  var transactionTypeValues: List<String> = listOf()) : Parcelable {

    // List fields are compared without regard to element order
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as FilterTransactionField
        // A null own list is compared as an empty list, so a null filter and an empty one can be
        // equal.
        if (!(transactionTypes ?: emptyList()).deepEqualToIgnoreOrder(other.transactionTypes)) return false
        if (durationFilterModel != other.durationFilterModel) return false
        if (voucherNumber != other.voucherNumber) return false
        if (!transactionTypeValues.deepEqualToIgnoreOrder(other.transactionTypeValues)) return false
        return true
    }

    override fun hashCode(): Int {
        // toSet keeps order and duplicates out of the hash, matching the order-blind equals; null
        // gives 0, the same as an empty set's hash.
        var result = transactionTypes?.toSet()?.hashCode() ?: 0
        result = 31 * result + (durationFilterModel?.hashCode() ?: 0)
        result = 31 * result + (voucherNumber?.hashCode() ?: 0)
        result = 31 * result + transactionTypeValues.toSet().hashCode()
        return result
    }

    /**
     * Reads back the layout from writeToParcel; a read out of order would shift every later field.
     */
    constructor(parcel: Parcel) : this(
            if(parcel.readInt() == 0) {null} else{
                parcel.readInt().let { size ->
                    ArrayList<TransactionType>(size).also { list ->
                        repeat(size) {
                            list.add(TransactionType.valueOf(parcel.readString()!!))
                        }
                    }
                }
            },
            if(parcel.readInt() == 0) {null} else{
                DurationFilterModel.CREATOR.createFromParcel(parcel)
            },
            parcel.readString(),
            parcel.createStringArrayList()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Layout is a 1 or 0 presence flag, then the size and each name; two types write 1, 2,
        // name, name.
        transactionTypes.let{
            if(it == null){ parcel.writeInt(0)}
            else{
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                for (debitCreditModel in it) parcel.writeString((debitCreditModel).name)
            }
        }

        durationFilterModel.let{
            if(it == null){ parcel.writeInt(0)}
            else{
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }
        }

        parcel.writeString(voucherNumber)
        parcel.writeStringList(transactionTypeValues)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Android looks up a static field with that name to
     * rebuild the object.
     */
    companion object CREATOR : Parcelable.Creator<FilterTransactionField> {
        override fun createFromParcel(parcel: Parcel): FilterTransactionField {
            return FilterTransactionField(parcel)
        }

        override fun newArray(size: Int): Array<FilterTransactionField?> {
            return arrayOfNulls(size)
        }
    }
}
