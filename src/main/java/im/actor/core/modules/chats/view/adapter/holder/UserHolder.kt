/*
 * Shows a shared messenger user in a chat bubble. bindData reads the uid from the "data" object of
 * the message's raw JSON and looks it up among the known users. If the user is found, it shows
 * their name and avatar and a tap opens their profile. If not, it shows the name stored in the
 * JSON, hides the avatar and drops the tap. The shared MessageHolder steps then run.
 */
package im.actor.core.modules.chats.view.adapter.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.flexbox.FlexboxLayout
import im.actor.core.entity.Peer
import im.actor.core.entity.content.UserContent
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.chats.view.adapter.MessagesAdapter
import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.quote.QuoteView
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Screen
import im.actor.sdk.view.avatar.AvatarView
import org.json.JSONObject

/**
 * A shared user of the messenger: avatar and name; a tap opens the profile.
 */
class UserHolder(adapter: MessagesAdapter, itemView: View, peer: Peer) : MessageHolder(adapter, itemView, false) {

    private val bubble: ViewGroup = itemView.findViewById(R.id.fl_bubble)
    private val name: TextView = itemView.findViewById(R.id.tv_name)
    private val avatar: AvatarView = itemView.findViewById(R.id.userAvatar)
    private val time: TextView = itemView.findViewById(R.id.time)
    private val reaction: TextView = itemView.findViewById(R.id.reaction)
    private val stateIcon: AppCompatImageView = itemView.findViewById(R.id.stateIcon)
    private val quote: QuoteView = itemView.findViewById(R.id.quote)
    private val forwardLine: AppCompatImageView = itemView.findViewById(R.id.forwardLine)
    private val forwardTv: TextView = itemView.findViewById(R.id.forwardTv)
    private val badgeContainer: FlexboxLayout = itemView.findViewById(R.id.badgeContainerFBL)

    init {
        avatar.init(Screen.dp(40f), 18f)
        // Only the long tap is set here; the tap is set on each bind, because it depends on
        // whether the user is known.
        bubble.setOnLongClickListener { commonLongClick(bubble) }
        onConfigureViewHolder()
    }

    override fun bindData(message: ChatItemModel.MessageModel, readDate: Long, receiveDate: Long, isUpdated: Boolean, messageBadge: View?) {
        // Raw JSON that does not parse throws JSONException.
        val data = JSONObject((message.content as UserContent).rawJson).optJSONObject("data")
        // A missing "data" object or uid gives 0, which is then looked up like any other id.
        val uid = data?.optInt("uid") ?: 0
        val user = ActorSDKMessenger.users().getOrNull(uid.toLong())
        if (user != null) {
            name.text = user.name.get()
            avatar.visibility = View.VISIBLE
            avatar.bind(user)
            // The uid is captured per bind, so a reused holder opens the profile of the user it
            // now shows.
            bubble.setOnClickListener { ActorSDKLauncher.startProfileActivity(context, uid) }
        } else {
            // optString already gives "" for a missing name; the fallback covers a missing "data"
            // object.
            name.text = data?.optString("name") ?: ""
            // INVISIBLE keeps the avatar's space, so known and unknown users line up the same way.
            avatar.visibility = View.INVISIBLE
            // Clears the profile tap left over from an earlier bind of a known user.
            bubble.setOnClickListener(null)
        }
        updateState(stateIcon, readDate)
        setTimeAndReactionsAndEditedLabel(time, null, reaction)
        manageForwardAndReply(quote, forwardLine, forwardTv, message.quote)
        setBubble(bubble, messageColor)
        addBadge(badgeContainer, messageBadge, true)
    }

    override fun setMessageSelectedAsRef() {
        setMessageSelectedAsRef(bubble)
    }

    override fun removeMessageSelectedAsRef() {
        setBubble(bubble, messageColor)
    }
}
