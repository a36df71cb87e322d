/*
 * Shows a chat message that carries a forwarded form as a bubble. The form's schema and filled
 * data are merged into form elements, and the bubble shows a title, the original sender's name,
 * avatar and date, and a multi-line summary of the fields marked for summary. Sender and member
 * names come from the local user cache. When a name is missing, the holder asks the updates module
 * to load the peer, then either re-binds the row or appends the summary line later. The summary
 * list is shared by bindData, those async callbacks and updateDesc, which renders it.
 */
package im.actor.core.modules.chats.view.adapter.holder

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.google.android.flexbox.FlexboxLayout

import im.actor.core.entity.Peer
import im.actor.core.entity.content.AbsContent
import im.actor.core.entity.content.ForwardedFormContent
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.chats.view.adapter.MessagesAdapter
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.builder.model.FormElementPickerDate
import im.actor.core.modules.form.builder.model.FormElementPickerTime
import im.actor.core.modules.form.builder.model.FormElementTextNumber
import im.actor.core.modules.form.util.Formatter
import im.actor.core.viewmodel.UserVM
import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.quote.QuoteView
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.view.avatar.AvatarView
import im.actor.sdk.view.emoji.smiles.Smiles

class ForwardedFormHolder(
    adapter: MessagesAdapter?,
    itemView: View,
    peer: Peer?
) : MessageHolder(adapter, itemView, false) {

    private val stateIcon: AppCompatImageView = itemView.findViewById(R.id.stateIcon)
    private val time: TextView = itemView.findViewById(R.id.time)
    private val reaction: TextView = itemView.findViewById(R.id.reaction)
    /**
     * The bubble is the target of click, long click, theme colouring and the reference-selection
     * highlight.
     */
    private val messageBubble: ViewGroup = itemView.findViewById(R.id.fl_bubble)

    /**
     * Rebuilt from the merged JSON on every bind and read only inside bindData.
     */
    private var fields: List<BaseFormElement<*>> = arrayListOf()
    /**
     * Replaced by a new list on each bind, so a pending member load can compare identity with the
     * list it captured and tell whether its bind is still current.
     */
    private var summary: ArrayList<String> = arrayListOf()

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this block can only
     * touch views declared above it. The grey set here is overridden on each bind by
     * setBubbleThemeColor.
     */
    init {
        time.setTextColor(ActorStyle.getDarkGreyColor(time.context))
        reaction.setTextColor(ActorStyle.getDarkGreyColor(reaction.context))
    }

    // forward & reply
    private val quote: QuoteView = itemView.findViewById(R.id.quote)
    private val forwardLine: AppCompatImageView = itemView.findViewById(R.id.forwardLine)
    private val forwardTv: TextView = itemView.findViewById(R.id.forwardTv)

    // listeners
    init {
        messageBubble.setOnClickListener { commonClick(messageBubble) }
        messageBubble.setOnLongClickListener { commonLongClick(messageBubble) }
    }

    private val avatar: AvatarView = itemView.findViewById(R.id.avatar)
    private val name: TextView  = itemView.findViewById(R.id.formEntryFormName)
    private val owner: TextView = itemView.findViewById(R.id.owner)
    private val date: TextView  = itemView.findViewById(R.id.date)
    private val desc: TextView  = itemView.findViewById(R.id.description)
    private val descContainer: View  = itemView.findViewById(R.id.descContainer)
    private val senderInfoLL: View = itemView.findViewById(R.id.formEntrySenderInfoLL)
    private val badgeContainer: FlexboxLayout = itemView.findViewById(R.id.badgeContainerFBL)

    init {
        avatar.init(Screen.dp(40f), 18f)
        owner.setTextColor(ActorStyle.getPrimaryColor(context))

        date.typeface = Fonts.light()

        desc.setTextColor(ActorStyle.getTextSecondaryColor(context))

        // Called from the last init block, after every view below has been assigned, so the hook
        // sees fully initialised fields.
        onConfigureViewHolder()
    }

    override fun bindData(message: ChatItemModel.MessageModel, readDate: Long, receiveDate: Long, isUpdated: Boolean, messageBadge: View?) {
        // The cast throws if the content is any other type, so the adapter must route only
        // forwarded-form messages to this holder.
        val form = message.content as ForwardedFormContent
        updateState(stateIcon, readDate)
        setTimeAndReactionsAndEditedLabel(time, null, reaction)
        setBubbleThemeColor()

        // Merging puts each element's definition and its filled value into one JSON, so every
        // extracted element carries both title and value.
        fields = FormBuilder.extractElementFromJson(Formatter.mergeJson(form.schema, form.formData))

        // Font metrics let emoji replacements match the title's line height.
        name.text = Smiles.replaceSmile(context.getString(R.string.form_forwarded_form_from, form.formName),
            name.paint.fontMetricsInt)

        // A failing lookup is treated like an unknown user, which leads to the peer-loading
        // branch.
        if (form.senderId != null) {
            var user: UserVM?
            try {
                user = ActorSDKMessenger.users().get(form.senderId!!)
            } catch(exception: Exception) {
                user = null
            }

            if (user != null) {
                senderInfoLL.visibility = View.VISIBLE

                owner.text = user.completeName.get()

                avatar.bind(user)
                // The listener reads the sender id when clicked, not when bound.
                avatar.setOnClickListener { ActorSDKLauncher.startProfileActivity(context, form.senderId!!) }

                if (form.date != null) {
                    date.text = ActorSDKMessenger.messenger().formatter.formatDateFull(form.date!!)
                } else {
                    // Cleared explicitly so a recycled view does not keep the previous message's
                    // date.
                    date.text = ""
                }
            } else {
                // The sender info stays hidden until the peer loads. The callback then re-binds
                // the row so the known-user branch runs with the cache filled.
                senderInfoLL.visibility = View.GONE

                // request sender info
                ActorSDKMessenger.messenger().moduleContext.updatesModule.loadRequiredPeers(arrayOf(form.senderId!!.toLong())).then {
                    adapter.notifyItemChanged(adapterPosition)
                }
            }
        } else {
            senderInfoLL.visibility = View.GONE
        }

        // A fresh list makes earlier pending callbacks fail their identity check.
        summary = arrayListOf()
        fields.forEach { element ->
            val title = element.title
            val value = element.value

            // A field is shown only if it is marked for summary and is either not admin-only or
            // read-only for non-admins.
            if (element.inSummary() && (!element.forAdmin() || element.readOnlyForNonAdmins())) {
                when {
                    // Blank values are caught before the type checks, so typed formatting never
                    // receives an empty string.
                    value.isBlank() -> summary.add("$title: -")
                    // number
                    element.getType() == BaseFormElement.TYPE_EDITTEXT_NUMBER ->
                        if ((element as FormElementTextNumber).isPrice)
                            // For prices, the value is first separated by Formatter and then
                            // passed through formatNumber.
                            summary.add("$title: ${LayoutUtil.formatNumber(Formatter.getSeparatedString(value, false))}")
                        else
                            summary.add("$title: ${LayoutUtil.formatNumber(value)}")
                    // date
                    element.getType() == BaseFormElement.TYPE_PICKER_DATE -> summary.add("$title: ${(element as FormElementPickerDate).getRepresentation() }")
                    // time
                    element.getType() == BaseFormElement.TYPE_PICKER_TIME -> summary.add("$title: ${(element as FormElementPickerTime).getRepresentation() }")
                    // list of user ids
                    element.getType() == BaseFormElement.TYPE_USER -> {
                        // Expects a bracketed, comma-separated id list such as "[12, 34]", which
                        // becomes [12, 34]. Entries that are not ids are skipped, so an empty list
                        // "[]" gives no members.
                        val members = value
                            .removeSurrounding("[", "]")
                            .split(",")
                            .mapNotNull { it.trim().toLongOrNull() }
                        // Ids with no cached user decide between the immediate and the deferred
                        // path.
                        val unknownMembers = members.filter { ActorSDKMessenger.users().getOrNull(it) == null }
                        if (unknownMembers.isEmpty()) {
                            // Names are joined in the order the ids appear in the value.
                            summary.add("$title: ${members.joinToString(", ") { id ->  ActorSDKMessenger.users().get(id).completeName.get() }}")
                        } else {
                            // Tags the holder with this message's rid so the async member load can
                            // check on return that the holder still shows the same message. A
                            // recycled holder gets a different rid or a null tag, and the late
                            // result is then dropped, as it is once a later bind has rebuilt the
                            // summary. The tag is left set for the message's other pending loads,
                            // and unbind clears it.
                            itemView.tag = message.rid
                            // Captures the list this bind is filling, for the identity check in
                            // the callback.
                            val lines = summary
                            ActorSDKMessenger.messenger().moduleContext.updatesModule.loadRequiredPeers(unknownMembers.toTypedArray()).then {
                                // The late line is appended at the end. With a user field A whose
                                // members are unknown, followed by a text field B, the summary
                                // first shows "B: x" and later gains "A: names" below it.
                                if (itemView.tag == message.rid && summary === lines) {
                                    summary.add("$title: ${members.joinToString(", ") { id ->  ActorSDKMessenger.users().get(id).completeName.get() }}")
                                    updateDesc()
                                }
                            }
                        }
                    }
                    else -> summary.add("$title: $value")
                }
            }
        }

        // Renders the lines built synchronously. Deferred member lines re-render through their own
        // updateDesc calls.
        updateDesc()

        // Forward & Reply
        manageForwardAndReply(quote, forwardLine, forwardTv, message.quote)

        addBadge(badgeContainer, messageBadge, true)
    }

    /**
     * An empty summary hides the whole description container instead of showing blank text.
     */
    private fun updateDesc() {
        if (summary.size > 0) {
            desc.text = summary.joinToString("\n")
            descContainer.visibility = View.VISIBLE
        } else {
            descContainer.visibility = View.GONE
        }
    }

    override fun onClick(currentMessage: ChatItemModel.MessageModel) {
        // The target activity is named by a string, so moving or renaming that class fails only at
        // runtime. The fragment id and the serialized content are the only extras passed.
        val intent = Intent().setClassName(context, "im.actor.core.modules.form.controller.RouterActivity")
        intent.putExtra("FRAGMENT_ID", 117)
        intent.putExtra("PARAM_1", AbsContent.serialize(currentMessage.content))
        context.startActivity(intent)
    }

    override fun setMessageSelectedAsRef() {
        setMessageSelectedAsRef(messageBubble)
    }

    /**
     * Re-applying the theme colour restores the bubble and text colours that the reference
     * highlight replaced.
     */
    override fun removeMessageSelectedAsRef() {
        setBubbleThemeColor()
    }

    override fun unbind() {
        super.unbind()
        // Clearing the tag makes any member load still pending from the last bind drop its result.
        itemView.tag = null
    }

    /**
     * Called on every bind, so colours never carry over from a recycled message.
     */
    private fun setBubbleThemeColor() {
        val color = messageColor
        setBubbleInNoCaption(messageBubble, color)

        val primaryColor = ActorStyle.getPrimaryColor(context)
        val whiteLightColor = ContextCompat.getColor(context, R.color.white_70_alpha)
        val defaultTextColor = ActorStyle.getDarkGreyColor(context)

        // A dark bubble gets white sender text and translucent-white time, reaction and quote
        // text. A light bubble gets the primary colour for the quote sender and dark grey
        // elsewhere.
        if (ActorStyle.isColorDark(color)) {
            time.setTextColor(whiteLightColor)
            reaction.setTextColor(whiteLightColor)
            quote.senderTextColor = Color.WHITE
            quote.bodyTextColor = whiteLightColor
        } else {
            time.setTextColor(defaultTextColor)
            reaction.setTextColor(defaultTextColor)
            quote.senderTextColor = primaryColor
            quote.bodyTextColor = defaultTextColor
        }
    }
}
