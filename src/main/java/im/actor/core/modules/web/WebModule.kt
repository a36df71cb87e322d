/*
 * Module for web-channel groups: it claims conductor handling only for group peers whose group
 * type is WEBCHANNEL, and adds an edit-URL shortcut to group info. It stores the channel's URL
 * settings as a JSON string in the group ext under meta-url-attributes. getUrlAttributes and
 * setUrlAttributes are the read and write sides of that key, both going through Gson, while
 * setSecretKey writes a raw string under temp-seckey.
 */
package im.actor.core.modules.web

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import im.actor.core.api.ApiStringValue
import im.actor.core.entity.GroupType
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.modules.ModuleContext
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.storage.EntityStorage
import im.actor.core.modules.groups.entity.Shortcut
import im.actor.core.modules.web.controller.WebEditUrlFragment
import im.actor.core.modules.web.entity.UrlAttributes
import im.actor.runtime.actors.messages.Void
import im.actor.runtime.promise.Promise
import im.actor.sdk.R

class WebModule(context: ModuleContext) : ProcessorModule<EntityStorage>(context, EntityStorage::class.java) {

    override fun shouldHandleConductor(peer: Peer?): Boolean {
        // Null peers and non-group peers return before any lookup, so groups().getValue is only
        // asked for group ids.
        if (peer == null || peer.peerType != PeerType.GROUP) return false
        val group = groups().getValue(peer.peerId)
        return group.groupType == GroupType.WEBCHANNEL
    }

    override fun getGroupShortcuts(activity: Activity, peer: Peer): Array<Shortcut> = arrayOf(
            Shortcut("EDIT_URL", 0, R.string.web_edit_url, {
                (activity as? AppCompatActivity)
                        ?.let {
                            // The editor opens only when the activity is an AppCompatActivity,
                            // since it needs supportFragmentManager; otherwise nothing is shown,
                            // yet the lambda still returns true.
                            WebEditUrlFragment.create(peer).show(it.supportFragmentManager, "WebEditUrlFragment")
                        }
                true
            }, "GROUP_INFO", true)
    )

    fun getUrlAttributes(peer: Peer): UrlAttributes? {
        // A missing ext, or one that is not an ApiStringValue, yields null rather than failing;
        // malformed JSON in a present value makes Gson throw.
        val attr = (getExt(peer, "meta-url-attributes") as? ApiStringValue)?.text
        return if (attr != null) {
            Gson().fromJson(attr, UrlAttributes::class.java)
        } else null
    }

    fun setUrlAttributes(peer: Peer, urlAttributes: UrlAttributes?): Promise<Void> {
        // Null deletes the key instead of storing a JSON null, so a later getUrlAttributes returns
        // null.
        return if (urlAttributes == null) {
            removeExt(peer, "meta-url-attributes")
        } else {
            addExt(peer, "meta-url-attributes", ApiStringValue(Gson().toJson(urlAttributes)))
        }
    }

    fun setSecretKey(peer: Peer, secretKey: String) = addExt(peer, "temp-seckey", ApiStringValue(secretKey))

    override fun updateMessages(peer: Peer, messages: MutableList<Message>, type: ChangeType) {

    }

    override fun act(peer: Peer?, messages: MutableList<Message>, isLoading: Boolean) {

    }

    override fun deleteMessage(peer: Peer?, rid: Long, rawJson: String?) {

    }

    override fun changes(peer: Peer?, changeType: ChangeType?, messages: MutableList<Message>) {

    }
}
