/*
 * Lists a group's members, minus its current owner, and asks for confirmation on a tap before
 * sending a MAKE_OWNER member edit for the tapped user. The list comes from a single loadMembers
 * call limited to 100, so larger groups show only that first batch. Success closes the screen, and
 * failure shows an error toast and leaves it open. The adapter is created in onCreate and disposed
 * in onDestroy.
 */
package im.actor.sdk.controllers.group

import android.os.Bundle
import android.view.MenuItem

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.api.ApiMemberAction
import im.actor.core.entity.Peer
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.controllers.group.view.MembersRVAdapter
import im.actor.sdk.util.ActorSDKMessenger.groups
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.LayoutUtil

/**
 * Hands the group of the extra groupId on to another of its members: the owner picks one, confirms,
 * and that member becomes the owner; the screen then closes.
 */
class GroupOwnershipPickerActivity : BaseActivity() {

    private lateinit var adapter: MembersRVAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val groupId = intent.getIntExtra("groupId", 0)
        val groupVM = groups()[groupId.toLong()]
        title = getString(R.string.group_ownership, LayoutUtil.formatGroupType(this, groupVM.groupType))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        adapter = MembersRVAdapter(Peer.group(groupId), groupVM)
        // Long presses do nothing here: the listener returns false, so the press is not reported
        // as handled.
        adapter.setLongClickListener { false }
        adapter.setClickListener { member ->
            MaterialAlertDialogBuilder(this)
                .setMessage(R.string.alert_sure)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_accept) { _, _ ->
                    execute(messenger().moduleContext.groupsModule.editMember(groupId, member.uid, ApiMemberAction.MAKE_OWNER))
                        .then { finish() }
                        .failure { toast(R.string.error) }
                }
                .show()
        }
        setContentView(RecyclerView(this).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        })
        // The owner is dropped by comparing each uid with ownerId at the moment the list arrives,
        // so the owner can never pick themselves.
        messenger().loadMembers(groupId, 100, null, null).then { slice ->
            adapter.submitList(slice.members.filter { it.uid != groupVM.ownerId.get() })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Drops the adapter's resources before the activity finishes tearing down.
        adapter.dispose()
        super.onDestroy()
    }
}
