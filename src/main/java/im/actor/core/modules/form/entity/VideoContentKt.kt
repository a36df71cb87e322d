/*
 * Converts VideoContent to and from a HashMap of strings, writing each field with the same key
 * names that the reader looks up.
 */
@file:JvmName("VideoContentKt")

package im.actor.core.modules.form.entity

import java.util.HashMap

/**
 * A missing key falls back to 0 or to an empty string, so an empty map gives all-zero numbers. A
 * value that is present but not a decimal long makes toLong throw NumberFormatException.
 */
fun videoContentfromHashMap(hashMap: HashMap<String, String>): VideoContent {
    return VideoContent(
        id = hashMap["id"]?.toLong() ?: 0,
        accessHash = hashMap["accessHash"]?.toLong() ?: 0,
        fileName = hashMap["fileName"] ?: "",
        fileSize = hashMap["fileSize"]?.toLong() ?: 0,
        width = hashMap["width"]?.toLong() ?: 0,
        height = hashMap["height"]?.toLong() ?: 0,
        fastThumb = hashMap["fastThumb"] ?: "",
        fastThumbWidth = hashMap["fastThumbWidth"]?.toLong() ?: 0,
        fastThumbHeight = hashMap["fastThumbHeight"]?.toLong() ?: 0,
        duration = hashMap["duration"]?.toLong() ?: 0
    )
}

/**
 * Each Long is written with toString and read back with toLong, so
 * videoContentfromHashMap(v.toHashMap()) equals v for any v.
 */
fun VideoContent.toHashMap(): HashMap<String, String> {
    return hashMapOf(
        Pair("id", id.toString()),
        Pair("accessHash", accessHash.toString()),
        Pair("fileName", fileName),
        Pair("fileSize", fileSize.toString()),
        Pair("width", width.toString()),
        Pair("height", height.toString()),
        Pair("duration", duration.toString()),
        Pair("fastThumb", fastThumb),
        Pair("fastThumbWidth", fastThumbWidth.toString()),
        Pair("fastThumbHeight", fastThumbHeight.toString())
    )
}
