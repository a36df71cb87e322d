/*
 * The three kinds of media a showcase row item can attach.
 */
package im.actor.core.modules.showcase.entity

enum class MediaType {
    video, audio, file
}
