/*
 * Downloads a static road map image for a coordinate pair into the app cache directory, and shows
 * local image files in Fresco drawee views with rounded corners. downloadMapImage copies the image
 * on a new background thread and hands back the File through a Promise. The bindImage overloads
 * then display that file at the given size. The cache file name comes only from the coordinates,
 * so later calls for the same point reuse the stored file.
 */
package im.actor.core.modules.meeting.controller

import android.content.Context
import android.net.Uri
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeController
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import im.actor.runtime.promise.Promise
import im.actor.runtime.promise.PromiseResolver
import im.actor.sdk.util.SDKFeatures
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlin.concurrent.thread

object DownloadLocationImageHelper {
    /**
     * imageSize goes into the request's size parameter exactly as given. It is not part of the
     * cache file name, so a cached file is returned whatever size a later call asks for.
     */
    fun downloadMapImage(context: Context, latitude: Double, longitude: Double, imageSize: String): Promise<File> {
        return Promise { resolver: PromiseResolver<File> ->
            thread {
                val latLng = "$latitude,$longitude"
                // For latitude 35.7 and longitude 51.4 the key is "35.7,51.4" and the file name
                // becomes "357,514_map".
                val fileName = latLng.replace(".", "") + "_map"
                val file = File(context.cacheDir, fileName)

                // Reuse the cached map image when it has already been downloaded
                if (!file.exists() || file.length() <= 0) {
                    try {
                        val urlStr =
                            "https://maps.googleapis.com/maps/api/staticmap?center=$latLng&zoom=15&size=$imageSize&scale=2&maptype=roadmap&markers=color:red%7C$latLng&key=${SDKFeatures.apiKey}"

                        // The use blocks close both streams even when the copy throws. The loop
                        // copies in 4096-byte chunks until read returns -1.
                        URL(urlStr).openStream().use { input ->
                            FileOutputStream(file).use { output ->
                                val buffer = ByteArray(4096)
                                while (true) {
                                    val bytesRead = input.read(buffer)
                                    if (bytesRead == -1) break
                                    output.write(buffer, 0, bytesRead)
                                }
                                output.flush()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A partly written file would be non-empty and pass the cache check on the
                        // next call, so it is removed before the error is reported.
                        file.delete()
                        resolver.error(e)
                        // Returning here stops the resolver from also receiving a result after the
                        // error.
                        return@thread
                    }
                }
                // Reached both when the cached file is reused and after a fresh download succeeds.
                resolver.result(file)
            }
        }
    }

    /**
     * Applies the same radius to all four corners.
     */
    fun bindImage(imageView: SimpleDraweeView, file: File, width: Int, height: Int, roundingRadius: Int) {
        bindImage(imageView, file, width, height, roundingRadius, roundingRadius, roundingRadius, roundingRadius)
    }

    fun bindImage(imageView: SimpleDraweeView, file: File, width: Int, height: Int, topLeft: Int, topRight: Int, bottomRight: Int, bottomLeft: Int) {
        // Clears whatever image the view was showing before the new hierarchy and request are set.
        imageView.setImageURI(null as String?)
        // BITMAP_ONLY rounds the decoded bitmap itself, and the corner radii follow the order
        // topLeft, topRight, bottomRight, bottomLeft.
        imageView.hierarchy = GenericDraweeHierarchyBuilder(imageView.context.resources)
            .setFadeDuration(200)
            .setRoundingParams(RoundingParams()
                .setCornersRadii(topLeft.toFloat(), topRight.toFloat(), bottomRight.toFloat(), bottomLeft.toFloat())
                .setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY))
            .build()

        // ResizeOptions asks the pipeline to decode the file scaled down toward width by height
        // instead of at full resolution.
        val request: ImageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(file))
            .setResizeOptions(ResizeOptions(width, height))
            .build()

        val controller = Fresco.newDraweeControllerBuilder()
            .setOldController(imageView.controller)
            .setImageRequest(request)
            .build() as PipelineDraweeController

        imageView.controller = controller
    }
}
