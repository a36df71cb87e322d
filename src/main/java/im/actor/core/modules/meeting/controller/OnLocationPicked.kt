/*
 * Callback that receives a picked LocationModel.
 */
package im.actor.core.modules.meeting.controller

import im.actor.core.modules.meeting.storage.LocationModel

interface OnLocationPicked {
    fun onLocationPicked(location: LocationModel)
}
