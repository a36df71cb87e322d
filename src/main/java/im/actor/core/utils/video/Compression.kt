/*
 * Runs MediaCodecVideoConvertor on a background dispatcher to re-encode a time range of a video
 * into a destination file, and returns an UploadAsyncProvider right away so the caller can watch
 * for the outcome. The requested width and height are first snapped down to a multiple of 16. The
 * converter asks the listener whether the provider has been canceled. When the converter returns,
 * a positive size marks the provider completed and zero or less marks it canceled, and both are
 * posted on the main dispatcher. One overload runs in a scope the caller passes in and reports no
 * progress, while the other runs in GlobalScope and reports progress and size as data is written.
 */
package im.actor.core.utils.video

import android.util.Log

import im.actor.core.modules.file.UploadAsyncProvider
import im.actor.sdk.util.ActorSDKMessenger

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class Compression {

    companion object {

        /**
         * Runs in the given scope, not in GlobalScope. Write callbacks are ignored, so the
         * provider sees only the final completed or canceled state.
         */
        fun convertVideo(
            source: String,
            destination: File,
            width: Int,
            height: Int,
            startTime: Long,
            endTime: Long,
            bitrate: Int,
            scope: CoroutineScope
        ): UploadAsyncProvider {

            val asyncProvider = UploadAsyncProvider()

            val videoConverterListener = object : MediaCodecVideoConvertor.VideoConvertorListener {
                override fun didWriteData(availableSize: Long, amountCompleted: Double) {}

                override fun checkConversionCanceled(): Boolean {
                    return asyncProvider.isCanceled
                }
            }
            scope.launch(Dispatchers.Default) {
                val videoConvertor = MediaCodecVideoConvertor()

                val rotateRender = 0
                val isSecretVideo = true

                val newWidthFinal: Int = generateWidthHeightValue(width)
                val newHeightFinal: Int = generateWidthHeightValue(height)

                // The duration argument counts both ends: a start of 0 and an end of 999 give
                // 1000.
                val compressedSize: Long = videoConvertor.convertVideo(
                    source,
                    destination,
                    rotateRender,
                    true,
                    newWidthFinal,
                    newHeightFinal,
                    0,
                    bitrate,
                    startTime,
                    endTime,
                    isSecretVideo,
                    endTime - startTime + 1,
                    videoConverterListener
                )
                Log.d("ForthStep", "size compress=$compressedSize")
                // Provider state is changed only on the main dispatcher. A size of zero or less is
                // reported as a cancellation, not as an error.
                scope.launch(Dispatchers.Main) {
                    if (compressedSize <= 0) {
                        asyncProvider.setCanceled(true)
                    } else {
                        asyncProvider.setCompleted(compressedSize)
                    }
                }
            }
            return asyncProvider
        }

        /**
         * JvmStatic makes this overload a static method for Java callers. The rid and peerId
         * values are used only to pass the growing file size to updateVideoSize.
         */
        @JvmStatic
        fun convertVideo(
            rid: Long,
            peerId: Long,
            source: String,
            destination: File,
            width: Int,
            height: Int,
            startTime: Long,
            endTime: Long,
            bitrate: Int,
        ): UploadAsyncProvider {

            val asyncProvider = UploadAsyncProvider()

            val videoConverterListener = object : MediaCodecVideoConvertor.VideoConvertorListener {

                // Size in bytes at the last reported update. It starts at 0.
                var writtenSoFar: Long = 0

                override fun didWriteData(availableSize: Long, amountCompleted: Double) {
                    // Report progress only after at least 128 KB of new data
                    if (availableSize - writtenSoFar >= 1024 * 128) {
                        // For example, with writtenSoFar at 0, a callback at 100000 bytes is
                        // skipped, and one at 140000 bytes (at least 131072 more) reports progress
                        // and moves the mark to 140000.
                        writtenSoFar = availableSize
                        GlobalScope.launch(Dispatchers.Main) {
                            asyncProvider.setAvailableBytes(availableSize)
                            // Progress is capped at 0.99, so only setCompleted marks the end.
                            asyncProvider.setProgress(amountCompleted.coerceAtMost(0.99))
                            ActorSDKMessenger.messenger().updateVideoSize(rid, peerId, availableSize.toInt())
                        }
                    }


                }

                // The converter calls this to learn whether the provider has been canceled, which
                // is how a cancel by the caller reaches the running conversion.
                override fun checkConversionCanceled(): Boolean {
                    return asyncProvider.isCanceled
                }
            }
            GlobalScope.launch(Dispatchers.Default) {
                val videoConvertor = MediaCodecVideoConvertor()

                val rotateRender = 0
                val isSecretVideo = true

                val newWidthFinal: Int = generateWidthHeightValue(width)
                val newHeightFinal: Int = generateWidthHeightValue(height)

                val compressedSize: Long = videoConvertor.convertVideo(
                    source,
                    destination,
                    rotateRender,
                    true,
                    newWidthFinal,
                    newHeightFinal,
                    0,
                    bitrate,
                    startTime,
                    endTime,
                    isSecretVideo,
                    endTime - startTime + 1,
                    videoConverterListener
                )

                GlobalScope.launch(Dispatchers.Main) {
                    if (compressedSize <= 0) {
                        asyncProvider.setCanceled(true)
                    } else {
                        asyncProvider.setCompleted(compressedSize)
                    }
                }
            }

            return asyncProvider
        }

        // Truncates to a multiple of 16, then rounds up to an even number
        internal fun generateWidthHeightValue(value: Int): Int {
            // For example, 1080 / 16 = 67, and 67 * 16 = 1072, which roundEven keeps as 1072. A
            // value of 1920 stays 1920.
            var finalValue = value / 16 * 16
            finalValue = roundEven(finalValue)
            return finalValue
        }

        /**
         * Adds one and then clears the lowest bit: 7 becomes 8, and 8 stays 8 because 9 with its
         * low bit cleared is 8.
         */
        private fun roundEven(input: Int): Int = ((input + 1) and 1.inv())

    }

}
