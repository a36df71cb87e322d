package im.actor.sdk.controllers.group

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * The group type step that a group's administration shows: it opens the group type screen of the
 * group (GroupTypeActivity, named as Intents names the screens) in its place.
 */
class GroupTypePickerFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent().setClassName(requireContext(), "im.actor.sdk.controllers.group.GroupTypeActivity")
            .putExtra("group_id", requireArguments().getInt("group_id")))
        dismissAllowingStateLoss()
    }

    companion object {
        fun create(groupId: Int) = GroupTypePickerFragment().apply {
            arguments = Bundle().apply { putInt("group_id", groupId) }
        }
    }
}
