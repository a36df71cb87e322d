package im.actor.sdk.controllers.dialogs

/**
 * Where a chat list is shown: the home tab, inside a network, an organ or the signal screen, or the
 * share picker.
 */
enum class DialogsSource {
    Home, Network, Organ, Organs, Signal, Share
}
