/*
 * Converts PhotoContent to and from a flat map of string keys and string values.
 */
@file:JvmName("PhotoContentKt")

package im.actor.core.modules.form.entity

/**
 * String templates turn every numeric field into decimal text, which fromHashMap parses back with
 * toLong.
 */
fun PhotoContent.toHashMap() = hashMapOf(
    "id" to "$id",
    "accessHash" to "$accessHash",
    "fileName" to "$fileName",
    "fileSize" to "$fileSize",
    "width" to "$width",
    "height" to "$height",
    "height" to "$height",
    "fastThumb" to "$fastThumb",
    "fastThumbWidth" to "$fastThumbWidth",
    "fastThumbHeight" to "$fastThumbHeight"
)

/**
 * Missing keys give 0 or an empty string, while a value that is present but not numeric makes
 * toLong throw NumberFormatException.
 */
fun fromHashMap(hashMap: HashMap<String, String>) = PhotoContent(
    hashMap["id"]?.toLong() ?: 0,
    hashMap["accessHash"]?.toLong() ?: 0,
    hashMap["fileName"] ?: "",
    hashMap["fileSize"]?.toLong() ?: 0,
    hashMap["width"]?.toLong() ?: 0,
    hashMap["height"]?.toLong() ?: 0,
    hashMap["fastThumb"] ?: "",
    hashMap["fastThumbWidth"]?.toLong() ?: 0,
    hashMap["fastThumbHeight"]?.toLong() ?: 0
)
