/*
 * A title-only showcase layout screen tied to the messenger's shop module.
 */
package im.actor.core.modules.shop.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.shop.ShopModule
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger

/**
 * Settings screen that only sets a title. No view binding is inflated.
 */
class ShopShowcaseSettingFragment: EntityFragment<ShopModule, ViewBinding>
    (ActorSDKMessenger.messenger().shopModule, true) {

    /**
     * The title is set at construction, so it is in place before any lifecycle callback runs.
     */
    init {
        setTitle(R.string.shop_showcase_layout)
    }

    /**
     * Returning null leaves the base EntityFragment with no layout from this class.
     */
    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ViewBinding? = null
}
