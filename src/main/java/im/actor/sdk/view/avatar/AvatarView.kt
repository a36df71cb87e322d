package im.actor.sdk.view.avatar

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import im.actor.core.entity.Avatar
import im.actor.core.entity.Contact
import im.actor.core.entity.GroupType
import im.actor.core.viewmodel.FileVM
import im.actor.core.viewmodel.FileVMCallback
import im.actor.core.viewmodel.GroupVM
import im.actor.core.viewmodel.UserVM
import im.actor.runtime.files.FileSystemReference
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.getAdjustedAvatarImage
import java.io.File

/**
 * The round avatar of a user or group: a placeholder with its initials (or its kind's icon),
 * replaced by the avatar's photo once the messenger has downloaded it.
 */
class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SimpleDraweeView(context, attrs) {

    private var textSize = 18f
    private var iconSize = 20f
    private var fileVM: FileVM? = null

    init {
        hierarchy.roundingParams = RoundingParams.asCircle()
    }

    /**
     * @param size the avatar's size in pixels; a kind's icon takes half of it
     * @param textSize the size of the placeholder's initials, in sp
     */
    fun init(size: Int, textSize: Float): AvatarView {
        this.textSize = textSize
        this.iconSize = size / 2f / resources.displayMetrics.density
        return this
    }

    fun bind(user: UserVM?) {
        if (user == null) return unbind()
        bind(user.avatar.get(), user.completeName.get(), user.id, null)
    }

    fun bind(group: GroupVM?) {
        if (group == null) return unbind()
        bind(group.avatar.get(), group.name.get(), group.id, group.groupType)
    }

    fun bind(contact: Contact) = bind(contact.avatar, contact.name, contact.uid, null)

    fun bind(avatar: Avatar?, title: String?, id: Int, groupType: GroupType?) {
        unbind()
        hierarchy.setPlaceholderImage(AvatarPlaceholderDrawable(title, id, textSize, iconSize, context, groupType))
        val reference = avatar.getAdjustedAvatarImage()?.fileReference ?: return
        fileVM = ActorSDKMessenger.messenger().bindFile(reference, true, object : FileVMCallback {
            override fun onNotDownloaded() {}

            override fun onDownloading(progress: Float) {}

            override fun onDownloaded(reference: FileSystemReference) {
                setImageURI(Uri.fromFile(File(reference.descriptor)), null)
            }
        })
    }

    /**
     * Shows the image of a local file, such as a photo just picked for a new avatar.
     */
    fun bindRaw(path: String?) {
        unbind()
        if (path != null) setImageURI(Uri.fromFile(File(path)), null)
    }

    fun unbind() {
        fileVM?.detach()
        fileVM = null
        setImageURI(null as Uri?, null)
    }
}
