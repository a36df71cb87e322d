/*
 * Callback that receives the picked item's id when the pick keeps the activity open.
 */
package im.actor.core.modules.common.controller

interface OnItemSelectedListener {
    fun onSelected(selectedId: Int)
}
