package im.actor.sdk.controllers.dialogs.filter

/**
 * Told when a chat list's filters are being edited, so that swiping does not leave the list.
 */
interface FiltersEditModeCallBack {
    fun onGoToEditMode()
    fun onExitFromEditMode()
}
