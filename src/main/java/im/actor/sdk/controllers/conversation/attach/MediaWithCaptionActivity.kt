package im.actor.sdk.controllers.conversation.attach

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import im.actor.core.api.ApiBoolValue
import im.actor.core.api.ApiLongValue
import im.actor.core.api.ApiMapValue
import im.actor.core.api.ApiMapValueItem
import im.actor.core.entity.MessageQuote
import im.actor.core.entity.Peer
import im.actor.core.modules.file.entity.SendFileResult
import im.actor.core.utils.ImageHelper
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.databinding.FragmentPhotoWithCaptionBinding
import im.actor.sdk.databinding.FragmentSendImageWithCaptionBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.view.emoji.keyboard.emoji.EmojiKeyboard

/**
 * Shows the photo or video that the attach sheet picked with a caption field, and sends it
 * (RESULT_OK) from there. Its extras, which are those of the attach sheet ("arg_file_path",
 * "arg_is_video", "peer", "parent_id", "force_public", "rec_user_id", "msg_quote"), become the
 * arguments of the fragment shown.
 */
class MediaWithCaptionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setCanSwipe(false)
        super.onCreate(savedInstanceState)
        setContentView(FragmentSendImageWithCaptionBinding.inflate(layoutInflater).root)
        if (savedInstanceState == null) {
            // The video editor is named, as it builds on its own.
            val fragment = if (intent.getBooleanExtra("arg_is_video", false)) {
                supportFragmentManager.fragmentFactory.instantiate(classLoader, "im.actor.sdk.controllers.conversation.attach.video.VideoEditorFragment")
            } else {
                PhotoWithCaptionFragment()
            }
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().add(R.id.sendImageWithCaption, fragment).commit()
        }
    }

    /**
     * Base of the screens that send a media with a caption, which may be typed with the emoji
     * keyboard.
     */
    abstract class MediaWithCaptionFragment<T : ViewBinding> : BaseViewBindingFragment<T>() {
        protected var emojiKeyboard: EmojiKeyboard? = null
    }

    /**
     * Sends the photo with the typed caption.
     */
    class PhotoWithCaptionFragment : MediaWithCaptionFragment<FragmentPhotoWithCaptionBinding>() {

        override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FragmentPhotoWithCaptionBinding {
            return FragmentPhotoWithCaptionBinding.inflate(inflater, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val args = requireArguments()
            val path = args.getString("arg_file_path")
            binding.photo.setImageBitmap(ImageHelper.loadOptimizedHQ(path))
            binding.send.setOnClickListener {
                // Only a receiver and a true public flag go into the extras, as in the attach sheet.
                val receiverUserId = args.getInt("rec_user_id").takeIf { it != 0 }
                val forcePublic = args.getBoolean("force_public").takeIf { it }
                val items = ArrayList<ApiMapValueItem>()
                receiverUserId?.let { items.add(ApiMapValueItem("receiver-id", ApiLongValue(it.toLong()))) }
                forcePublic?.let { items.add(ApiMapValueItem("is-public", ApiBoolValue(true))) }
                val quote = args.getByteArray(AttachFragment.MESSAGE_QUOTE)?.let { MessageQuote.fromBytes(it) }
                val result = ActorSDKMessenger.messenger().sendPhoto(
                    Peer.fromUniqueId(args.getLong("peer")),
                    path,
                    if (args.get("parent_id") != null) args.getLong("parent_id") else null,
                    binding.caption.text.toString().trim().ifEmpty { null },
                    forcePublic,
                    if (items.isEmpty()) null else ApiMapValue(items),
                    receiverUserId,
                    quote
                )
                if (result.isSuccess) {
                    requireActivity().setResult(Activity.RESULT_OK)
                    requireActivity().finish()
                } else if (result.errorCode == SendFileResult.FILE_SIZE_ERROR) {
                    toast(LayoutUtil.getMaxFileSizeLimitError(requireContext()))
                }
            }
        }
    }
}
