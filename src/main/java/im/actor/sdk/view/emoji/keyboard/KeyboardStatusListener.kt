/*
 * Told when the emoji panel opens and when it closes.
 */
package im.actor.sdk.view.emoji.keyboard

interface KeyboardStatusListener {
    fun onShow()
    fun onDismiss()
}
