/*
 * Declares the file-count, size and type limits that document-like form elements share, and
 * derives a cleaned list of type names.
 */
package im.actor.core.modules.form.builder.model

interface BaseElementDocument {

    var maxFileCount : Int?

    var fileSizeLimit : Int?

    var allowedTypes : String?

    val allowedTypesList : List<String>
        get() {
            // Splits on commas, strips spaces and drops empty pieces, so " pdf, ,docx " gives
            // ["pdf", "docx"]; a null value gives an empty list.
            return if(allowedTypes != null) {
                allowedTypes!!.split(",")
                    .map { it.replace(" ", "") }
                    .filter { it.isNotBlank() }

            } else ArrayList()
        }
}
