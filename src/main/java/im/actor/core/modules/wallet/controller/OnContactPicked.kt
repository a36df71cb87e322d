package im.actor.core.modules.wallet.controller

import im.actor.core.entity.Contact

/**
 * A screen that takes the contact picked in a ContactFragment among its children.
 */
interface OnContactPicked {
    fun onPicked(contact: Contact)
}
