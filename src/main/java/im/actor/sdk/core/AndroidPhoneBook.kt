package im.actor.sdk.core

import im.actor.core.entity.PhoneBookContact
import im.actor.sdk.util.ActorSDKMessenger

/**
 * Reads the device's phone book (through the users module's phone book reader) off the main
 * thread; with useDelay the read waits a moment first, so it does not compete with the screen
 * that asked for it.
 */
class AndroidPhoneBook {

    private var useDelay = true

    fun useDelay(useDelay: Boolean) {
        this.useDelay = useDelay
    }

    /**
     * The callback runs on a background thread; nothing is called when the phone book cannot be read.
     */
    fun loadPhoneBook(callback: (List<PhoneBookContact>) -> Unit) {
        Thread {
            if (useDelay) Thread.sleep(DELAY)
            ActorSDKMessenger.messenger().moduleContext.usersModule.userRouter.phoneContacts.then { callback(it) }
        }.start()
    }

    companion object {
        private const val DELAY = 1500L
    }
}
