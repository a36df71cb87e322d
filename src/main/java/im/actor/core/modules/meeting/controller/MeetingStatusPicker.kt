/*
 * Shows a bottom sheet that lists every status of either meetings or decisions, chosen by the
 * arguments that create() writes. onViewCreated turns each enum value into a StatusRow once, then
 * binds the rows into a RecyclerView whose items are plain text views built in code. A tap passes
 * the row's value to the parent fragment if that fragment implements OnStatusPicked, and then
 * closes the sheet.
 */
package im.actor.core.modules.meeting.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.meeting.entity.Decision
import im.actor.core.modules.meeting.entity.Meeting
import im.actor.sdk.R
import im.actor.sdk.databinding.MeetingPickStatusFragmentBinding
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.Screen
import im.actor.sdk.util.getColorCompat
import im.actor.sdk.view.FullBottomSheetFragment

/**
 * Picks the status of a meeting or of a decision; the chosen status's value goes to the parent
 * fragment's onStatusPicked. The current status is shown in bold.
 */
class MeetingStatusPicker : FullBottomSheetFragment<MeetingPickStatusFragmentBinding>() {

    enum class StatusType {
        MEETING, DECISION
    }

    /**
     * One row: the status's value, title, icon and text colour.
     */
    private class StatusRow(val value: Int, val title: String, val iconId: Int, val colorId: Int)

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): MeetingPickStatusFragmentBinding {
        return MeetingPickStatusFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getInt gives 0 when the key is missing, so in that case a status whose value is 0 is
        // shown in bold.
        val oldStatusId = requireArguments().getInt("oldStatusId")
        // Any statusType other than DECISION's name, including a missing one, shows meeting
        // statuses.
        val rows = if (requireArguments().getString("statusType") == StatusType.DECISION.name) {
            Decision.Status.values().map {
                StatusRow(it.value, Decision.Status.getTitle(requireContext(), it), Decision.Status.getIconId(it), Decision.Status.getStatusTextColor(it))
            }
        } else {
            Meeting.Status.values().map {
                StatusRow(it.value, Meeting.Status.getTitle(requireContext(), it), Meeting.Status.getIconId(it), Meeting.Status.getStatusTextColor(it))
            }
        }
        // Both status types use the same heading.
        binding.meetingStatusTitleTV.setText(R.string.project_status)
        binding.meetingStatusRV.layoutManager = LinearLayoutManager(requireContext())
        binding.meetingStatusRV.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = rows.size

            // Each row is a text view built in code, with 16 dp padding on all sides and between
            // icon and text, full width and the height of its text.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val row = AppCompatTextView(parent.context).apply {
                    val padding = Screen.dp(16f)
                    setPadding(padding, padding, padding, padding)
                    compoundDrawablePadding = padding
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                // The holder adds nothing to the view, so an anonymous subclass is enough.
                return object : RecyclerView.ViewHolder(row) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val row = rows[position]
                (holder.itemView as AppCompatTextView).apply {
                    text = row.title
                    setTextColor(getColorCompat(context, row.colorId))
                    // The icon is drawn on the start side, so it moves to the right in
                    // right-to-left layouts.
                    setCompoundDrawablesRelativeWithIntrinsicBounds(row.iconId, 0, 0, 0)
                    typeface = if (row.value == oldStatusId) Fonts.bold() else Fonts.regular()
                    // If the parent fragment is absent or is not an OnStatusPicked, the tap only
                    // closes the sheet.
                    setOnClickListener {
                        (parentFragment as? OnStatusPicked)?.onStatusPicked(row.value)
                        dismiss()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * onViewCreated reads these two keys through requireArguments, which throws when no
         * arguments were set, so a picker built without create() fails.
         */
        fun create(statusType: StatusType, oldStatusId: Int): MeetingStatusPicker {
            val fragment = MeetingStatusPicker()
            fragment.arguments = Bundle().apply {
                putString("statusType", statusType.name)
                putInt("oldStatusId", oldStatusId)
            }
            return fragment
        }
    }
}
