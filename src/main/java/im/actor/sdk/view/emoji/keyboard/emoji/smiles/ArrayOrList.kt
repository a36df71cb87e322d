/*
 * Read-only indexed view; length and size() both return size.
 */
package im.actor.sdk.view.emoji.keyboard.emoji.smiles

internal interface ArrayOrList<E: Any> {
    val size: Int
    val length: Int
        get() = size
    fun get(i: Int): E
    fun size(): Int = size

}
