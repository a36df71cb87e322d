/*
 * Hosts help screens chosen by an int extra under HELP_KIND_KEY. The value 1000 shows
 * HelpListFragment. Any other value is turned into a GroupType and shown in a HelpFragment, and a
 * HelpWebFragment is added to the bottom sheet container. A HELP_FROM_KEY extra of 1001 selects a
 * variant that forwards that value into the fragment's arguments. Back presses go first to a
 * HelpFragment in the main container, which may consume them.
 */
package im.actor.sdk.controllers.activity.help.controllers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.ActionBar

import im.actor.core.entity.GroupType
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseViewBindingActivity
import im.actor.sdk.databinding.ActivityHelpBinding

class HelpActivity: BaseViewBindingActivity<ActivityHelpBinding>() {
    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        savedInstanceState: Bundle?
    ): ActivityHelpBinding = ActivityHelpBinding.inflate(inflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setSupportActionBar(binding.topToolbar)
        val actionBar: ActionBar? = supportActionBar
        // Shows an up arrow drawn with ic_back and the default title, without the app icon or a
        // custom view.
        actionBar?.setDisplayShowHomeEnabled(false)
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowTitleEnabled(true)
        actionBar?.setDisplayShowCustomEnabled(false)
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_back)

        binding.topToolbar.setTitleTextColor(ActorStyle.getTextPrimaryColor(this))
        binding.topToolbar.visibility = View.VISIBLE

        if (intent != null) {
            val extras = intent.extras
            // Without the key nothing is placed in the container, leaving only the toolbar.
            if (extras != null && extras.containsKey("im.actor.sdk.controllers.activity.help.HELP_KIND_KEY")) {
                val helpKindKey = intent.getIntExtra("im.actor.sdk.controllers.activity.help.HELP_KIND_KEY", -1)
                when (helpKindKey) {

                    1000 -> {
                        supportFragmentManager.beginTransaction().replace(R.id.helpFragmentContainer, HelpListFragment()).commit()
                    }
                    else -> {
                        // Example: kind 3 with a from value of 1001 opens the FAB variant; kind 3
                        // with no from extra (read as -1) opens the plain one.
                        if (intent.getIntExtra("im.actor.sdk.controllers.activity.help.HELP_FROM_KEY", -1) == 1001) {
                            openSubSystemHelpFromFab(GroupType.fromValue(helpKindKey))
                        }else{
                            openSubSystemHelp(GroupType.fromValue(helpKindKey))
                        }
                        // On recreation the fragment manager restores the existing
                        // HelpWebFragment, so adding it again would stack a duplicate. commitNow
                        // attaches it synchronously.
                        if (savedInstanceState == null) {
                            supportFragmentManager.beginTransaction().add(R.id.helpBottomSheetFL, HelpWebFragment()).commitNow()
                        }
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        val frag = supportFragmentManager.findFragmentById(R.id.helpFragmentContainer)
        when(frag){
            is HelpFragment -> if (!frag.onBackPressed()) {
                super.onBackPressed()
            }
            else ->  super.onBackPressed()
        }
    }

    /**
     * Same as openSubSystemHelp, except the arguments also carry HELP_FROM_KEY = 1001, so the
     * fragment receives the same from marker the activity got.
     */
    private fun openSubSystemHelpFromFab(groupType: GroupType) {
        val frag = HelpFragment()
        val bundle = Bundle()
        bundle.putInt("im.actor.sdk.controllers.activity.help.HELP_FROM_KEY", 1001)
        bundle.putInt("im.actor.sdk.controllers.activity.help.HELP_KIND_KEY", groupType.value)
        frag.arguments = bundle
        supportFragmentManager.beginTransaction().replace(R.id.helpFragmentContainer, frag).commit()
    }

    private fun openSubSystemHelp(groupType: GroupType) {
        val frag = HelpFragment()
        val bundle = Bundle()
        bundle.putInt("im.actor.sdk.controllers.activity.help.HELP_KIND_KEY", groupType.value)
        frag.arguments = bundle
        supportFragmentManager.beginTransaction().replace(R.id.helpFragmentContainer, frag).commit()
    }

}
