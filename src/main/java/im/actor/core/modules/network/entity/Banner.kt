/*
 * Immutable value holder for a file's id, access hash, optional name and size.
 */
package im.actor.core.modules.network.entity

data class Banner(val fileId: Long, val accessHash: Long, val fileName: String?, val fileSize: Int) {
}
