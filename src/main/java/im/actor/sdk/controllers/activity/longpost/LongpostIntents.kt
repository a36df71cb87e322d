package im.actor.sdk.controllers.activity.longpost

import android.app.Activity
import android.content.Intent
import im.actor.core.entity.MessageQuote
import im.actor.core.entity.Peer
import im.actor.core.modules.common.util.EntityIntents

/**
 * The long post editor, named, not linked, like the other screens. LongPostEditFragment reads the
 * peer under PARAM_1, the edited post's rid under PARAM_2 (none for a new post), the public flag,
 * receiver and parent under PARAM_3..5 and the reply under "msg_quote".
 */
object LongpostIntents : EntityIntents() {

    fun editLongpost(activity: Activity, peer: Peer, isForcePublic: Boolean?, receiverUserId: Int?, parentId: Long?,
                     editedLongpostRid: Long?, reply: MessageQuote?): Intent {
        val intent = Intent().setClassName(activity, "im.actor.sdk.controllers.activity.longpost.LongPostEditActivity")
            .putExtra(PARAM_1, peer.uniqueId)
        editedLongpostRid?.let { intent.putExtra(PARAM_2, it) }
        isForcePublic?.let { intent.putExtra(PARAM_3, it) }
        receiverUserId?.let { intent.putExtra(PARAM_4, it) }
        parentId?.let { intent.putExtra(PARAM_5, it) }
        reply?.let { intent.putExtra("msg_quote", it.toByteArray()) }
        return intent
    }
}
