/*
 * Binds a location image file into the fragment's location view through
 * DownloadLocationImageHelper.
 */
package im.actor.core.modules.meeting.controller

import com.facebook.drawee.view.SimpleDraweeView
import im.actor.sdk.util.Screen
import java.io.File

class LocationImageLoader(private val fragment: MeetingReadOnlyFragment, private val file: File) {

    fun bind() {
        val locationImage: SimpleDraweeView = fragment.binding.meetingReadOnlyLocationSDV
        // All six sizes are given in dp and converted by Screen.dp before reaching the helper.
        DownloadLocationImageHelper.bindImage(
            locationImage, file,
            Screen.dp(300f),
            Screen.dp(150f),
            Screen.dp(16f), Screen.dp(4f),
            Screen.dp(16f), Screen.dp(16f)
        )
    }
}
