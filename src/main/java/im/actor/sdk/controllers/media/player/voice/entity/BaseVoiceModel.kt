/*
 * Pairs a message with a path string and has no behaviour.
 */
package im.actor.sdk.controllers.media.player.voice.entity

import im.actor.core.entity.Message

class BaseVoiceModel(val message: Message, val path: String) {

}
