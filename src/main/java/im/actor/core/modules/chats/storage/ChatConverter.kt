/*
 * Converts chat fields to and from forms that can be stored. Message content and quotes become
 * bytes through their own serializers, map values become bytes, and reaction lists become JSON
 * text through Gson. The nullable converters pass null through in both directions.
 */
package im.actor.core.modules.chats.storage

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import im.actor.core.api.ApiMapValue
import im.actor.core.entity.MessageQuote
import im.actor.core.entity.Reaction
import im.actor.core.entity.content.AbsContent

import java.io.IOException

object ChatConverter {
    @Throws(IOException::class)
    fun contentToBytes(content: AbsContent): ByteArray {
        return AbsContent.serialize(content)
    }

    @Throws(IOException::class)
    fun bytesToContent(bytes: ByteArray): AbsContent {
        return AbsContent.parse(bytes)
    }

    fun reactionsToJson(reactions: List<Reaction>): String {
        return Gson().toJson(reactions)
    }

    fun jsonToReactions(json: String): List<Reaction> {
        // The anonymous TypeToken keeps the List<Reaction> element type that erasure would drop,
        // so Gson builds Reaction objects rather than plain maps.
        return Gson().fromJson(json, object : TypeToken<List<Reaction>>() {}.type)
    }

    @Throws(IOException::class)
    fun apiMapValueToBytes(apiMapValue: ApiMapValue?): ByteArray? {
        return apiMapValue?.buildContainer()
    }

    @Throws(IOException::class)
    fun bytesToApiMapValue(bytes: ByteArray?): ApiMapValue? {
        if (bytes == null) {
            return null
        }

        // The cast throws ClassCastException if fromBytes yields any other type.
        return ApiMapValue.fromBytes(bytes) as ApiMapValue
    }


    @Throws(IOException::class)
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
