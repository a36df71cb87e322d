/*
 * Turns image sources in an Aztec HTML post into drawables; each source string is a numeric key
 * into the given map of image contents. If the content has a file id and the download engine
 * already holds the file, the image is loaded straight from disk. Otherwise a blurred,
 * width-scaled fast thumbnail is shown first, and the full file is downloaded either at once
 * (auto-download on) or after the user taps the image. Content with only a URL goes through Coil
 * with its caches enabled. Every final image is resized to maxWidth with its aspect ratio kept,
 * then handed to the callbacks on the main thread.
 */
package im.actor.sdk.controllers.activity.longpost

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap
import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Scale
import coil.target.Target
import im.actor.core.api.ApiFileLocation
import im.actor.core.entity.FileReference
import im.actor.core.entity.content.LongPostImageContent
import im.actor.core.utils.ImageHelper
import im.actor.core.viewmodel.FileVMCallback
import im.actor.runtime.Storage
import im.actor.runtime.crypto.Base64Utils
import im.actor.runtime.files.FileSystemReference
import im.actor.sdk.controllers.conversation.view.FastThumbLoader
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.images.ops.ImageLoading
import im.actor.sdk.util.launchMain
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.wordpress.aztec.AztecAttributes
import org.wordpress.aztec.AztecText
import org.wordpress.aztec.Html

/**
 * The imageMap keys are the numbers that appear as image sources. Each value carries the file id,
 * hash, size, name, URL and base64 thumbnail used below.
 */
class CoilImageLoader(
        val context: Context,
        private val imageMap: Map<Long, LongPostImageContent>
) : Html.ImageGetter {


    /**
     * Delegates with minWidth 0. The four-argument overload never reads minWidth.
     */
    override fun loadImage(source: String, callbacks: Html.ImageGetter.Callbacks, maxWidth: Int) {
        loadImage(source, callbacks, maxWidth, 0)
    }


    /**
     * Every failure is caught at the bottom and only printed, including a non-numeric source
     * (toLong throws) or an id missing from imageMap. In those cases the callbacks get no call for
     * that image.
     */
    override fun loadImage(source: String, callbacks: Html.ImageGetter.Callbacks, maxWidth: Int, minWidth: Int) {
        try {
            val content = imageMap[source.toLong()]
                    ?: throw IllegalStateException("Image id not present in image map")

            val fileId = content.id
            // File-backed content takes precedence. The URL branch runs only when id is null, and
            // content with neither an id nor a URL produces no callback.
            if (fileId != null) {
                // A null result, or a descriptor whose file no longer exists, falls through to the
                // thumbnail-and-download path.
                val fileVm = messenger().moduleContext.filesModule.downloadedEngine.getValue(fileId)

                if (fileVm != null && Storage.fileFromDescriptor(fileVm.descriptor).isExist) {
                    loadFile(
                        File(Storage.fileFromDescriptor(fileVm.descriptor).descriptor),
                        callbacks,
                        maxWidth
                    )
                } else {
                    // The thumbnail is decoded and blurred on a background coroutine, so the
                    // download setup below runs without waiting for it. If decoding throws,
                    // onImageLoading still receives null.
                    GlobalScope.launch {
                        var drawable: BitmapDrawable? = null
                        try {
                            drawable = BitmapDrawable(
                                context.resources,
                                ImageHelper.scaleFullWidth(
                                    FastThumbLoader.blur(
                                        ImageLoading.loadBitmap(
                                            Base64Utils.fromBase64(content.fastThumbData)
                                        ), 7f
                                    ), maxWidth
                                )
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // The callbacks touch the editor's views, so they are posted back to the
                        // main thread.
                        launchMain(GlobalScope) {
                            callbacks.onImageLoading(drawable)
                        }
                    }

                    // hash and size must be non-null here or the !! throws.
                    if (messenger().isImageAutoDownloadEnabled) {

                        // Once the file is on disk, onDownloaded passes it through loadFile.
                        // Progress and failure are ignored, so the blurred thumbnail stays until
                        // the download succeeds.
                        messenger().bindFile(
                                FileReference(
                                        ApiFileLocation(fileId, content.hash!!),
                                        content.name,
                                        content.size!!
                                ),
                                true,
                                object : FileVMCallback {
                                    override fun onDownloaded(fileSystemReference: FileSystemReference) {
                                        loadFile(File(fileSystemReference.descriptor), callbacks, maxWidth)
                                    }

                                    override fun onDownloading(progress: Float) {

                                    }

                                    override fun onNotDownloaded() {

                                    }
                                }
                        )
                    } else {
                        callbacks.showDownloadButton(true)
                        // Without auto-download the image is fetched once the user taps it
                        callbacks.setOnClickListener(object : AztecText.OnImageTappedListener {
                            // content.id is non-null here because this branch is entered only when
                            // fileId was non-null. The button is hidden before the same download
                            // the auto-download branch starts.
                            override fun onImageTapped(attrs: AztecAttributes, naturalWidth: Int, naturalHeight: Int) {
                                callbacks.showDownloadButton(false)
                                messenger().bindFile(
                                        FileReference(
                                                ApiFileLocation(content.id!!, content.hash!!),
                                                content.name,
                                                content.size!!
                                        ),
                                        true,
                                        object : FileVMCallback {
                                            override fun onDownloaded(fileSystemReference: FileSystemReference) {
                                                loadFile(File(fileSystemReference.descriptor), callbacks, maxWidth)
                                            }

                                            override fun onDownloading(progress: Float) {

                                            }

                                            override fun onNotDownloaded() {

                                            }
                                        }
                                )
                            }
                        })
                    }
                }

            } else if (content.url != null) {
                // URL images ignore the auto-download setting and load right away.
                loadUrl(content.url!!, callbacks,content.fastThumbData,maxWidth)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the file path, this decodes the thumbnail on the calling thread and reports it before
     * the request is queued. The target overrides only onSuccess, so a failed fetch produces no
     * further callback and leaves the thumbnail showing.
     */
    private fun loadUrl(url: String, callbacks: Html.ImageGetter.Callbacks, thumbData: String, maxWidth: Int) {
        var drawable: BitmapDrawable? = null
        try {
            drawable = BitmapDrawable(
                    context.resources,
                    ImageHelper.scaleFullWidth(
                            FastThumbLoader.blur(
                                    ImageLoading.loadBitmap(
                                            Base64Utils.fromBase64(thumbData)
                                    ), 7f
                            ), maxWidth
                    )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        callbacks.onImageLoading(drawable)

        // Memory, disk and network caching are all enabled, so a URL already fetched can be served
        // again without a new download.
        val request = ImageRequest.Builder(context)
            .data(url)
            .networkCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .placeholder(drawable)
            .error(drawable)
            .scale(Scale.FILL)
            .target(object : Target {
                override fun onSuccess(result: Drawable) {
                    GlobalScope.launch {
                        // The height keeps the source aspect ratio at the target width. For
                        // example, an 800×600 result with maxWidth 1080 becomes 1080×810 (1080 ×
                        // 600 / 800).
                        val urlBitmap = result.toBitmap(
                            maxWidth,
                            (maxWidth.toDouble() * result.intrinsicHeight / result.intrinsicWidth).toInt()
                        )
                        launchMain(GlobalScope) {
                            callbacks.onImageLoaded(BitmapDrawable(context.resources, urlBitmap))
                        }
                    }
                }
            })
            .build()

        Coil.imageLoader(context).enqueue(request)
    }

    /**
     * Serves both files found already downloaded and files delivered by bindFile. Unlike loadUrl,
     * it sets no placeholder, cache policy or scale, so Coil's defaults apply.
     */
    fun loadFile(file: File, callbacks: Html.ImageGetter.Callbacks, maxWidth: Int) {

        val request = ImageRequest.Builder(context)
            .data(file)
            .target(object : Target {
                override fun onSuccess(result: Drawable) {
                    GlobalScope.launch {
                        // This is the same aspect-preserving resize as in loadUrl. It runs on a
                        // background coroutine, and only the finished drawable goes back to the
                        // main thread.
                        val bitmap = result.toBitmap(
                            maxWidth,
                            (maxWidth.toDouble() * result.intrinsicHeight / result.intrinsicWidth).toInt()
                        )
                        launchMain(GlobalScope) {
                            callbacks.onImageLoaded(BitmapDrawable(context.resources, bitmap))
                        }
                    }
                }
            })
            .build()

        // enqueue returns immediately and the result arrives later through the target, so loadFile
        // never calls the callbacks directly.
        Coil.imageLoader(context).enqueue(request)
    }
}
