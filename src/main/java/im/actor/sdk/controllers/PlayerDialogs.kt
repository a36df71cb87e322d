package im.actor.sdk.controllers

import im.actor.sdk.controllers.media.MediaIntents

/**
 * Shows the mini player of the music that is playing in the fragment's container with this id.
 */
fun BaseFragment.showPlayAudioDialog(containerId: Int) {
    MediaIntents.openAudioNotificationIfNeeded(this, containerId)
}

/**
 * Shows the bar of the voice message that is playing in the fragment's container with this id.
 */
fun BaseFragment.showPlayVoiceDialog(containerId: Int) {
    MediaIntents.openVoiceNotificationIfNeeded(this, containerId)
}
