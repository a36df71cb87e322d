/*
 * Opens an exam group's main screen by passing the exam module and HomeFragment to
 * EntityActivity.initialize, with fixed values for the remaining options.
 */
package im.actor.core.modules.exam.controller

import android.os.Bundle
import im.actor.core.entity.GroupType
import im.actor.core.modules.common.controller.EntityActivity
import im.actor.core.modules.exam.ExamModule
import im.actor.sdk.util.ActorSDKMessenger

/**
 * The home of an exam group (Intents.openDialog for GroupType.EXAM), hosting HomeFragment.
 */
class ExamActivity : EntityActivity<ExamModule>(GroupType.EXAM) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize(ActorSDKMessenger.messenger().examModule, HomeFragment::class.java, true, 0, true)
    }
}
