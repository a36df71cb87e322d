/*
 * Shows one text field filled with the current name of a user, when the uid extra is non-zero, or
 * else of the group from group_id, and sends the trimmed text as that user's or group's new name
 * when Next is chosen. The same uid check picks both the name that is loaded and the rename call
 * that is made, so both always refer to the same user or group. The screen closes when the rename
 * call succeeds or when Up is pressed.
 */
package im.actor.sdk.controllers.group

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.FrameLayout

import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Screen

/**
 * Renames the group of the extra group_id, or, given the extra uid, the user as this user sees the
 * user; Next saves the title and closes.
 */
class GroupEditActivity : BaseActivity() {

    private lateinit var titleET: EditText
    private var groupId = 0
    private var uid = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        groupId = intent.getIntExtra("group_id", 0)
        uid = intent.getIntExtra("uid", 0)
        titleET = EditText(this)
        // uid takes priority over group_id: with uid 5 and group_id 12, the user's name is shown
        // and the user is renamed.
        titleET.setText(if (uid != 0) ActorSDKMessenger.users()[uid.toLong()].name.get() else ActorSDKMessenger.groups()[groupId.toLong()].name.get())
        val root = FrameLayout(this)
        root.setPadding(Screen.dp(16f), Screen.dp(16f), Screen.dp(16f), 0)
        root.addView(titleET)
        setContentView(root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.next, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {
            val title = titleET.text.toString().trim()
            // A blank or whitespace-only title sends nothing and leaves the screen open, though
            // the item still counts as handled.
            if (title.isNotEmpty()) {
                execute(if (uid != 0) ActorSDKMessenger.messenger().editName(uid, title)
                    else ActorSDKMessenger.messenger().editGroupTitle(groupId, title)).then { finish() }
            }
            return true
        }
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
