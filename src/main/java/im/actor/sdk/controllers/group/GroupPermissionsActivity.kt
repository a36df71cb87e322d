/*
 * Builds a scrolling column of disabled check boxes in code, one for each right read from the
 * group's view model: viewing members, inviting members, editing info, writing messages and
 * sending files. Each box holds the value read when the screen is created and is not updated if
 * the value changes later. The Up button closes the screen.
 */
package im.actor.sdk.controllers.group

import android.os.Bundle
import android.view.MenuItem
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView

import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.util.ActorSDKMessenger.groups
import im.actor.sdk.util.Screen

/**
 * What the user may do in the group of the extra group_id, as the group's record on the server
 * gives it; the server decides these rights, so they are shown, not changed, here.
 */
class GroupPermissionsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val groupVM = groups()[intent.getIntExtra("group_id", 0).toLong()]
        setTitle(R.string.group_permissions)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val list = LinearLayout(this)
        list.orientation = LinearLayout.VERTICAL
        list.setPadding(Screen.dp(16f), Screen.dp(8f), Screen.dp(16f), 0)
        // Pairs each label resource with its value model, and this order is the order on screen.
        for ((title, value) in listOf(
            R.string.group_permission_view_members to groupVM.isCanViewMembers,
            R.string.group_permission_invite_members to groupVM.isCanInviteMembers,
            R.string.group_permission_edit_info to groupVM.isCanEditInfo,
            R.string.group_permission_write_message to groupVM.isCanWriteMessage,
            R.string.group_permission_send_file to groupVM.isCanSendFile
        )) {
            list.addView(CheckBox(this).apply {
                setText(title)
                // Read once with get(), so a right that changes while the screen is open is not
                // redrawn.
                isChecked = value.get()
                // Disabled so a tap cannot toggle a box and seem to grant or revoke a right.
                isEnabled = false
            })
        }
        setContentView(ScrollView(this).apply { addView(list) })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
