/*
 * Models the rows of a conversation list: stored messages plus three marker items (date, unread,
 * encryption) that carry only a sort position. MessageModel is a Room entity keyed by peer and
 * rid. It derives contentType and textData from its content when built, converts to and from the
 * shared Message type, and writes itself to a Parcel in a fixed field order that createFromParcel
 * reads back in the same order. Markers compare by class and sortDate, while messages compare by
 * peer, rid, parentId and version. The reaction helpers look up one user's reactions in a message
 * passed to them.
 */
package im.actor.core.modules.chats.storage

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import im.actor.core.api.ApiMapValue
import im.actor.core.entity.ContentDescription
import im.actor.core.entity.ContentType
import im.actor.core.entity.Message
import im.actor.core.entity.MessageQuote
import im.actor.core.entity.MessageState
import im.actor.core.entity.Peer
import im.actor.core.entity.Reaction
import im.actor.core.entity.content.AbsContent
import im.actor.core.entity.content.ContactContent
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.ForwardedFormContent
import im.actor.core.entity.content.JsonContent
import im.actor.core.entity.content.LongPostContent
import im.actor.core.entity.content.TextContent
import im.actor.core.entity.content.UserContent
import im.actor.core.entity.content.VoucherContent
import im.actor.core.entity.content.system.EntityContent
import im.actor.sdk.controllers.conversation.messages.content.preprocessor.PreprocessedData
import java.util.Objects

/**
 * Every item exposes sortDate, and the marker subclasses hold nothing else, so their equality and
 * hash rest on it alone.
 */
sealed class ChatItemModel(open val sortDate: Long) {

    /**
     * Main chat message model
     *
     * @property peerUniqueId peer uniqueId
     * @property rid message rid
     * @property sortDate sort date
     * @property date message date
     * @property senderId sender of this message
     * @property messageState message state (see [MessageState])
     * @property seenAt timestamp when message has been seen, if null message has not been seen
     * @property content actual message content (see [AbsContent])
     */
    @Entity(tableName = "messages", primaryKeys = ["peerUniqueId", "rid"])
    data class MessageModel(
        val peerUniqueId: Long,
        val rid: Long,
        override val sortDate: Long,
        val date: Long,
        val senderId: Int,
        val messageState: MessageState,
        val seenAt: Long?,
        val seenByMeAt: Long?,
        val content: AbsContent,
        val reactions: List<Reaction>?,
        val ext: ApiMapValue?,
        val contentIndex: Int,
        val quote: MessageQuote?,
        val quoteId: Long?,
        val parentId: Long?,
        val forcePublic: Boolean?,
        val isOneWay: Boolean?,
        @ColumnInfo(name = "receiverId")
        val receiverUserId: Int?,
        val isEdited: Boolean,
        val isArchived: Boolean,
        var hasReactionLike: Boolean,
        var hasReactionDislike: Boolean,
        var version: Long,
    ) : ChatItemModel(sortDate), Parcelable {
        @Ignore
        constructor(
            peerUniqueId: Long,
            rid: Long,
            sortDate: Long,
            date: Long,
            senderId: Int,
            messageState: MessageState,
            seenAt: Long?,
            seenByMeAt: Long?,
            content: AbsContent,
            parentId: Long?
        ) : this(
            peerUniqueId = peerUniqueId,
            rid = rid,
            sortDate = sortDate,
            date = date,
            senderId = senderId,
            messageState = messageState,
            seenAt = seenAt,
            seenByMeAt = seenByMeAt,
            content = content,
            reactions = listOf(),
            ext = null,
            contentIndex = 0,
            quote = null,
            quoteId = null,
            parentId = parentId,
            forcePublic = null,
            isOneWay = null,
            receiverUserId = null,
            isEdited = false,
            isArchived = false,
            hasReactionLike = false,
            hasReactionDislike = false,
            version = 0L,
        )

        /**
         * Only SENT counts, so PENDING and ERROR messages return false.
         */
        fun isSent(): Boolean = messageState == MessageState.SENT

        /**
         * Accepts PENDING as well as SENT, so ERROR and any other state give false.
         */
        fun isPendingOrSent(): Boolean = messageState == MessageState.SENT || messageState == MessageState.PENDING

        /**
         * A non-null seenAt means seen, whatever its value, including 0.
         */
        fun isSeen(): Boolean = seenAt != null

        /**
         * Same null rule as isSeen, applied to seenByMeAt.
         */
        fun isSeenByMe(): Boolean = seenByMeAt != null

        /**
         * Any state other than ERROR and PENDING counts as on the server, SENT included.
         */
        fun isOnServer(): Boolean {
            return messageState != MessageState.ERROR && messageState != MessageState.PENDING
        }

        @Transient
        @ColumnInfo
        var contentType: ContentType = ContentDescription.fromContent(content).contentType

        /**
         * The text column per content kind: the text of plain messages, the caption text of
         * documents, and the raw JSON of the structured kinds. It is null for other kinds and for
         * a document with no caption.
         */
        @Transient
        @ColumnInfo
        var textData: String? = when (content) {
            is TextContent -> content.text
            is JsonContent -> content.rawJson
            is EntityContent<*> -> content.rawJson
            is DocumentContent -> content.caption?.text
            is ContactContent -> content.rawJson
            is ForwardedFormContent -> content.rawJson
            is LongPostContent -> content.rawJson
            is UserContent -> content.rawJson
            is VoucherContent -> content.rawJson
            else -> null
        }

        /**
         * The conversation's read date when the row was stored or last marked read: the
         * messages of others after it are unread.
         */
        var readDate: Long = 0

        /**
         * Not a constructor parameter, so copy() and createFromParcel leave it null.
         * fromSharedModel sets it after construction.
         */
        @Transient
        var linkPreviewMetadata: Any? = null

        /**
         * Not written to the Parcel and reset to null by copy(), so it must be set again on each
         * new instance.
         */
        @Transient
        var preprocessedData: PreprocessedData? = null

        /**
         * Gives the message a new rid and puts it back to PENDING. Because rid is part of equals,
         * the retried copy is not equal to the original. As copy() runs the initializers again,
         * readDate returns to 0 and both transient holders return to null.
         */
        fun retry(rid: Long): MessageModel {
            return copy(
                rid = rid,
                date = date,
                messageState = MessageState.PENDING,
            )
        }

        /**
         * The arguments are positional, so their order has to match Message's constructor.
         * peerUniqueId, quoteId, version and the two reaction flags are not passed.
         */
        fun toShareModel(): Message {
            return Message(
                rid,
                sortDate,
                date,
                senderId,
                messageState,
                seenAt,
                seenByMeAt,
                content,
                reactions,
                ext,
                contentIndex,
                quote,
                parentId,
                forcePublic,
                isOneWay,
                receiverUserId,
                isEdited,
                isArchived,
            )
        }

        /**
         * Identity is peer, rid, parentId and version only. Content, state, reactions and seen
         * times are ignored, so two rows with rid 7 and version 3 are equal even if their text
         * differs, while version 3 against 4 is not.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as MessageModel

            if (peerUniqueId != other.peerUniqueId) return false
            if (rid != other.rid) return false
            if (parentId != other.parentId) return false
            if (version != other.version) return false

            return true
        }

        /**
         * Uses the same four fields as equals, so equal models hash alike.
         */
        override fun hashCode(): Int = Objects.hash(peerUniqueId, rid, parentId, version)

        override fun describeContents(): Int = 0

        /**
         * A nullable value is written as a presence int (0 or 1) followed by the value when
         * present. Booleans are written as 1 or 0 and the state as its enum name. createFromParcel
         * reads fields in exactly this order, so any change here must be made there too. readDate
         * and the transient holders are not written.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(peerUniqueId)
            parcel.writeLong(rid)
            parcel.writeLong(sortDate)
            parcel.writeLong(date)
            parcel.writeInt(senderId)
            parcel.writeString(messageState.name)
            parcel.apply {
                if (seenAt == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeLong(seenAt)
                }
            }
            parcel.apply {
                if (seenByMeAt == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeLong(seenByMeAt)
                }
            }
            // writeValue records the value's type, so the content's concrete class has to be a
            // kind Parcel.writeValue supports, or it throws.
            parcel.writeValue(content)
            // A count precedes the elements so null and empty stay distinct: null writes 0, an
            // empty list writes 1,0, and two reactions write 1,2 then each reaction.
            parcel.apply {
                if (reactions == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeInt(reactions.size)
                    for (r in reactions) {
                        writeValue(r)
                    }
                }
            }
            parcel.writeValue(ext)
            parcel.writeInt(contentIndex)
            parcel.writeValue(quote)
            parcel.apply {
                if (quoteId == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeLong(quoteId)
                }
            }
            parcel.apply {
                if (parentId == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeLong(parentId)
                }
            }
            // Nullable Booleans take two ints: null writes 0, false writes 1,0 and true writes
            // 1,1.
            parcel.apply {
                if (forcePublic == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeInt(if (forcePublic) 1 else 0)
                }
            }
            parcel.apply {
                if (isOneWay == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeInt(if (isOneWay) 1 else 0)
                }
            }
            parcel.apply {
                if (receiverUserId == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeInt(receiverUserId)
                }
            }
            parcel.writeInt(if (isEdited) 1 else 0)
            parcel.writeInt(if (isArchived) 1 else 0)
            parcel.writeInt(if (hasReactionLike) 1 else 0)
            parcel.writeInt(if (hasReactionDislike) 1 else 0)
            parcel.writeLong(version)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<MessageModel> = object : Parcelable.Creator<MessageModel> {
                override fun createFromParcel(parcel: Parcel): MessageModel {
                    // Reads the fields in writeToParcel's order. valueOf throws if the stored name
                    // is not a MessageState constant, and the !! throws if no string was read.
                    // contentType and textData are rebuilt from the read content by their
                    // initializers.
                    return MessageModel(
                        peerUniqueId = parcel.readLong(),
                        rid = parcel.readLong(),
                        sortDate = parcel.readLong(),
                        date = parcel.readLong(),
                        senderId = parcel.readInt(),
                        messageState = MessageState.valueOf(parcel.readString()!!),
                        seenAt = if (parcel.readInt() == 0) null else parcel.readLong(),
                        seenByMeAt = if (parcel.readInt() == 0) null else parcel.readLong(),
                        content = parcel.readValue(MessageModel::class.java.classLoader) as AbsContent,
                        reactions = if (parcel.readInt() == 0) {
                            null
                        } else {
                            // l is the element count written after the presence flag. Each
                            // reaction is read with this class's loader, as written by writeValue.
                            val l = parcel.readInt()
                            val reactions = mutableListOf<Reaction>()
                            for (i in 0 until l) {
                                reactions.add(parcel.readValue(MessageModel::class.java.classLoader) as Reaction)
                            }
                            reactions
                        },
                        ext = parcel.readValue(MessageModel::class.java.classLoader) as ApiMapValue?,
                        contentIndex = parcel.readInt(),
                        quote = parcel.readValue(MessageModel::class.java.classLoader) as MessageQuote?,
                        quoteId = if (parcel.readInt() == 0) null else parcel.readLong(),
                        parentId = if (parcel.readInt() == 0) null else parcel.readLong(),
                        forcePublic = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                        isOneWay = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                        receiverUserId = if (parcel.readInt() == 0) null else parcel.readInt(),
                        isEdited = parcel.readInt() != 0,
                        isArchived = parcel.readInt() != 0,
                        hasReactionLike = parcel.readInt() != 0,
                        hasReactionDislike = parcel.readInt() != 0,
                        version = parcel.readLong()
                    )
                }

                // Required by Parcelable.Creator; the array slots start as null.
                override fun newArray(size: Int): Array<MessageModel?> = arrayOfNulls(size)
            }

            /**
             * The peer supplies the key part that Message lacks, and the caller supplies version.
             * No content or state is changed along the way.
             */
            fun fromSharedModel(
                message: Message,
                peer: Peer,
                version: Long,
            ): MessageModel {
                val m = MessageModel(
                    peerUniqueId = peer.uniqueId,
                    rid = message.rid,
                    sortDate = message.sortDate,
                    date = message.date,
                    senderId = message.senderId,
                    messageState = message.messageState,
                    seenAt = message.seenAt,
                    seenByMeAt = message.seenByMeAt,
                    content = message.content,
                    reactions = message.reactions,
                    ext = message.ext,
                    contentIndex = message.contentIndex,
                    quote = message.quote,
                    quoteId = message.quoteId,
                    parentId = message.parentId,
                    forcePublic = message.forcePublic,
                    isOneWay = message.isOneWay(),
                    receiverUserId = message.receiverUserId,
                    isEdited = message.isEdited,
                    isArchived = message.isArchived(),
                    hasReactionLike = message.hasReactionLike(),
                    hasReactionDislike = message.hasReactionDislike(),
                    version = version,
                )
                // linkPreviewMetadata is outside the constructor, so it is copied separately
                // before returning.
                m.linkPreviewMetadata = message.linkPreviewMetadata
                return m
            }
        }
    }

    /**
     * A marker holding only a position. Two instances with the same sortDate are equal under the
     * base equals.
     */
    class ChatDateModel(sortDate: Long) : ChatItemModel(sortDate)

    /**
     * Same rule as ChatDateModel. It never equals a date marker at the same sortDate because the
     * classes differ.
     */
    class ChatUnreadModel(sortDate: Long) : ChatItemModel(sortDate)

    /**
     * Same equality rule as the other markers, keyed on class and sortDate.
     */
    class ChatEncryptionModel(sortDate: Long) : ChatItemModel(sortDate)

    /**
     * The javaClass check keeps markers of different classes apart even when their sortDate
     * matches. MessageModel overrides this with its own key.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ChatItemModel

        if (sortDate != other.sortDate) return false

        return true
    }

    override fun hashCode(): Int {
        return sortDate.hashCode()
    }

    /**
     * Works on the message passed in, not on this. It returns true once a reaction with this code
     * lists myUid, and false when reactions is null or nothing matches.
     */
    fun hasReaction(message: MessageModel, code: String, myUid: Int): Boolean {
        message.reactions?.forEach {
            if (it.code == code) {
                if (it.getUsers().any { it == myUid }) {
                    return true
                }
            }
        }
        return false;
    }

    /**
     * Returns the code of the first reaction, in list order, whose users include myUid, or null
     * when there is none or reactions is null.
     */
    fun getMyReaction(message: MessageModel, myUid: Int): String? {
        return message.reactions?.firstOrNull { it.getUsers().any { it == myUid } }?.code;
    }
}
