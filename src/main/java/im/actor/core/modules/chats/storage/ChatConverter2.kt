package im.actor.core.modules.chats.storage

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import im.actor.core.api.ApiMapValue
import im.actor.core.entity.MessageQuote
import im.actor.core.entity.Reaction
import im.actor.core.entity.content.AbsContent

import java.io.IOException

object ChatConverter2 {
    @Throws(IOException::class)
    fun contentToBytes(content: AbsContent): ByteArray {
        return AbsContent.serialize(content)
    }

    @Throws(IOException::class)
    fun bytesToContent(bytes: ByteArray): AbsContent {
        return AbsContent.parse(bytes)
    }

    fun reactionsToString(reactions: List<Reaction>): String {
        return Gson().toJson(reactions)
    }

    fun stringToReactions(json: String): List<Reaction> {
        // TypeToken keeps the element type; a bare List would deserialize into untyped maps.
        return Gson().fromJson(json, object : TypeToken<List<Reaction>>() {}.type)
    }

    fun apiMapValueToBytes(apiMapValue: ApiMapValue?): ByteArray? {
        return apiMapValue?.toByteArray()
    }

    @Throws(IOException::class)
    fun bytesToApiMapValue(bytes: ByteArray?): ApiMapValue? {
        if (bytes == null) {
            return null
        }

        // A decoded value that is not an ApiMapValue fails the cast with ClassCastException.
        return ApiMapValue.fromBytes(bytes) as ApiMapValue
    }

    fun quoteToBytes(messageQuote: MessageQuote?): ByteArray? {
        return messageQuote?.toByteArray()
    }

    @Throws(IOException::class)
    fun bytesToQuote(bytes: ByteArray?): MessageQuote? {
        if (bytes == null) {
            return null
        }

        return MessageQuote.fromBytes(bytes)
    }
}
