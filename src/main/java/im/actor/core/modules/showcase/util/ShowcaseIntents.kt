/*
 * Builds intents that open RouterActivity on a chosen screen for a peer. The private route helper
 * puts the peer's unique id under chat_peer and sets FRAGMENT_ID. Each public method picks its own
 * fixed id and adds its arguments as PARAM_1, plus PARAM_2 for banner items.
 */
package im.actor.core.modules.showcase.util

import android.app.Activity
import android.content.Intent

import im.actor.core.entity.Peer
import im.actor.core.modules.common.util.EntityIntents
import im.actor.core.modules.showcase.controller.RouterActivity

class ShowcaseIntents: EntityIntents(){
    companion object{

        private fun route(peer: Peer, activity: Activity, fragmentId: Int): Intent {
            // The !! turns a null from createIntent into a NullPointerException instead of
            // returning a null intent.
            val intent: Intent = createIntent(activity, RouterActivity::class.java)!!
            intent.putExtra("chat_peer", peer.uniqueId)
            intent.putExtra("FRAGMENT_ID", fragmentId)
            return intent
        }

        fun openCategoryDetail(peer: Peer, activity: Activity, catId: Long): Intent {
            val intent = route(peer, activity, 101)
            intent.putExtra("PARAM_1", catId)
            return intent
        }

        fun openEditShowcase(peer: Peer, activity: Activity, parentItemId: Long? = null): Intent {
            val intent = route(peer, activity, 106)
            // PARAM_1 is left out when no parent id is given, so the receiver finds no extra at
            // all rather than a placeholder value.
            if (parentItemId != null){
                intent.putExtra("PARAM_1", parentItemId)
            }
            return intent
        }

        fun openShowcaseView(peer: Peer, activity: Activity, parentItemId: Long): Intent {
            val intent = route(peer, activity, 108)
            intent.putExtra("PARAM_1", parentItemId)
            return intent
        }

        fun openEditBannerItem(peer: Peer, activity: Activity, rowItemId: Long, imageRatio: Double): Intent {
            val intent = route(peer, activity, 104)
            intent.putExtra("PARAM_1", rowItemId)
            // PARAM_2 carries a Double, unlike the Long ids stored under PARAM_1.
            intent.putExtra("PARAM_2", imageRatio)
            return intent
        }

        fun openEditSliderPage(peer: Peer, activity: Activity, sliderId: Long): Intent {
            val intent = route(peer, activity, 105)
            intent.putExtra("PARAM_1", sliderId)
            return intent
        }

        fun openEditListPage(peer: Peer, activity: Activity, rowId: Long): Intent {
            val intent = route(peer, activity, 107)
            intent.putExtra("PARAM_1", rowId)
            return intent
        }

        fun openSettingsPickUsername(peer: Peer, activity: Activity): Intent {
            // Only the peer and the screen id are sent here.
            return route(peer, activity, 103)
        }

        fun openRowItemDetailTextFrag(peer: Peer, activity: Activity, rowItemId: Long): Intent {
            val intent = route(peer, activity, 109)
            intent.putExtra("PARAM_1", rowItemId)
            return intent
        }

    }
}
