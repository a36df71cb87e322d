/*
 * Encodes and decodes a form file field stored as one string: remote file ids, optionally followed
 * by | and a JSON object {"TYPE":"PATH","DATA":[paths]} holding local paths. mergeRemoteAndLocal
 * and its converters build that string and enforce file-count limits. checkRemoteAndLocal,
 * getRemoteFileIds and getLocalPaths read it back. The object also looks up a remote id's document
 * message and checks video length.
 */
package im.actor.core.modules.form.util

import android.media.MediaMetadataRetriever
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import im.actor.core.entity.Peer
import im.actor.core.entity.content.DocumentContent
import im.actor.sdk.util.ActorSDKMessenger

object FilesUtil {

    const val REMOTE_DELIMITER = "|"
    const val MAX_FILE_COUNT_ERROR = "MAX_FILE_COUNT_ERROR"

    /**
     * First: Remote
     * Second: Local
     */
    fun checkRemoteAndLocal(value: String): Pair<Boolean, Boolean> {
        // For example, "[1, 2]|{"TYPE":"PATH",...}" gives (true, true) and "|{...}" gives (false,
        // true). A value without | counts as remote only, and unparsable JSON after | counts as
        // not local.
        if (value.isEmpty()) return Pair(false, false)

        val valueSplit = value.split(REMOTE_DELIMITER)
        if (valueSplit.size == 1) return Pair(true, false)

        val isRemote = valueSplit[0].trim().isNotEmpty()

        return try {
            val isLocal = JsonParser.parseString(valueSplit[1]).asJsonObject.get("TYPE").asString == "PATH"
            Pair(isRemote, isLocal)
        } catch (e: Exception) {
            Pair(isRemote, false)
        }
    }

    fun getRemoteAndLocal(value: String): Pair<List<Long>, List<String>> {
        val isRemoteAndLocal = FilesUtil.checkRemoteAndLocal(value)
        val isRemote = isRemoteAndLocal.first
        val isLocal = isRemoteAndLocal.second

        val remoteFileIds = if (isRemote) {
            FilesUtil.getRemoteFileIds(value)
        } else {
            emptyList()
        }

        val localPaths = if (isLocal) {
            FilesUtil.getLocalPaths(value)
        } else {
            emptyList()
        }

        return Pair(remoteFileIds, localPaths)
    }

    fun getRemoteFileIds(value: String): List<Long> {
        val valueSplit = value.split(REMOTE_DELIMITER)
        val ids = valueSplit[0].trim()
        if (ids.isEmpty()) return emptyList()

        // Reads both forms that convertFileIdToString writes, "42" and "[1, 2]". A non-numeric id
        // makes toLong throw.
        return ids.removeSurrounding("[", "]").split(",").map { it.trim().toLong() }
    }

    fun getLocalPaths(value: String): List<String> {
        if (!value.contains(REMOTE_DELIMITER)) return emptyList()
        // Only the segment after the first | is read, and its DATA must be a JSON array of
        // strings.
        val json = value.split(REMOTE_DELIMITER)[1]
        val jsonObject = JsonParser.parseString(json).asJsonObject
        return Gson().fromJson(jsonObject.get("DATA"), object : TypeToken<List<String>>() {}.type)
    }

    /**
     * Looks up the message stored under fileId in the peer's conversation engine. It returns the
     * content only when that content is a DocumentContent, otherwise null.
     */
    fun getRemoteDocContent(fileId: Long, peer: Peer): DocumentContent? {
        val engine = ActorSDKMessenger.messenger().moduleContext.messagesModule
            .getConversationEngine(peer)
        val docMsg = engine.getValue(fileId)
        val con = if (docMsg?.content is DocumentContent) {
            docMsg.content as DocumentContent
        } else {
            null
        }
        return con
    }

    @Throws(Exception::class)
    fun mergeRemoteAndLocal(
        remoteFileIds: List<Long>,
        localPath: List<String>,
        maxFileCount: Int?,
        needCheckCount: Boolean = true
    ): String {
        val totalCount = remoteFileIds.size + localPath.size
        // With no maxFileCount, at most one file is allowed in total. A positive limit caps the
        // total, and zero or a negative value means no limit.
        if (needCheckCount && (maxFileCount == null && totalCount > 1 || (maxFileCount != null && maxFileCount > 0 && totalCount > maxFileCount))) {
            throw Exception(MAX_FILE_COUNT_ERROR)
        }

        // Without the count check, an id list that the converter rejects falls back to
        // List.toString, for example "[1, 2]".
        var result = if (!needCheckCount) {
            try {
                convertFileIdToString(remoteFileIds, maxFileCount)
            } catch (e: Exception) {
                remoteFileIds.toString()
            }
        } else {
            convertFileIdToString(remoteFileIds, maxFileCount)
        }
        val localString = convertLocalFilesToString(localPath)

        if (localString.isNotEmpty()) {
            // With only local files the result starts with |, so the remote part reads back as
            // empty.
            result += "$REMOTE_DELIMITER$localString"
        }
        return result
    }

    @Throws(Exception::class)
    fun convertFileIdToString(selectedFileIds: List<Long>?, maxFileCount: Int?): String {
        return if (!selectedFileIds.isNullOrEmpty()) {
            // A limit of null or 1 writes a single id without brackets, for example "42". Larger
            // lists use List.toString, for example "[1, 2]", and are rejected above a positive
            // limit.
            if (maxFileCount == null || maxFileCount == 1) {
                if (selectedFileIds.size > 1) {
                    throw Exception(MAX_FILE_COUNT_ERROR)
                } else {
                    selectedFileIds[0].toString()
                }
            } else if (maxFileCount > 0 && selectedFileIds.size > maxFileCount) {
                throw Exception(MAX_FILE_COUNT_ERROR)
            } else {
                selectedFileIds.toString()
            }
        } else {
            ""
        }
    }

    fun convertLocalFilesToString(selectedPaths: List<String>?): String {
        return if (!selectedPaths.isNullOrEmpty()) {
            val json = JsonObject()
            json.addProperty("TYPE", "PATH")
            json.add("DATA", Gson().toJsonTree(selectedPaths))
            return json.toString()
        } else {
            ""
        }
    }


    fun isVideoDurationValid(videoFilePath: String, limit: Int?): Boolean {
        if (limit == null || limit == 0) return true
        val retriever = MediaMetadataRetriever()
        // Exceptions from setDataSource propagate, but the retriever is released either way.
        val time = try {
            retriever.setDataSource(videoFilePath)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        } finally {
            retriever.release()
        }

        // timeInMilliseconds is long e.g. 533070
        val timeInMilliSeconds = time?.toLong()
        // timeInSeconds is int e.g. 533
        val timeInSeconds: Int? = timeInMilliSeconds?.div(1000)?.toInt()
        // Seconds are truncated, so 533070 ms becomes 533 s and passes a limit of 533. Missing
        // duration metadata fails.
        if (timeInSeconds == null || timeInSeconds > limit) return false

        return true
    }
}
