/*
 * Renders a chat message that carries a task as a message bubble listing the project, title,
 * description, members, tags, number, dates, time figures, weight, budget, progress, checklist and
 * custom form fields. bindData casts the message content to TaskContent and shows or hides each
 * section depending on whether its value is present. It then hands the shared parts (delivery
 * state, time, reactions, quote and badge) to MessageHolder helpers. setBubbleColor picks text and
 * divider colours that contrast with the bubble colour, and it runs again when the message stops
 * being a reply target. onClick opens the task in the project or workgroup screen, chosen by
 * whether the message was forwarded and by the group's type.
 */
package im.actor.sdk.controllers.conversation.messages.content.system

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.FlexboxLayoutManager

import im.actor.core.entity.GroupType
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.entity.content.system.TaskContent
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.chats.view.adapter.MessagesAdapter
import im.actor.core.modules.chats.view.adapter.holder.MessageHolder
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.view.adapter.EntryDetailsAdapter
import im.actor.core.modules.project.entity.Task
import im.actor.core.modules.project.storage.TagModel
import im.actor.core.modules.project.util.Formatter
import im.actor.core.modules.project.util.JsonProcessor
import im.actor.core.modules.project.util.ProjectIntents
import im.actor.core.modules.project.view.adapter.TaskChecklistAdapter
import im.actor.core.modules.project.view.adapter.TaskTagAdapter
import im.actor.core.modules.project.view.entity.ChecklistVM
import im.actor.core.modules.workgroup.util.WorkgroupIntents
import im.actor.core.util.RandomUtils
import im.actor.core.viewmodel.UserVM
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.quote.QuoteView
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import im.actor.sdk.util.view.OvalValueView
import im.actor.sdk.util.view.adapter.SelectableUsersAdapter

/**
 * The holder is reused for different messages, so every field keeps a single view looked up once
 * here, and bindData sets each view's content and visibility again on every bind.
 */
class TaskHolder(adapter: MessagesAdapter?, itemView: View, peer: Peer?) : MessageHolder(adapter, true, itemView) {
    /**
     * The bubble is both the click target and the view that setBubbleColor tints, so the colour
     * and the touch area always match.
     */
    private val messageBubble = itemView.findViewById<ViewGroup>(R.id.fl_bubble)
    private val stateIcon = itemView.findViewById<AppCompatImageView>(R.id.stateIcon)
    private val time = itemView.findViewById<TextView>(R.id.time)
    private val reaction = itemView.findViewById<TextView>(R.id.reaction)
    private val quote = itemView.findViewById<QuoteView>(R.id.quote)
    private val forwardLine = itemView.findViewById<AppCompatImageView>(R.id.forwardLine)
    private val forwardTv = itemView.findViewById<TextView>(R.id.forwardTv)
    private val badgeContainer = itemView.findViewById<FlexboxLayout>(R.id.badgeContainerFBL)
    private val projectTitleLabel = itemView.findViewById<TextView>(R.id.txt_label_title_project)
    private val projectTitle = itemView.findViewById<TextView>(R.id.txt_title_project)
    private val taskTitleLabel = itemView.findViewById<TextView>(R.id.txt_label_title_task)
    private val taskTitle = itemView.findViewById<TextView>(R.id.txt_title_task)
    private val descriptionLabel = itemView.findViewById<TextView>(R.id.txt_label_title_description)
    private val description = itemView.findViewById<TextView>(R.id.txt_description)
    private val membersRecyclerView: RecyclerView = itemView.findViewById(R.id.rcy_member)
    private val tagsRecyclerView: RecyclerView = itemView.findViewById(R.id.rcy_tag)
    private val taskNumberContainer: LinearLayout = itemView.findViewById(R.id.taskNumberContainer)
    private val projectTaskNumberLabel: AppCompatTextView = itemView.findViewById(R.id.taskNumberHint)
    private val projectTaskNoTV: AppCompatTextView = itemView.findViewById(R.id.projectTaskNoTV)
    private val startDate: OvalValueView = itemView.findViewById(R.id.startDate)
    private val startDateContainer: FlexboxLayout = itemView.findViewById(R.id.containerStartDate)
    private val startDateHint: AppCompatTextView = itemView.findViewById(R.id.startDateHint)
    private val endDateContainer: FlexboxLayout = itemView.findViewById(R.id.containerEndDate)
    private val endDate: OvalValueView = itemView.findViewById(R.id.endDate)
    private val endDateHint: AppCompatTextView = itemView.findViewById(R.id.endDateHint)
    private val estimatedTimeContainer: LinearLayout = itemView.findViewById(R.id.estimatedTimeContainer)
    private val estimatedTime: AppCompatTextView = itemView.findViewById(R.id.estimatedTime)
    private val estimatedTimeHint: AppCompatTextView = itemView.findViewById(R.id.estimatedTimeHint)
    private val spentTimeContainer: LinearLayout = itemView.findViewById(R.id.spentTimeContainer)
    private val spentTime: AppCompatTextView = itemView.findViewById(R.id.spentTime)
    private val spentTimeHint: AppCompatTextView = itemView.findViewById(R.id.spentTimeHint)
    private val weightContainer: LinearLayout = itemView.findViewById(R.id.weightContainer)
    private val weightHint: AppCompatTextView = itemView.findViewById(R.id.weightHint)
    private val weight: TextView = itemView.findViewById(R.id.weight)
    private val budgetContainer: LinearLayout = itemView.findViewById(R.id.budgetContainer)
    private val budgetHint: AppCompatTextView = itemView.findViewById(R.id.budgetHint)
    private val budget: AppCompatTextView = itemView.findViewById(R.id.budget)
    private val progressContainer: LinearLayout = itemView.findViewById(R.id.progressContainer)
    private val progressTitle: AppCompatTextView = itemView.findViewById(R.id.progressTitle)
    private val progressPercent: AppCompatTextView = itemView.findViewById(R.id.progressPercent)
    private val progress: SeekBar = itemView.findViewById(R.id.progress)
    private val checklistContainer: LinearLayout = itemView.findViewById(R.id.checklistContainer)
    private val checkListTitle: AppCompatTextView = itemView.findViewById(R.id.checkListTitle)
    private val checkListPercent: AppCompatTextView = itemView.findViewById(R.id.checkListPercent)
    private val checklistRecyclerView: RecyclerView = itemView.findViewById(R.id.checklist)
    private val customFieldsContainer: LinearLayout = itemView.findViewById(R.id.customFieldsContainer)
    private val customFieldLabel: AppCompatTextView = itemView.findViewById(R.id.customFieldsHint)
    private val customFieldRecyclerView: RecyclerView = itemView.findViewById(R.id.rcy_customField)
    private val dashLine1: AppCompatImageView = itemView.findViewById(R.id.dashLine1)
    private val dashLine2: AppCompatImageView = itemView.findViewById(R.id.dashLine2)
    private val divider1: View = itemView.findViewById(R.id.divider1)
    /**
     * Uses the same id as descriptionLabel, so both fields point to one view: bindData sets its
     * typeface through descriptionLabel and its visibility through this field.
     */
    private val labelDescription= itemView.findViewById<TextView>(R.id.txt_label_title_description)

    init {
        // Taps and long presses go to the base class handlers, which end up in onClick or in
        // selection for this message.
        messageBubble.setOnClickListener { commonClick(messageBubble) }
        messageBubble.setOnLongClickListener {
            commonLongClick(messageBubble)
        }
        // Runs after the listeners are set, so base-class setup sees a bubble that is already
        // clickable.
        onConfigureViewHolder()
    }

    /**
     * Each section sets visible() and gone() in both branches because a recycled holder still
     * shows whatever the previous message left on it.
     */
    override fun bindData(message: ChatItemModel.MessageModel, readDate: Long, receiveDate: Long, isUpdated: Boolean, messageBadge: View?) {
        // The holder is only bound to task messages, so a message with other content would throw
        // ClassCastException here.
        val task = message.content as TaskContent
        if (!task._project_title.isNullOrEmpty()) {
            projectTitle.visible()
            projectTitleLabel.visible()
            projectTitle.text = task._project_title
            projectTitleLabel.typeface = Fonts.bold()
        } else {
            projectTitle.gone()
            projectTitleLabel.gone()
        }

        taskTitle.text = task._title
        taskTitleLabel.typeface = Fonts.bold()

        descriptionLabel.typeface = Fonts.bold()


        if (!task._description.isNullOrEmpty()) {
            labelDescription.visible()
            description.visible()
            dashLine1.visible()
            description.text = task._description
        } else {
            labelDescription.gone()
            description.gone()
            dashLine1.gone()
        }


        // Converts each member id to a UserVM through the messenger's user store; a null id list
        // or an empty one both hide the members row.
        val members = task.member_user_ids?.map { ActorSDKMessenger.users().get(it) }?.toMutableList()
        if (!members.isNullOrEmpty()) {
            membersRecyclerView.visible()
            // The callbacks are empty, so the avatars only display members here and any changes
            // are made in the task screen.
            val membersAdapter = SelectableUsersAdapter(members, object : SelectableUsersAdapter.SelectableUserEvents {
                override fun onAvatarClick(userVM: UserVM) {
                }

                override fun addMember() {
                }

                override fun onRemoveClick(userVM: UserVM) {
                }
            }, false, true)
            // A FlexboxLayoutManager wraps the avatars onto more lines when they do not fit in one
            // row.
            membersRecyclerView.layoutManager = FlexboxLayoutManager(membersRecyclerView.context)
            membersRecyclerView.adapter = membersAdapter
        } else {
            membersRecyclerView.gone()
        }

        // The tag row is shown whenever both lists are non-null, even if the pairing below
        // produces no tags.
        if (task._tag_titles != null && task._tag_colors != null) {
            tagsRecyclerView.visible()
            val tagsAdapter = TaskTagAdapter(mutableListOf<TagModel>().apply {
                task._tag_titles?.forEachIndexed { index, s ->
                    if (index < task._tag_colors!!.size) {
                        // Each TagModel gets random ids from RandomUtils because these tags exist
                        // only for this display.
                        add(TagModel(RandomUtils.nextRid().toInt(), RandomUtils.nextRid(), s, task._tag_colors!![index], 0))
                    }
                }
            }, object : TaskTagAdapter.TagsEvents {
                override fun onTagClick(model: TagModel) {
                }

                override fun addTag(selectedTag: MutableList<TagModel>) {
                }
            }, false)
            tagsRecyclerView.layoutManager = FlexboxLayoutManager(tagsRecyclerView.context)
            tagsRecyclerView.adapter = tagsAdapter
        } else {
            tagsRecyclerView.gone()
        }

        // The second dashed separator is hidden only when there are no members and no tag titles,
        // because it divides that block from the fields below it.
        if(members.isNullOrEmpty() && (task._tag_titles==null || task._tag_titles.size==0)) {
            dashLine2.gone()
        }else dashLine2.visible()

        projectTaskNumberLabel.typeface = Fonts.bold()
        // A null number hides the whole row; otherwise the number is formatted and given a "#"
        // prefix, for example 12 becomes "#12" before formatNumber runs.
        task.num?.let {
            taskNumberContainer.visible()
            projectTaskNoTV.text = "#${LayoutUtil.formatNumber(it)}"
        } ?: taskNumberContainer.gone()

        // Null and 0 both mean the date is not set. A set date is shown in a disabled
        // OvalValueView with the time part switched on, so it is read-only.
        if (task._start_date == null || task._start_date == 0L) {
            startDateContainer.gone()
        } else {
            startDateContainer.visible()
            startDate.isEnabled = false
            startDate.setTimeEnable(true)
            startDate.setDate(task._start_date!!)
            startDateHint.typeface = Fonts.bold()
        }
        if (task._due_date == null || task._due_date == 0L) {
            endDateContainer.gone()
        } else {
            endDateContainer.visible()
            endDate.isEnabled = false
            endDate.setTimeEnable(true)
            endDate.setDate(task._due_date!!)
            endDateHint.typeface = Fonts.bold()
        }

        // Estimated time, spent time and weight are all turned into strings and passed through
        // LayoutUtil.formatNumber; a null value hides that row.
        if (task._estimated_time != null) {
            estimatedTimeContainer.visible()
            estimatedTime.text = LayoutUtil.formatNumber(task._estimated_time.toString())
            estimatedTimeHint.typeface = Fonts.bold()
        } else {
            estimatedTimeContainer.gone()
        }

        if (task._spent_time != null) {
            spentTimeContainer.visible()
            spentTime.text = LayoutUtil.formatNumber(task._spent_time.toString())
            spentTimeHint.typeface = Fonts.bold()
        } else {
            spentTimeContainer.gone()
        }

        if (task._weight != null) {
            weightContainer.visible()
            weight.text = LayoutUtil.formatNumber(task._weight.toString())
            weightHint.typeface = Fonts.bold()
        } else {
            weightContainer.gone()
        }

        if (task._budget != null) {
            budgetContainer.visible()
            // The budget goes through formatPrice instead of formatNumber, so it is shown in price
            // form.
            budget.text = LayoutUtil.formatPrice(task._budget!!)
            budgetHint.typeface = Fonts.bold()
        } else {
            budgetContainer.gone()
        }

        // A progress of 0 is treated like a missing one, so a task at 0% has no progress row.
        if (task._progress == null || task._progress == 0) {
            progressContainer.gone()
        } else {
            progressContainer.visible()
            // The SeekBar is disabled so the progress shown in the bubble cannot be dragged.
            progress.isEnabled = false
            progress.progress = task._progress!!
            // The percent sign goes before the number, so 40 becomes "%40" before formatNumber
            // runs.
            progressPercent.text = LayoutUtil.formatNumber("%${task._progress}")
            progressTitle.typeface = Fonts.bold()
        }

        if (task._checklist.isNullOrEmpty()) {
            checklistContainer.gone()
        } else {
            // The checklist adapter gets empty callbacks, so ticking, adding and removing items do
            // nothing in the chat bubble.
            val checkListAdapter = TaskChecklistAdapter(task._checklist, false, false, true, object : TaskChecklistAdapter.TaskChecklistEvents {
                override fun onChecked(model: ChecklistVM) {

                }

                override fun onAdded(model: ChecklistVM) {
                }

                override fun onRemoved(model: ChecklistVM) {
                }

            })
            checklistRecyclerView.layoutManager = LinearLayoutManager(checklistRecyclerView.context)
            checklistRecyclerView.adapter = checkListAdapter
            // The percentage is computed from the adapter's own checklist, so it always matches
            // the items shown.
            val progress = Formatter.getChecklistProgress(checkListAdapter.checklist)
            checkListPercent.text = LayoutUtil.formatNumber("%$progress")
            checkListTitle.typeface = Fonts.bold()
            // The container is only made visible here, when the adapter reports at least one item.
            if (checkListAdapter.itemCount > 0) {
                checklistContainer.visible()
            }
        }

        customFieldLabel.typeface = Fonts.bold()
        // Custom fields are hidden when the values are null, when they are empty, or when load
        // filters every element out.
        task._custom_fields?.let {
            if (it.isNotEmpty()) {
                // load(task) builds the form elements that EntryDetailsAdapter shows.
                val adapter = EntryDetailsAdapter(peer, false, null, load(task))
                customFieldRecyclerView.adapter = adapter
                if (adapter.itemCount > 0) {
                    customFieldsContainer.visible()
                } else customFieldsContainer.gone()
            } else customFieldsContainer.gone()
        } ?: customFieldsContainer.gone()

        // Delivery state, time and reactions, bubble colour, the quote or forward header and the
        // badge are refreshed last, through base-class helpers.
        updateState(stateIcon, readDate)
        setTimeAndReactionsAndEditedLabel(time, null, reaction)
        setBubbleColor()
        manageForwardAndReply(quote, forwardLine, forwardTv, message.quote)
        addBadge(badgeContainer, messageBadge, true)
    }


    /**
     * Merges the custom-field schema JSON with the task's stored values, turns the merged JSON
     * into form elements with FormBuilder and keeps only those that may be shown.
     */
    private fun load(model: TaskContent): MutableList<BaseFormElement<*>> {
        val result = mutableListOf<BaseFormElement<*>>()

        FormBuilder.extractElementFromJson(
                im.actor.core.modules.form.util.Formatter.mergeJson(model._schema_custom_field,
                        model._custom_fields)).forEach {
            // admin-only fields are left out unless they are read-only for non-admins
            if (it.forAdmin() && !it.readOnlyForNonAdmins())
                return@forEach
            result.add(it)
        }
        return result
    }

    /**
     * Marks this bubble as the message being replied to, using the base class's highlight.
     */
    override fun setMessageSelectedAsRef() {
        setMessageSelectedAsRef(messageBubble)
    }

    /**
     * Removing the reference highlight means painting the normal bubble colour again, so this
     * calls setBubbleColor instead of keeping the old colour.
     */
    override fun removeMessageSelectedAsRef() {
        setBubbleColor()
    }

    /**
     * Tints the bubble with the colour from getMessageColor and then sets every label, value,
     * dashed line and divider to a colour that contrasts with it.
     */
    private fun setBubbleColor() {
        val bubbleColor: Int = getMessageColor()
        setBubble(messageBubble, bubbleColor)

        val blueColor = ActorStyle.getPrimaryColor(context)
        // The semi-transparent white is used for secondary text (time, reactions, quote body) and
        // the divider on dark bubbles; dark grey takes these places on light bubbles.
        val whiteColor = ContextCompat.getColor(context, R.color.white_70_alpha)
        val darkGreyColor = ActorStyle.getDarkGreyColor(context)

        // On a dark bubble all main text turns white and the dashed lines use the white drawable,
        // so nothing disappears against the background.
        if (ActorStyle.isColorDark(bubbleColor)) {
            projectTitleLabel.setTextColor(Color.WHITE)
            projectTitle.setTextColor(Color.WHITE)
            taskTitleLabel.setTextColor(Color.WHITE)
            taskTitle.setTextColor(Color.WHITE)
            descriptionLabel.setTextColor(Color.WHITE)
            description.setTextColor(Color.WHITE)
            projectTaskNoTV.setTextColor(Color.WHITE)
            projectTaskNumberLabel.setTextColor(Color.WHITE)
            startDateHint.setTextColor(Color.WHITE)
            endDateHint.setTextColor(Color.WHITE)
            estimatedTimeHint.setTextColor(Color.WHITE)
            estimatedTime.setTextColor(Color.WHITE)
            spentTimeHint.setTextColor(Color.WHITE)
            spentTime.setTextColor(Color.WHITE)
            weightHint.setTextColor(Color.WHITE)
            weight.setTextColor(Color.WHITE)
            budgetHint.setTextColor(Color.WHITE)
            budget.setTextColor(Color.WHITE)
            progressTitle.setTextColor(Color.WHITE)
            progressPercent.setTextColor(Color.WHITE)
            checkListTitle.setTextColor(Color.WHITE)
            checkListPercent.setTextColor(Color.WHITE)
            customFieldLabel.setTextColor(Color.WHITE)

            dashLine1.setImageResource(R.drawable.dash_line_white)
            dashLine2.setImageResource(R.drawable.dash_line_white)
            divider1.setBackgroundColor(whiteColor)

            time.setTextColor(whiteColor)
            reaction.setTextColor(whiteColor)
            quote.senderTextColor = Color.WHITE
            quote.bodyTextColor = whiteColor
        } else {
            // On a light bubble the main text uses material_night_dark_blue, the dashed lines use
            // the default drawable and the quote sender takes the primary colour.
            projectTitleLabel.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))
            projectTitle.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))
            taskTitleLabel.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))
            taskTitle.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))
            descriptionLabel.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))
            description.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))
            projectTaskNoTV.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))
            projectTaskNumberLabel.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))
            startDateHint.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))
            endDateHint.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))
            estimatedTimeHint.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))
            estimatedTime.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))
            spentTimeHint.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))
            spentTime.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))
            weightHint.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))
            weight.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))
            budgetHint.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))
            budget.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))
            progressTitle.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))
            progressPercent.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))
            checkListTitle.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))
            checkListPercent.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))
            customFieldLabel.setTextColor(ContextCompat.getColor(context, R.color.material_night_dark_blue))

            dashLine1.setImageResource(R.drawable.dash_line)
            dashLine2.setImageResource(R.drawable.dash_line)
            divider1.setBackgroundColor(darkGreyColor)

            time.setTextColor(darkGreyColor)
            reaction.setTextColor(darkGreyColor)
            quote.senderTextColor = blueColor
            quote.bodyTextColor = darkGreyColor

        }

    }

    /**
     * Chooses which screen opens the task, and does nothing when the fragment has no activity or
     * the peer is null.
     */
    override fun onClick(currentMessage: ChatItemModel.MessageModel) {
        val taskContent = currentMessage.content as TaskContent

        val activity = adapter.messagesFragment.activity
        if (activity != null && peer != null) {
            // Any peer that is not a group, or a group missing from the store, keeps
            // GroupType.OTHER and so goes to the workgroup screen below.
            var groupType: GroupType = GroupType.OTHER

            if(peer.peerType==PeerType.GROUP) {
                val group = ActorSDKMessenger.groups().getOrNull(peer.peerId.toLong())
                if (group != null) {
                    groupType = group.getGroupType()
                }
            }

            // Forwarded messages are checked first, because their task may belong to another chat,
            // so the decision comes from the task's own JSON instead of this chat's group type.
            if(currentMessage.quote!=null && currentMessage.quote.isForward) {
                try {
                    // Parses the content's raw JSON into a Task. A null result and any exception
                    // both show the same "unable to open task" toast.
                    val task = JsonProcessor.parse(taskContent.getRawJson()) as Task?
                    if (task!=null) {
                        // A non-zero list id sends the task to the project screen as a forwarded
                        // task, along with this peer's id. A zero list id opens it as a workgroup
                        // task from the message rid and raw JSON.
                        if(task._list_id!=0L) {
                            activity.startActivity(ProjectIntents.openForwardedTask(activity,
                                    taskContent.getRawJson(), peer.peerId))
                        }else
                            activity.startActivity(WorkgroupIntents.openTask(activity, currentMessage.rid,
                                    taskContent.getRawJson()))
                    }else
                        Toast.makeText(activity, R.string.toast_unable_open_task, Toast.LENGTH_SHORT).show()
                }catch (e:Exception) {
                    Toast.makeText(activity, R.string.toast_unable_open_task, Toast.LENGTH_SHORT).show()
                }
            }else if(groupType == GroupType.PROJECT) {
                activity.startActivity(ProjectIntents.openTask(activity, currentMessage.rid))
            } else {
                // In any other chat the workgroup screen gets the raw JSON along with the rid.
                activity.startActivity(WorkgroupIntents.openTask(activity, currentMessage.rid,
                        taskContent.getRawJson()))
            }
        }
    }
}
