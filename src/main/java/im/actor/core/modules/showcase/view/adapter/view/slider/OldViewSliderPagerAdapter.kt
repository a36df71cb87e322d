/*
 * Feeds a banner slider with images for a list of showcase rows. For each bound slide it finds the
 * message whose id the row carries in the peer's conversation engine and binds to that message's
 * remote file through the messenger. Once the file is downloaded, Coil loads it into the slide's
 * ImageView on the main thread. The weak map ties each ImageView to its current file binding, so
 * rebinding a reused view first detaches the binding it held before.
 */
package im.actor.core.modules.showcase.view.adapter.view.slider

import android.widget.ImageView

import coil.Coil
import coil.request.ImageRequest

import im.actor.core.entity.Peer
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.FileRemoteSource
import im.actor.core.modules.showcase.storage.RowItemModel
import im.actor.core.viewmodel.FileVM
import im.actor.core.viewmodel.FileVMCallback
import im.actor.runtime.Runtime
import im.actor.runtime.files.FileSystemReference
import im.actor.sdk.util.ActorSDKMessenger

import ss.com.bannerslider.adapters.SliderAdapter
import ss.com.bannerslider.viewholder.ImageSlideViewHolder

import java.io.File
import java.util.WeakHashMap

class OldViewSliderPagerAdapter(private val peer: Peer, private val slides: List<RowItemModel>) : SliderAdapter() {

    /**
     * Holds the live file binding per view. The keys are weak, so an entry can vanish once its
     * ImageView is no longer strongly referenced.
     */
    private val fileBindings = WeakHashMap<ImageView, FileVM>()

    override fun getItemCount() = slides.size

    override fun onBindImageSlide(position: Int, imageSlideViewHolder: ImageSlideViewHolder?) {
        imageSlideViewHolder?.run {
            // Requires a non-null imageId, and a row without one throws here. The scale type is
            // set after the bind call, but the image itself only arrives later from the callback.
            bindImage(imageView, peer, slides[position].imageId!!)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }

    private fun bindImage(imageView: ImageView, peer: Peer, imageId: Long) {
        // Detaching first stops a reused view from still getting the download callback of the
        // slide it showed before.
        fileBindings.remove(imageView)?.detach()
        // If the message is not found or its source is not remote, no new binding is made, and the
        // view keeps whatever Coil last put in it.
        ActorSDKMessenger.messenger().moduleContext.messagesModule.getConversationEngine(peer).getValue(imageId)?.let { message ->
            val content = message.content as DocumentContent
            // Only remote files can be downloaded and shown
            val fileRemoteSource = content.source as? FileRemoteSource ?: return@let

            // Only the downloaded state acts, so there is no placeholder or progress display while
            // the file is pending.
            val cb = object : FileVMCallback {
                override fun onNotDownloaded() {
                }

                override fun onDownloading(progress: Float) {
                }

                override fun onDownloaded(reference: FileSystemReference) {
                    // Posted to the main thread, because the view and its context are used to
                    // build and enqueue the Coil request.
                    Runtime.postToMainThread {
                        val file = File(reference.descriptor)
                        Coil.imageLoader(imageView.context).enqueue(ImageRequest.Builder(imageView.context)
                            .data(file)
                            .target(imageView)
                            .build()
                        )
                    }
                }
            }
            // Stored under the view so that the next bind of this same view can detach it.
            fileBindings[imageView] = ActorSDKMessenger.messenger().bindFile(fileRemoteSource.fileReference, true, cb)
        }
    }

}
