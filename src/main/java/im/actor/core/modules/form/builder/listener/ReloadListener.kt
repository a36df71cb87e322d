package im.actor.core.modules.form.builder.listener

/**
 * Told by a view holder that the element with the tag now holds the value.
 */
interface ReloadListener {
    fun updateValue(tag: String, value: String?)
}
