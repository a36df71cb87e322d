package im.actor.sdk.controllers.dialogs.filter

/**
 * What the filters bar tells the chat list that shows it.
 */
interface FiltersCallBack {
    fun changeFiltersVisibility(isVisible: Boolean)
    fun onFiltersChanged()
    fun onFiltersLongClick()
    fun scrollFilterToPosition(position: Int)
    fun scrollListToPosition(position: Int)
    fun changeDisplayList(filterId: Long, type: FilterType, peerIds: Array<Long>?, needRecreateDisplayList: Boolean)
    fun openEditFilterSubset(filterVM: FilterVM)
    fun onRemoveCustomFilter(filterId: Long)
}
