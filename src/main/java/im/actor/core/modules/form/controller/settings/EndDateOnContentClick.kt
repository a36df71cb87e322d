package im.actor.core.modules.form.controller.settings

internal class EndDateOnContentClick(
    private val fragment: ExportFragment
) : (Long) -> Unit {

    /**
     * 86399999 ms is one day minus one ms: 24*3600*1000 - 1.
     */
    override fun invoke(it: Long) {
        // last millisecond of the selected day
        fragment.ed = it + 86399999
    }
}
