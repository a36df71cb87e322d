/*
 * Date callback that writes the received Long unchanged to fragment.sd.
 */
package im.actor.core.modules.form.controller.settings

internal class StartDateOnContentClick(
    private val fragment: ExportFragment
) : (Long) -> Unit {

    override fun invoke(it: Long) {
        fragment.sd = it
    }
}
