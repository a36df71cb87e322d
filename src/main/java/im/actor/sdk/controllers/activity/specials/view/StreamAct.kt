/*
 * A list row view that shows one stream activity: the actor's avatar and name, a full date, and a
 * description. The constructor inflates the EntityStreamActBinding layout into itself and styles
 * the widgets once, and bind refills them for each StreamActVM, looking the user up through the
 * shared messenger. When the model has a before snapshot, the before and after JSON are parsed as
 * task or transaction content and the description is cleared; otherwise the model's plain what
 * text is shown.
 */
package im.actor.sdk.controllers.activity.specials.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import im.actor.core.entity.Peer
import im.actor.core.entity.content.system.TaskContent
import im.actor.core.entity.content.system.TransactionContent
import im.actor.core.util.StringUtil
import im.actor.core.viewmodel.UserVM
import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.ActorStyle
import im.actor.sdk.controllers.activity.specials.util.Formatter
import im.actor.sdk.controllers.activity.specials.view.entity.StreamActVM
import im.actor.sdk.databinding.EntityStreamActBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import im.actor.sdk.view.avatar.AvatarView

class StreamAct
/**
 * Generates the one-, two- and three-argument constructors that Java callers and layout inflation
 * use.
 */
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr) {

    private val avatar: AvatarView
    private val who: TextView
    private val whenText: TextView
    private val what: TextView

    init {
        // attachToRoot is true, so the inflated children are added to this row directly.
        val view = EntityStreamActBinding.inflate(LayoutInflater.from(context), this, true)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        avatar = view.avatar
        // The 40dp size is converted to pixels before it is passed to init.
        avatar.init(Screen.dp(40f), 18f)
        who = view.who
        who.setTextColor(ActorStyle.getPrimaryColor(context))
        whenText = view.`when`
        whenText.typeface = Fonts.light()
        what = view.what

    }

    // A who of 0 means no actor: the name and avatar are hidden rather than looked up.
    fun bind(peer: Peer, model: StreamActVM) {
        if (model.who != 0) {
            val user = ActorSDKMessenger.users().get(model.who.toLong()) as UserVM
            who.text = user.completeName.get()
            who.visible()
            avatar.bind(user)
            // A tap on the avatar opens the profile of the same uid that was bound.
            avatar.setOnClickListener {
                ActorSDKLauncher.startProfileActivity(this.context, model.who)
            }
            avatar.visible()
        } else {
            who.gone()
            avatar.gone()
        }

        whenText.text = ActorSDKMessenger.messenger().formatter.formatDateFull(model.`when`)

        if (!StringUtil.isNullOrEmpty(model.before)) {
            try {
                val beforeContent = Formatter.getContent(model.before)
                // Any dataType other than "task", null content included, falls into the
                // TransactionContent cast; a failing cast throws and is caught below.
                val before = when (beforeContent?.dataType) {
                    "task" -> (beforeContent as TaskContent)
                    else -> (beforeContent as TransactionContent)
                }
                val afterContent = Formatter.getContent(model.after)
                val after = when (afterContent?.dataType) {
                    "task" -> (afterContent as TaskContent)
                    else -> (afterContent as TransactionContent)
                }
            }catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            // Cleared whenever before is non-empty, whether or not parsing succeeded.
            what.text = ""
        } else {

            what.text = model.what
        }

    }
}
