package im.actor.sdk.controllers.pickers.file.items

import java.io.File

/**
 * A file or folder that the explorer lists; rebind redraws its row.
 */
open class ExplorerItem(val file: File, var isSelected: Boolean) {

    val path: String get() = file.path

    open val isDirectory: Boolean get() = file.isDirectory

    open val title: String get() = file.name

    internal var onRebind: (() -> Unit)? = null

    fun rebind() {
        onRebind?.invoke()
    }
}
