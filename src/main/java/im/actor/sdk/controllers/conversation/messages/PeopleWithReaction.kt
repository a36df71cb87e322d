/*
 * A pairing of a user id with one reaction code, made parcelable by hand so it can go into a
 * Bundle.
 */
package im.actor.sdk.controllers.conversation.messages

import android.os.Parcel
import android.os.Parcelable

data class PeopleWithReaction(
    val uId: Int,
    val reaction: String
):Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The write order, the int and then the string, must match the read order in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(uId)
        parcel.writeString(reaction)
    }

    class Creator: Parcelable.Creator<PeopleWithReaction> {
        /**
         * The !! throws if the parcel holds a null string at that place.
         */
        override fun createFromParcel(parcel: Parcel): PeopleWithReaction = PeopleWithReaction(parcel.readInt(), parcel.readString()!!)

        override fun newArray(size: Int): Array<PeopleWithReaction?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PeopleWithReaction> = Creator()
    }
}
