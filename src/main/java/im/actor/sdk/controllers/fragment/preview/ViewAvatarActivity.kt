/*
 * Shows a group's avatar in a square as wide as the screen, centred in a frame. The group comes
 * from the group_id extra, which viewGroupAvatar puts in. The view is bound in onCreate and
 * unbound in onDestroy.
 */
package im.actor.sdk.controllers.fragment.preview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout

import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Screen
import im.actor.sdk.view.avatar.AvatarView

/**
 * Shows the avatar of the group of the extra group_id as wide as the screen.
 */
class ViewAvatarActivity : BaseActivity() {

    private lateinit var avatarView: AvatarView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen width is used for both sides, which makes the square.
        val size = Screen.getWidth()
        avatarView = AvatarView(this).init(size, 48f)
        val root = FrameLayout(this)
        root.addView(avatarView, FrameLayout.LayoutParams(size, size, Gravity.CENTER))
        setContentView(root)
        avatarView.bind(ActorSDKMessenger.groups().getOrNull(intent.getIntExtra("group_id", 0).toLong()))
    }

    override fun onDestroy() {
        avatarView.unbind()
        super.onDestroy()
    }

    companion object {
        /**
         * Lets Java callers call it as ViewAvatarActivity.viewGroupAvatar.
         */
        @JvmStatic
        fun viewGroupAvatar(groupId: Int, context: Context): Intent =
            Intent(context, ViewAvatarActivity::class.java).putExtra("group_id", groupId)
    }
}
