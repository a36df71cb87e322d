package im.actor.sdk.controllers.pickers.file.items

import java.io.File

/**
 * The row that goes back up to the folder that holds this one.
 */
class BackItem(folder: File) : ExplorerItem(folder, false) {

    override val isDirectory: Boolean get() = false

    override val title: String get() = ".."
}
