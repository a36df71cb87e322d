/*
 * Wraps an array as an ArrayOrList, forwarding indexed reads and size.
 */
package im.actor.sdk.view.emoji.keyboard.emoji.smiles

internal class ArrayOr<E : Any>(private val array: Array<E>) : ArrayOrList<E> {

    override fun get(i: Int): E = array[i]

    override val size: Int
        get() = array.size
}
