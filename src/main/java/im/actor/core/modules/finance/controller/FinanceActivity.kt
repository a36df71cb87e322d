/*
 * Opens the ledger home: after the base onCreate, initialize binds the activity to the shared
 * finance module, the HomeFragment class and the finance menu.
 */
package im.actor.core.modules.finance.controller

import android.os.Bundle
import im.actor.core.entity.GroupType
import im.actor.core.modules.common.controller.EntityActivity
import im.actor.core.modules.finance.FinanceModule
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger

/**
 * The home of a ledger group (Intents.openDialog for GroupType.FINANCE), hosting HomeFragment.
 */
class FinanceActivity : EntityActivity<FinanceModule>(GroupType.FINANCE) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run after super.onCreate, which has already set up the EntityActivity base.
        initialize(ActorSDKMessenger.messenger().financeModule, HomeFragment::class.java, true, R.menu.finance)
    }
}
