/*
 * Shows the exam settings screen. It inflates the view binding and makes the top toolbar the
 * action bar, with a back arrow and a title in the primary text color. It then places a new
 * ExamSettingsFragment into the content container.
 */
package im.actor.core.modules.education.controller

import android.os.Bundle
import android.view.LayoutInflater
import im.actor.core.modules.education.controller.exam.ExamSettingsFragment
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseViewBindingActivity
import im.actor.sdk.databinding.ActivityExamSettingBinding
import im.actor.sdk.util.visible

class EduExamSettingActivity : BaseViewBindingActivity<ActivityExamSettingBinding>() {

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        savedInstanceState: Bundle?
    ): ActivityExamSettingBinding {
        return ActivityExamSettingBinding.inflate(inflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(binding.topToolbar)

        // Only the title and the custom back arrow are shown; the app icon and custom action bar
        // views stay hidden.
        supportActionBar?.apply {
            setDisplayShowHomeEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(true)
            setDisplayShowCustomEnabled(false)
            setHomeAsUpIndicator(R.drawable.ic_back)
        }

        binding.topToolbar.setTitleTextColor(ActorStyle.getTextPrimaryColor(this))
        binding.topToolbar.visible()

        val fragment = ExamSettingsFragment()

        // Using replace rather than add removes any fragment already in R.id.content, so the
        // container ends up with this one settings fragment.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.content, fragment)
            .commit()

    }

}
