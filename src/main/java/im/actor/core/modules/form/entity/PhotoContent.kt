/*
 * Mutable photo metadata: id, access hash, file name and size, dimensions, and a fast thumbnail
 * string with its own width and height.
 */
package im.actor.core.modules.form.entity

data class PhotoContent(var id: Long,
                        var accessHash: Long,
                        var fileName: String,
                        var fileSize: Long,
                        var width: Long,
                        var height: Long,
                        var fastThumb: String,
                        var fastThumbWidth: Long,
                        var fastThumbHeight: Long)
