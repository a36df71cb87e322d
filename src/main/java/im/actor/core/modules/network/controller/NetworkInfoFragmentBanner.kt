/*
 * Loads an image file into the network info banner and hands the decoded drawable to
 * NetworkBannerTarget.
 */
package im.actor.core.modules.network.controller

import androidx.lifecycle.withResumed

import coil.Coil
import coil.request.ImageRequest

import im.actor.runtime.files.FileSystemReference

import java.io.File

suspend fun NetworkInfoFragment.loadNetworkBanner(path: FileSystemReference) {
    // withResumed suspends until the fragment is resumed, so its context and binding are available
    // when the request is built and enqueued.
    this.withResumed {
        val request = ImageRequest.Builder(requireContext())
            .data(File(path.descriptor))
            .target(NetworkBannerTarget(this@loadNetworkBanner))
            .build()

        Coil.imageLoader(requireContext()).enqueue(request)
    }
}
