package im.actor.core.modules.chats.storage

import androidx.room.TypeConverter

import im.actor.core.api.ApiMapValue
import im.actor.core.entity.ContentType
import im.actor.core.entity.MessageQuote
import im.actor.core.entity.MessageState
import im.actor.core.entity.Reaction
import im.actor.core.entity.content.AbsContent

/**
 * The column forms of the chat database: those that ChatConverter makes, reactions as JSON, and
 * a message's state and content type as numbers (the state by its order, as MessageDao's
 * queries compare it).
 */
object ReactionConverter {

    @TypeConverter
    fun reactionsToJson(reactions: List<@JvmSuppressWildcards Reaction>?): String? =
        reactions?.let { ChatConverter.reactionsToJson(it) }

    @TypeConverter
    fun jsonToReactions(json: String?): List<Reaction>? = json?.let { ChatConverter.jsonToReactions(it) }

    @TypeConverter
    fun contentToBytes(content: AbsContent): ByteArray = ChatConverter.contentToBytes(content)

    @TypeConverter
    fun bytesToContent(bytes: ByteArray): AbsContent = ChatConverter.bytesToContent(bytes)

    @TypeConverter
    fun apiMapValueToBytes(apiMapValue: ApiMapValue?): ByteArray? = ChatConverter.apiMapValueToBytes(apiMapValue)

    @TypeConverter
    fun bytesToApiMapValue(bytes: ByteArray?): ApiMapValue? = ChatConverter.bytesToApiMapValue(bytes)

    @TypeConverter
    fun quoteToBytes(messageQuote: MessageQuote?): ByteArray? = ChatConverter.quoteToBytes(messageQuote)

    @TypeConverter
    fun bytesToQuote(bytes: ByteArray?): MessageQuote? = ChatConverter.bytesToQuote(bytes)

    @TypeConverter
    fun stateToInt(state: MessageState): Int = state.ordinal

    @TypeConverter
    fun intToState(value: Int): MessageState = MessageState.values()[value]

    @TypeConverter
    fun contentTypeToInt(type: ContentType): Int = type.value

    @TypeConverter
    fun intToContentType(value: Int): ContentType = ContentType.fromValue(value)
}
