/*
 * Holds one stream activity entry as a mutable record that can be serialized with Bser and stored
 * in a list engine. The fields map to Bser tags 1 to 7 in declaration order, and parse reads the
 * same tags back. The list engine keys entries by id, searches by what and sorts by when. The
 * secondary constructor and create both fill all seven fields at once, with create copying them
 * from a storage model.
 */
package im.actor.sdk.controllers.activity.specials.view.entity

import im.actor.runtime.bser.Bser
import im.actor.runtime.bser.BserCreator
import im.actor.runtime.bser.BserObject
import im.actor.runtime.bser.BserValues
import im.actor.runtime.bser.BserWriter
import im.actor.runtime.storage.ListEngineItem
import im.actor.sdk.controllers.activity.specials.storage.StreamActModel

class StreamActVM() : BserObject(), ListEngineItem {
    var id = 0L
    var who = 0
    var what: String? = null
    var before: String? = null
    var after: String? = null

    var where = 0L
    var `when` = 0L

    constructor(id: Long, who: Int, what: String?, before: String?, after: String?, where: Long, `when`: Long) : this() {
        this.id = id
        this.who = who
        this.what = what
        this.before = before
        this.after = after
        this.where = where
        this.`when` = `when`
    }

    /**
     * Parses into a new instance and leaves the receiver unchanged; the caller uses the returned
     * object.
     */
    fun fromBytes(data: ByteArray) = Bser.parse(StreamActVM(), data)

    /**
     * Returns null for a null model; otherwise it returns a new view model with all seven fields
     * copied.
     */
    fun create(model: StreamActModel?): StreamActVM? {
        return if (model != null) {
            StreamActVM(
                    model.id,
                    model.who,
                    model.what,
                    model.before,
                    model.after,
                    model.where,
                    model.`when`
            )
        } else {
            null
        }
    }

    override fun parse(values: BserValues) {
        id = values.getLong(1)
        who = values.getInt(2)
        // The three text fields use optString because serialize leaves them out when they are
        // null.
        what = values.optString(3)
        before = values.optString(4)
        after = values.optString(5)
        where = values.getLong(6)
        `when` = values.getLong(7)
    }

    /**
     * what, before and after are written only when non-null.
     */
    override fun serialize(writer: BserWriter) {
        writer.writeLong(1, id)
        writer.writeInt(2, who)
        what?.let { writer.writeString(3, it) }
        before?.let { writer.writeString(4, it) }
        after?.let { writer.writeString(5, it) }
        writer.writeLong(6, where)
        writer.writeLong(7, `when`)
    }

    override fun getEngineId() = id
    override fun getEngineSearch() = what
    override fun getEngineSort() = `when`
    override fun getForcePublic(): Boolean? = null
    override fun getQuoteId(): Long? = null
    override fun getParentId(): Long? = null
    override fun getJsonType(): String? = null

    companion object {
        val CREATOR = BserCreator { StreamActVM() }
    }
}
