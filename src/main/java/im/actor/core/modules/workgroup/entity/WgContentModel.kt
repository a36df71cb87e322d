package im.actor.core.modules.workgroup.entity

/**
 * A workgroup record being edited: the rid of its message and its content.
 */
class WgContentModel<T> {
    var rid: Long = 0
    var content: T? = null
}
