/*
 * Shows a peer's shared attachments as list items, choosing one of seven item layouts from each
 * message's content type. getItemViewType maps the content to a view-type constant,
 * onCreateViewHolder inflates the matching binding and tints its container with the background
 * variant color, and onBindViewHolder passes the message to that holder's bind. Tapping a shown
 * item opens a popup that can jump to the message in its chat through the optional callback. Each
 * holder chooses dark-theme or light-theme colors by testing that same background variant color,
 * and captions come from the message's preprocessed text. Location previews are downloaded once
 * per message id into the cache directory and shown with Fresco, and contact avatars are decoded
 * from base64.
 */
package im.actor.sdk.controllers.media.view.adapter

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.core.widget.ImageViewCompat

import com.droidkit.progress.CircularView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.entity.Peer
import im.actor.core.entity.content.ContactContent
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.LocationContent
import im.actor.core.entity.content.PhotoContent
import im.actor.core.entity.content.VideoContent
import im.actor.core.entity.content.VoiceContent
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.conversation.messages.content.preprocessor.PreprocessedTextData
import im.actor.sdk.controllers.media.sharedmedia.base.controller.BaseDocumentFragment
import im.actor.sdk.controllers.media.sharedmedia.base.view.adapter.BaseDocumentAdapter
import im.actor.sdk.controllers.media.sharedmedia.base.view.adapter.BaseDocumentViewHolder
import im.actor.sdk.controllers.media.view.AudioView
import im.actor.sdk.controllers.media.view.WaveFormSeekBar
import im.actor.sdk.databinding.AttachAdapterContactItemBinding
import im.actor.sdk.databinding.AttachAdapterDocumentItemBinding
import im.actor.sdk.databinding.AttachAdapterHiddenItemBinding
import im.actor.sdk.databinding.AttachAdapterLocationItemBinding
import im.actor.sdk.databinding.AttachAdapterMediaItemBinding
import im.actor.sdk.databinding.AttachAdapterMusicItemBinding
import im.actor.sdk.databinding.AttachAdapterVoiceItemBinding
import im.actor.sdk.util.FileTypes
import im.actor.sdk.util.SDKFeatures
import im.actor.sdk.util.Screen
import im.actor.sdk.util.executeAsyncTask
import im.actor.sdk.util.gone
import im.actor.sdk.util.makeTextViewResizable
import im.actor.sdk.util.spanLinks
import im.actor.sdk.util.visible
import im.actor.sdk.view.avatar.AvatarPlaceholderDrawable

import java.io.File
import java.io.FileOutputStream
import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * The base adapter gets the peer, PickMode.NONE and null. The peer is also passed by every holder
 * to its content view. parentNameForAudioPlayer goes only to music items. openChatCallBack may be
 * null, in which case the "show in chat" menu entry does nothing.
 */
class AttachmentAdapter(
    peer: Peer,
    private val parentNameForAudioPlayer: String,
    private val openChatCallBack: ((message: ChatItemModel.MessageModel) -> Unit)? = null
) : BaseDocumentAdapter<BaseDocumentViewHolder<*>>(peer, BaseDocumentFragment.Companion.PickMode.NONE, null) {
    /**
     * Photo and video share the MEDIA layout. Content of any other type, including a null item,
     * falls through to the base class's view type, which onCreateViewHolder turns into a hidden
     * row unless it equals one of the six constants.
     */
    override fun getItemViewType(position: Int): Int {
        val content = getItem(position)?.content
        return when {
            content is PhotoContent || content is VideoContent -> MEDIA
            content is VoiceContent -> VOICE
            content is DocumentContent -> {
                // A document whose extension FileTypes.getType maps to -1 is shown with the music
                // layout. Any other result from getType, whatever its value, uses the plain
                // document layout.
                if (FileTypes.getType(content.ext) == -1) MUSIC else DOCUMENT
            }
            content is LocationContent -> LOCATION
            content is ContactContent -> CONTACT
            else -> super.getItemViewType(position)
        }
    }

    /**
     * Each branch inflates without attaching to the parent, as RecyclerView requires. It then
     * paints the root container with the same rounded 4dp drawable, tinted with the background
     * variant color. That same color later decides text colors in bind, so the text contrast is
     * chosen against this fill.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseDocumentViewHolder<*> {
        return when (viewType) {
            MEDIA -> MediaHolder(
                AttachAdapterMediaItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
                    .apply {
                        mediaAttachContainer.background = ActorStyle.tintDrawable(
                            R.drawable.rounded_4dp_bg,
                            ActorStyle.getBackgroundVariantColor(viewGroup.context),
                            viewGroup.context
                        )
                    })
            DOCUMENT -> DocumentHolder(
                AttachAdapterDocumentItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
                    .apply {
                        fileAttachContainer.background = ActorStyle.tintDrawable(
                            R.drawable.rounded_4dp_bg,
                            ActorStyle.getBackgroundVariantColor(viewGroup.context),
                            viewGroup.context
                        )
                    })
            VOICE -> VoiceHolder(
                AttachAdapterVoiceItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
                    .apply {
                        voiceAttachContainer.background = ActorStyle.tintDrawable(
                            R.drawable.rounded_4dp_bg,
                            ActorStyle.getBackgroundVariantColor(viewGroup.context),
                            viewGroup.context
                        )
                    })
            MUSIC -> MusicHolder(
                AttachAdapterMusicItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
                    .apply {
                        musicAttachContainer.background = ActorStyle.tintDrawable(
                            R.drawable.rounded_4dp_bg,
                            ActorStyle.getBackgroundVariantColor(viewGroup.context),
                            viewGroup.context
                        )
                    })
            LOCATION -> LocationHolder(
                AttachAdapterLocationItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
                    .apply {
                        locationAttachContainer.background = ActorStyle.tintDrawable(
                            R.drawable.rounded_4dp_bg,
                            ActorStyle.getBackgroundVariantColor(viewGroup.context),
                            viewGroup.context
                        )
                    })
            CONTACT -> ContactHolder(
                AttachAdapterContactItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
                    .apply {
                        contactAttachContainer.background = ActorStyle.tintDrawable(
                            R.drawable.rounded_4dp_bg,
                            ActorStyle.getBackgroundVariantColor(viewGroup.context),
                            viewGroup.context
                        )
                    })
            else -> HiddenHolder(
                AttachAdapterHiddenItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
            )
        }
    }

    /**
     * Holders are reused across positions, so each bind calls visible() on its root again.
     * Otherwise a row hidden here for a null item would stay hidden after being rebound to a real
     * message.
     */
    override fun onBindViewHolder(holder: BaseDocumentViewHolder<*>, position: Int) {
        val message = getItem(position)
        if (message == null) {
            holder.itemView.gone()
            return
        }
        // A smart cast is needed because bind on the star-projected base type can't be called with
        // a message directly. Any holder not listed, which means HiddenHolder, is hidden instead.
        when (holder) {
            is MediaHolder -> holder.bind(message)
            is VoiceHolder -> holder.bind(message)
            is MusicHolder -> holder.bind(message)
            is DocumentHolder -> holder.bind(message)
            is ContactHolder -> holder.bind(message)
            is LocationHolder -> holder.bind(message)
            else -> holder.itemView.gone()
        }
    }

    /**
     * Precondition: the message content must be a DocumentContent. This is called for media,
     * music, document and voice items. The caption is shown only when the caption text is
     * non-empty and preprocessed data exists. Otherwise it is set to gone, which also clears a
     * caption left over from the holder's previous message.
     */
    private fun bindCaption(caption: AppCompatTextView, messageModel: ChatItemModel.MessageModel) {
        val captionText = (messageModel.content as DocumentContent).caption?.text
        val preprocessedData = messageModel.preprocessedData

        if (captionText != null && captionText.isNotEmpty() && preprocessedData != null) {
            // The preprocessed data is assumed to be PreprocessedTextData. Its spannable form,
            // carrying link spans, is preferred, and the plain text is used when the spannable is
            // null.
            val text = (preprocessedData as PreprocessedTextData).spannableString ?: preprocessedData.text
            caption.text = text
            caption.visible()
            // The caption is made resizable with 5 passed in. This runs after the text is set, so
            // it acts on the new text.
            caption.makeTextViewResizable(5)
        } else {
            caption.gone()
        }
    }

    inner class MediaHolder(binding: AttachAdapterMediaItemBinding) : BaseDocumentViewHolder<AttachAdapterMediaItemBinding>(binding) {
        init {
            // Link handling is set once per holder here rather than on every bind.
            binding.mediaCaption.spanLinks()
        }

        override fun bind(messageModel: ChatItemModel.MessageModel) {
            val context = binding.root.context
            binding.root.setOnClickListener {
                onContainerClick(binding.root, messageModel)
            }
            binding.root.visible()
            // When the photo view reports a tap, the media is opened full screen. Any exception
            // from opening is caught and dropped, so the tap has no effect instead of propagating.
            binding.mediaView.setPhoto(peer, messageModel, false) { imageSource ->
                try {
                    Intents.openMedia(context, peer, imageSource, false, false, true)
                } catch (e: Exception) {
                }
            }

            bindCaption(binding.mediaCaption, messageModel)

            // On a dark container the caption is grey with blue links and a transparent-black
            // highlight. On a light one it is black, highlighted with the primary color, with
            // material-blue links.
            if (ActorStyle.isColorDark(getBackGroundColor(context))) {
                binding.mediaCaption.setTextColor(ContextCompat.getColor(context, R.color.grey_dash))
                binding.mediaCaption.setHighlightColor(ContextCompat.getColor(context, R.color.transparent_black))
                binding.mediaCaption.setLinkTextColor(ContextCompat.getColor(context, R.color.link_blue))
            } else {
                binding.mediaCaption.setTextColor(Color.BLACK)
                binding.mediaCaption.setHighlightColor(ActorStyle.getPrimaryColor(context))
                binding.mediaCaption.setLinkTextColor(ContextCompat.getColor(context, R.color.material_blue_primary))
            }
        }
    }

    inner class MusicHolder(binding: AttachAdapterMusicItemBinding) : BaseDocumentViewHolder<AttachAdapterMusicItemBinding>(binding) {
        init {
            binding.musicCaption.spanLinks()
        }

        override fun bind(messageModel: ChatItemModel.MessageModel) {
            val context = binding.root.context
            binding.root.setOnClickListener {
                onContainerClick(binding.root, messageModel)
            }
            binding.root.visible()
            // The rid selects the track. parentNameForAudioPlayer is passed through to the audio
            // view, together with two false flags.
            binding.audioView.setMusic(peer, messageModel.rid, false, parentNameForAudioPlayer, false)
            // The player's fixed background matches the container tint applied in
            // onCreateViewHolder.
            binding.audioView.setStaticBackgroundColor(ActorStyle.getBackgroundVariantColor(context))

            bindCaption(binding.musicCaption, messageModel)

            if (ActorStyle.isColorDark(getBackGroundColor(context))) {
                binding.musicCaption.setTextColor(ContextCompat.getColor(context, R.color.grey_dash))
                binding.musicCaption.setHighlightColor(ContextCompat.getColor(context, R.color.transparent_black))
                binding.musicCaption.setLinkTextColor(ContextCompat.getColor(context, R.color.link_blue))
            } else {
                binding.musicCaption.setTextColor(Color.BLACK)
                // Unlike the media caption, the light-theme highlight here is the
                // selector_selected color rather than the primary color.
                binding.musicCaption.setHighlightColor(ContextCompat.getColor(context, R.color.selector_selected))
                binding.musicCaption.setLinkTextColor(ContextCompat.getColor(context, R.color.material_blue_primary))
            }
        }
    }

    inner class DocumentHolder(binding: AttachAdapterDocumentItemBinding) : BaseDocumentViewHolder<AttachAdapterDocumentItemBinding>(binding) {
        init {
            binding.documentCaption.spanLinks()
        }

        override fun bind(messageModel: ChatItemModel.MessageModel) {
            val context = binding.root.context
            binding.root.setOnClickListener {
                onContainerClick(binding.root, messageModel)
            }
            binding.root.visible()
            // The document view is set up by rid, with true and false passed as its flags.
            binding.fileView.setDocument(peer, messageModel.rid, true, false)

            bindCaption(binding.documentCaption, messageModel)

            // All four colors are resolved before branching, because each branch uses some of them
            // for both the caption and the file view's parts.
            val primaryColor = ActorStyle.getPrimaryColor(context)
            val blueColor = ContextCompat.getColor(context, R.color.material_blue_primary)
            val whiteAlpha70 = ContextCompat.getColor(context, R.color.white_70_alpha)
            val darkGreyColor = ActorStyle.getDarkGreyColor(context)

            if (ActorStyle.isColorDark(getBackGroundColor(context))) {
                binding.documentCaption.setTextColor(Color.WHITE)
                binding.documentCaption.setHighlightColor(ContextCompat.getColor(context, R.color.transparent_black))
                binding.documentCaption.setLinkTextColor(ContextCompat.getColor(context, R.color.link_white))

                // Name, size/date text and the sign icon are recolored on every bind. Recycled
                // views keep whatever colors the previous bind set, so both branches set all
                // three.
                binding.fileView.getName().setTextColor(Color.WHITE)
                binding.fileView.getSizeAndDate().setTextColor(whiteAlpha70)
                ImageViewCompat.setImageTintList(binding.fileView.getSign(),
                    ColorStateList.valueOf(whiteAlpha70))
            } else {
                binding.documentCaption.setTextColor(Color.BLACK)
                binding.documentCaption.setHighlightColor(primaryColor)
                binding.documentCaption.setLinkTextColor(blueColor)

                binding.fileView.getName().setTextColor(primaryColor)
                binding.fileView.getSizeAndDate().setTextColor(darkGreyColor)
                ImageViewCompat.setImageTintList(binding.fileView.getSign(),
                    ColorStateList.valueOf(darkGreyColor))
            }
        }
    }

    inner class VoiceHolder(binding: AttachAdapterVoiceItemBinding) : BaseDocumentViewHolder<AttachAdapterVoiceItemBinding>(binding) {
        init {
            binding.voiceCaption.spanLinks()
        }

        override fun bind(messageModel: ChatItemModel.MessageModel) {
            val context = binding.root.context
            binding.root.setOnClickListener {
                onContainerClick(binding.root, messageModel)
            }
            binding.root.visible()
            binding.voiceView.setVoice(peer, messageModel.rid, false)

            bindCaption(binding.voiceCaption, messageModel)

            val primaryColor = ActorStyle.getPrimaryColor(context)
            val blueColor = ContextCompat.getColor(context, R.color.material_blue_primary)
            val darkGreyColor = ActorStyle.getDarkGreyColor(context)
            val lightGreyColor = ContextCompat.getColor(context, R.color.light_grey_dash)

            // These child views are looked up inside the voice view on every bind. Each is
            // recolored below so that its colors match this item's container.
            val voiceDate = binding.voiceView.findViewById<TextView>(R.id.voiceDate)
            val voiceTimer = binding.voiceView.findViewById<TextView>(R.id.voiceTimer)
            val voiceActionBTN = binding.voiceView.findViewById<AppCompatImageView>(R.id.voiceActionBTN)
            val actionBg = binding.voiceView.findViewById<AppCompatImageView>(R.id.actionBg)
            // Only the waveform bar is null-checked below, with ?.run. It is the one child this
            // code treats as possibly absent from the voice layout.
            val voiceWS = binding.voiceView.findViewById<WaveFormSeekBar>(R.id.voiceSB)
            val voiceSB = binding.voiceView.findViewById<SeekBar>(R.id.voiceSB2)
            val voiceProgress = binding.voiceView.findViewById<CircularView>(R.id.voiceProgressBar)

            if (ActorStyle.isColorDark(getBackGroundColor(context))) {
                binding.voiceCaption.setTextColor(ContextCompat.getColor(context, R.color.grey_dash))
                binding.voiceCaption.setHighlightColor(ContextCompat.getColor(context, R.color.transparent_black))
                binding.voiceCaption.setLinkTextColor(ContextCompat.getColor(context, R.color.link_blue))

                voiceDate.setTextColor(Color.WHITE)
                voiceTimer.setTextColor(darkGreyColor)

                // SRC_IN replaces the drawable's pixels with the solid color while keeping their
                // alpha. The progress track and thumb therefore take the color without losing
                // their shapes. The thumb is tinted only when the SeekBar has one.
                voiceSB.progressDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.WHITE, BlendModeCompat.SRC_IN))
                if (voiceSB.thumb != null) {
                    voiceSB.thumb.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.WHITE, BlendModeCompat.SRC_IN))
                }

                voiceWS?.run {
                    setWaveProgressColor(Color.WHITE)
                    setWaveBackgroundColor(darkGreyColor)
                }

                // On a dark container the round action background is white and the icon takes the
                // primary color. The light branch swaps the two, so the icon always contrasts with
                // its own background. The progress ring uses the icon's color.
                ImageViewCompat.setImageTintList(actionBg, ColorStateList.valueOf(Color.WHITE))
                ImageViewCompat.setImageTintList(voiceActionBTN, ColorStateList.valueOf(primaryColor))
                voiceProgress.setColor(primaryColor)
            } else {
                binding.voiceCaption.setTextColor(Color.BLACK)
                binding.voiceCaption.setHighlightColor(ContextCompat.getColor(context, R.color.selector_selected))
                binding.voiceCaption.setLinkTextColor(blueColor)

                voiceDate.setTextColor(primaryColor)
                voiceTimer.setTextColor(lightGreyColor)

                voiceSB.progressDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(primaryColor, BlendModeCompat.SRC_IN))
                if (voiceSB.thumb != null) {
                    voiceSB.thumb.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(primaryColor, BlendModeCompat.SRC_IN))
                }

                voiceWS?.run {
                    setWaveProgressColor(primaryColor)
                    setWaveBackgroundColor(lightGreyColor)
                }

                ImageViewCompat.setImageTintList(actionBg, ColorStateList.valueOf(primaryColor))
                ImageViewCompat.setImageTintList(voiceActionBTN, ColorStateList.valueOf(Color.WHITE))
                voiceProgress.setColor(Color.WHITE)
            }
        }
    }

    inner class LocationHolder(binding: AttachAdapterLocationItemBinding) : BaseDocumentViewHolder<AttachAdapterLocationItemBinding>(binding) {
        /**
         * previewView holds the map preview view. Its tag stores the rid of the message currently
         * bound, so results that arrive late can be checked against it.
         */
        var previewView: SimpleDraweeView? = null

        init {
            // The Fresco hierarchy is built once per holder: a 200 ms fade and 4dp corners.
            // BITMAP_ONLY applies the rounding to the decoded bitmap rather than drawing an
            // overlay.
            previewView = binding.attachLocation

            //init fresco image
            val hierarchy = GenericDraweeHierarchyBuilder(binding.root.context.resources)
                .setFadeDuration(200)
                .setRoundingParams(RoundingParams().setCornersRadius(Screen.dp(4f).toFloat()).setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY))
                .build()

            //do setup for fresco image
            previewView?.hierarchy = hierarchy
        }

        override fun bind(messageModel: ChatItemModel.MessageModel) {
            binding.root.setOnClickListener {
                onContainerClick(binding.root, messageModel)
            }
            binding.root.visible()

            // The tag is set before the download starts. onPostExecute compares it with the rid it
            // captured, so a holder rebound to another message while a download is running ignores
            // the older result.
            previewView!!.tag = messageModel.rid

            val location = messageModel.content as LocationContent
            // The static-map request centers on the latitude and longitude, places a red marker at
            // the same point, and asks for zoom 15 at 200x100 with scale 2. The key comes from
            // SDKFeatures.apiKey.
            val link = "https://maps.googleapis.com/maps/api/staticmap?center=" +
                    location.latitude + "," + location.longitude + "&zoom=15&size=200x100&scale=2&maptype=roadmap&markers=color:red%7C" +
                    location.latitude + "," + location.longitude + "&key=" + SDKFeatures.apiKey

            // The background step returns a File, which is handed to onPostExecute for updating
            // the view. A new scope on the main dispatcher is created for each bind.
            CoroutineScope(Dispatchers.Main).executeAsyncTask<Unit, File>(
                doInBackground = {
                    val mapFile = File(itemView.context.cacheDir, messageModel.rid.toString() + "_map")
                    if (!mapFile.exists()) {
                        // A network or write failure is logged and the partial file deleted.
                        // The same File is still returned, so post always gets a path.
                        try {
                            URL(link).openStream().use { input ->
                                FileOutputStream(mapFile).use { output ->
                                    input.copyTo(output)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            mapFile.delete()
                        }
                    }
                    mapFile
                },
                onPostExecute = post@{ result ->
                    if (previewView?.tag != messageModel.rid) return@post
                    // The file is decoded resized to 200 by 100 dp, matching the requested map's
                    // aspect.
                    val imageRequest = ImageRequestBuilder.newBuilderWithSource((Uri.fromFile(result)))
                        .setResizeOptions(ResizeOptions(Screen.dp(200f), Screen.dp(100f))).build()
                    // Passing the old controller lets Fresco reuse it for the new request rather
                    // than building a fresh one.
                    val controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(previewView?.controller)
                        .setImageRequest(imageRequest)
                        .build()
                    previewView?.controller = controller
                }
            )

            // The whole item root opens the show-in-chat popup. The location container gets its
            // own listener, which opens the location instead.
            binding.locationAttachContainer.setOnClickListener {
                onClick(messageModel)
            }
        }

        /**
         * The stored latitude and longitude are turned into an intent by Intents.openLocation. Any
         * exception, including a failed startActivity, is printed and otherwise ignored.
         */
        private fun onClick(message: ChatItemModel.MessageModel) {
            try {
                val lat = (message.content as LocationContent).latitude
                val longi = message.content.longitude
                itemView.context.startActivity(
                    Intents.openLocation(
                        itemView.context,
                        lat, longi
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    inner class ContactHolder(binding: AttachAdapterContactItemBinding) : BaseDocumentViewHolder<AttachAdapterContactItemBinding>(binding) {
        override fun bind(messageModel: ChatItemModel.MessageModel) {
            binding.root.setOnClickListener {
                onContainerClick(binding.root, messageModel)
            }
            binding.root.visible()
            val content = messageModel.content as ContactContent
            // The avatar comes from the contact's embedded base64 photo when it decodes to a
            // bitmap. Otherwise a placeholder is built from the contact name and the sender id.
            var bitmap = convertPhoto(content)
            val avatarPlaceBg: Drawable

            if (bitmap != null) {
                avatarPlaceBg =
                    getRoundedBitmapDrawable(binding.root.context, bitmap)
            } else {
                avatarPlaceBg = AvatarPlaceholderDrawable(
                    content.name,
                    messageModel.senderId,
                    18f,
                    18f,
                    itemView.context,
                    null
                )
            }
            // The avatar is set as the view's background rather than as an image.
            binding.attachContactAvatar.background = avatarPlaceBg
            binding.attachContactName.text = content.name

            // The number text is set from preprocessed data, and cleared when none exists. It is
            // trimmed of surrounding whitespace.
            if (messageModel.preprocessedData != null) {
                binding.attachContactNumber.text =
                    (messageModel.preprocessedData as PreprocessedTextData).text.trim()
            } else {
                binding.attachContactNumber.text = ""
            }

            binding.contactAttachContainer.setOnClickListener {
                onClick(messageModel)
            }

            // On a dark container the name is 70%-alpha white and the number pure white. On a
            // light one the name uses the primary color and the number is black.
            if (ActorStyle.isColorDark(getBackGroundColor(binding.root.context))) {
                binding.attachContactName.setTextColor(
                    ContextCompat.getColor(
                        binding.root.context,
                        R.color.white_70_alpha
                    )
                )
                binding.attachContactNumber.setTextColor(Color.WHITE)
            } else {
                binding.attachContactName.setTextColor(ActorStyle.getPrimaryColor(binding.root.context))
                binding.attachContactNumber.setTextColor(Color.BLACK)
            }
        }

        /**
         * Two decodings are tried. The first uses the standard alphabet with NO_WRAP. If it throws
         * or BitmapFactory returns null (bytes that aren't an image), the URL-safe alphabet is
         * tried. A null or invalid photo64 makes the decode throw, which is caught, so the result
         * is then null.
         */
        private fun convertPhoto(contact: ContactContent): Bitmap? {
            var bitmap: Bitmap? = null
            try {
                val cur: ByteArray = Base64.decode(contact.photo64, Base64.NO_WRAP)
                bitmap = BitmapFactory.decodeByteArray(cur, 0, cur.size)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            if (bitmap != null)
                return bitmap
            else {
                try {
                    // Failures of this second attempt are swallowed without logging, and the
                    // method returns null.
                    val cur: ByteArray = Base64.decode(contact.photo64, Base64.URL_SAFE or Base64.NO_WRAP)
                    bitmap = BitmapFactory.decodeByteArray(cur, 0, cur.size)
                } catch (e: java.lang.Exception) {

                }
            }
            return bitmap
        }

        /**
         * The bitmap is scaled to 48dp square without filtering, and the corner radius is half its
         * height, which turns the square into a circle. For example, if Screen.dp(48f) gives 96
         * px, the radius is 96 / 2f = 48.
         */
        private fun getRoundedBitmapDrawable(context: Context, b: Bitmap): RoundedBitmapDrawable {
            val r: RoundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
                context.resources,
                Bitmap.createScaledBitmap(b, Screen.dp(48f), Screen.dp(48f), false)
            )
            r.cornerRadius = r.intrinsicHeight / 2.toFloat()
            r.setAntiAlias(true)
            return r
        }

        private fun onClick(message: ChatItemModel.MessageModel) {
            val content = message.content as ContactContent
            // The dialog list holds all phones first, then all emails. For 2 phones and 1 email it
            // holds 3 items in that order. With no phones and no emails the dialog has no items.
            val items = arrayOfNulls<CharSequence>(content.phones.size + content.emails.size)
            var index = 0
            for (phone in content.phones) items[index++] = phone
            for (email in content.emails) items[index++] = email

            MaterialAlertDialogBuilder(itemView.context)
                .setItems(
                    items
                ) { _, which: Int ->
                    if (which + 1 <= content.phones.size) {
                        val intent: Intent = Intent(
                            Intent.ACTION_DIAL,
                            Uri.fromParts("tel", content.phones[which], null)
                        )
                        itemView.context.startActivity(intent)
                    } else {
                        val intent: Intent = Intent(
                            Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", content.emails[which - content.phones.size], null)
                        )
                        itemView.context.startActivity(intent)
                    }
                }.show()
        }

    }

    /**
     * Has no content to bind. onBindViewHolder hides this holder's view without calling bind.
     */
    inner class HiddenHolder(binding: AttachAdapterHiddenItemBinding) : BaseDocumentViewHolder<AttachAdapterHiddenItemBinding>(binding) {
        override fun bind(messageModel: ChatItemModel.MessageModel) {

        }
    }

    /**
     * The popup is rebuilt on every tap from show_in_chat_menu. Only the showInChat item is
     * consumed (returns true). If openChatCallBack is null, choosing it closes the menu and does
     * nothing else.
     */
    private fun onContainerClick(view: View, message: ChatItemModel.MessageModel) {
        val popup = PopupMenu(view.context, view)
        popup.inflate(R.menu.show_in_chat_menu)
        popup.setOnMenuItemClickListener {
            if (it.itemId == R.id.showInChat) {
                openChatCallBack?.invoke(message)
                true
            } else false
        }
        popup.show()
    }

    /**
     * Returns the same background variant color used to tint every container. Each holder's
     * dark/light test therefore matches the color actually behind its text.
     */
    private fun getBackGroundColor(context: Context): Int {
        return ActorStyle.getBackgroundVariantColor(context)
    }

    /**
     * These are the view types returned by getItemViewType and matched in onCreateViewHolder. Any
     * other value produces a hidden row.
     */
    companion object {
        private const val MEDIA = 10
        private const val DOCUMENT = 11
        private const val VOICE = 12
        private const val MUSIC = 13
        private const val LOCATION = 14
        private const val CONTACT = 15
    }

}
