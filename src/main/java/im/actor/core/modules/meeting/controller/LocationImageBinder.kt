/*
 * Draws the meeting location image from a file into the edit fragment's location view through
 * DownloadLocationImageHelper, passing eight sizes scaled with Screen.dp. The binding cast fails
 * unless the binding is a MeetingEditFragmentBinding.
 */
package im.actor.core.modules.meeting.controller

import java.io.File

import im.actor.sdk.databinding.MeetingEditFragmentBinding
import im.actor.sdk.util.Screen

class LocationImageBinder(
    private val fragment: MeetingEditFragment,
    private val file: File
) {
    suspend fun bind() {
        val helper = DownloadLocationImageHelper
        val binding = fragment.binding as MeetingEditFragmentBinding
        helper.bindImage(
            binding.meetingEditLocationSDV,
            file,
            Screen.dp(300F),
            Screen.dp(150F),
            Screen.dp(16F),
            Screen.dp(4F),
            Screen.dp(16F),
            Screen.dp(16F)
        )
    }
}
