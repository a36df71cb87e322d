/*
 * Wraps a List as an ArrayOrList, forwarding size and indexed reads.
 */
package im.actor.sdk.view.emoji.keyboard.emoji.smiles

internal class ListOr<E : Any>(private val list: List<E>) : ArrayOrList<E> {

    override val size: Int
        get() = list.size

    override fun get(i: Int): E = list[i];
}
