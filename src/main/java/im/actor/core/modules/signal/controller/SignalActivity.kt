/*
 * Hosts the signal group screen: an EntityActivity for the SIGNAL group type that, once created,
 * is initialized with the messenger's signal module, HomeFragment as its content and the signal
 * menu.
 */
package im.actor.core.modules.signal.controller

import android.os.Bundle

import im.actor.core.entity.GroupType
import im.actor.core.modules.common.controller.EntityActivity
import im.actor.core.modules.signal.SignalModule
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger.messenger

class SignalActivity : EntityActivity<SignalModule>(GroupType.SIGNAL) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize(messenger().signalModule,
                HomeFragment::class.java, true, R.menu.signal)
    }
}
