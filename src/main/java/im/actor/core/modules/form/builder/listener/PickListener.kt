package im.actor.core.modules.form.builder.listener

import android.os.Bundle

/**
 * The editor screen that opens a picker for the element with the tag; the result goes back
 * through FormBuilder.doPick.
 */
interface PickListener {
    fun pick(type: PickType?, tag: String, data: Bundle?)
}
