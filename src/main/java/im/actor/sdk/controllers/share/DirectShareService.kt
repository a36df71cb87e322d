/*
 * Supplies the system share sheet with direct-share targets built from a dialog list cached in
 * shared preferences. The JSON list and the current user's id are read from the preferences,
 * parsed into DirectShareDialogModel entries, and each entry becomes a ChooserTarget with a 55dp
 * icon and an extra holding its peer id.
 */
package im.actor.sdk.controllers.share

import android.content.ComponentName
import android.content.IntentFilter
import android.graphics.drawable.Icon
import android.os.Bundle
import android.service.chooser.ChooserTarget
import android.service.chooser.ChooserTargetService

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import im.actor.core.entity.Peer
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.util.Screen
import im.actor.sdk.util.getRoundedBitmapDrawable
import im.actor.sdk.util.getSquaredBitmap
import im.actor.sdk.view.avatar.AvatarPlaceholderDrawable
import im.actor.sdk.view.avatar.RoundPlaceHolderDrawable

class DirectShareService : ChooserTargetService() {

    companion object {
        /**
         * Whatever writes the dialog list and user id must use this same preference file and these
         * keys.
         */
        const val PREFERENCE_NAME = "direct_share_element_preference"
        const val DIRECT_SHARE_LIST_KEY = "direct_share_list"
        const val DIRECT_SHARE_MY_ID_KEY = "direct_share_my_id"
    }

    /**
     * Returns an empty list when nothing is cached, when the stored user id is 0, or when parsing
     * or icon building throws.
     */
    override fun onGetChooserTargets(targetActivityName: ComponentName?, matchedFilter: IntentFilter?): MutableList<ChooserTarget> {
        val list = mutableListOf<ChooserTarget>()
        // Every target points to ShareActivity, whatever targetActivityName the system passes in.
        val activityName = ComponentName(packageName!!, ShareActivity::class.java.canonicalName!!)
        var directShareListJson = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE).getString(DIRECT_SHARE_LIST_KEY, "")
        val myId = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE).getInt(DIRECT_SHARE_MY_ID_KEY, 0)
        if (!directShareListJson.isNullOrEmpty() && myId != 0) {
            try {
                val me = Peer.user(myId)
                // The TypeToken supplies the generic List type that erasure would otherwise lose,
                // so Gson can build DirectShareDialogModel objects.
                val directShareList = Gson().fromJson<Iterable<DirectShareDialogModel>>(directShareListJson, object : TypeToken<List<DirectShareDialogModel>>() {}.type)
                val directShareArray = directShareList.map { dialog ->
                    val dialogIcon = if (me.uniqueId == dialog.peerId) {
                        // The current user's own dialog, matched by unique id, gets a bookmark
                        // glyph on a primary-colored round placeholder, or the bare resource if no
                        // bitmap comes back.
                        RoundPlaceHolderDrawable(R.drawable.ic_bookmark, ActorStyle.getPrimaryColor(this), this).getSquaredBitmap(Screen.dp(55f))?.let { Icon.createWithBitmap(it) }
                                ?: Icon.createWithResource(this, R.drawable.ic_bookmark)
                    } else {
                        // Stored avatar first, then a generated placeholder, then the generic contact icon
                        val av = dialog.iconPath?.let {
                            // A null iconPath or a failed load falls through to a placeholder
                            // drawn from the name, the group type and the peer id decoded from the
                            // unique id.
                            this.getRoundedBitmapDrawable(it, Screen.dp(55f))?.getSquaredBitmap(Screen.dp(55f))
                        } ?: AvatarPlaceholderDrawable(dialog.name, Peer.fromUniqueId(dialog.peerId).peerId, 18f, 18f, this, dialog.groupType).getSquaredBitmap(Screen.dp(55f))
                        av?.let { Icon.createWithBitmap(it) }
                                ?: RoundPlaceHolderDrawable(R.drawable.ic_contact, ActorStyle.getPrimaryColor(this), this).getSquaredBitmap(Screen.dp(55f))?.let { Icon.createWithBitmap(it) }
                                ?: Icon.createWithResource(this, R.drawable.ic_contact)
                    }
                    // The peerId stored here is the unique id, as the comparison with me.uniqueId
                    // and the Peer.fromUniqueId call show.
                    val extra = Bundle().apply {
                        putLong("extra_peer_id_in_direct_share", dialog.peerId)
                    }
                    // Every target gets the same score of 1.0.
                    ChooserTarget(
                            dialog.name,
                            dialogIcon,
                            1.0F,
                            activityName,
                            extra
                    )
                }
                // Targets are added only after the whole map finishes, so one failing entry drops
                // them all.
                list.addAll(directShareArray)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return list
    }
}
