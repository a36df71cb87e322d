/*
 * Hosts a lesson screen. It reads a parent id, an optional user id and a chat peer from the
 * launching intent, puts a LessonChatFragment in the content area and shows the lesson title from
 * EducationViewModel. The user id decides the toolbar layout. Without one, the inflated toolbar
 * becomes the activity toolbar with its home control shown. With one, the toolbar sits in the
 * title frame next to a ChatToolbarFragment for that user. Back presses and activity results are
 * routed to the lesson fragment.
 */
package im.actor.core.modules.education.controller

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider

import im.actor.core.entity.Peer
import im.actor.core.modules.education.controller.lesson.LessonChatFragment
import im.actor.core.modules.education.view.viewmodel.EducationViewModel
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseFragmentActivity
import im.actor.sdk.controllers.conversation.toolbar.ChatToolbarFragment
import im.actor.sdk.databinding.EducationLessonActivityBinding
import im.actor.sdk.databinding.EducationLessonToolbarBinding
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class LessonActivity : BaseFragmentActivity() {
    private lateinit var binding: EducationLessonActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EducationLessonActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val recUserId = intent.getIntExtra("rec_user_id", 0)
        val parentId = intent.getLongExtra("parent_id", 0)
        // A parent id of 0, which includes a missing extra, leaves nothing to show, so the
        // activity closes before any fragment or observer is set up.
        if (parentId == 0L) {
            finish()
            return
        }

        if (recUserId == 0) {
            setToolbar(getLessonToolBar(true))
        } else {
            binding.eduLessonTitleFL.addView(getLessonToolBar(false), FrameLayout.LayoutParams(-1, -2))
        }

        // Fragments are added only on first creation, because after recreation the fragment
        // manager restores them itself and adding them again would stack duplicates.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().let { transaction ->
            transaction.add(R.id.content, LessonChatFragment())
            if (recUserId != 0)
                transaction.add(R.id.eduLessonToolbarFL, ChatToolbarFragment.create(Peer.user(recUserId), R.menu.education_profile_info_menu))
            transaction.commit()
        }

        // A missing chat_peer extra reaches fromUniqueId as 0.
        val peer = Peer.fromUniqueId(intent.getLongExtra("chat_peer", 0))
        // Load and set the title from the viewModel
        val view = findViewById<AppCompatTextView>(R.id.eduLessonTitleTV)
        val model = ViewModelProvider(this).get(EducationViewModel::class.java)
        val itemLive = model.getItemLive(peer, parentId)
        // The activity is the lifecycle owner, so updates stop once it is destroyed, and a null
        // item clears the title.
        itemLive.observe(this) {
            view.text = it?.title
        }
    }

    /**
     * A needBack of true shows the home control and hides the divider, and false does the reverse.
     */
    private fun getLessonToolBar(needBack: Boolean): View {
        val binding = EducationLessonToolbarBinding.inflate(layoutInflater)
        if (needBack) {
            binding.homeImageRoot.visible()
            binding.eduLessonDividerDV.gone()
        } else {
            binding.homeImageRoot.gone()
            binding.eduLessonDividerDV.visible()
        }
        return binding.root
    }

    override fun onBackPressed() {
        (supportFragmentManager.findFragmentById(R.id.content) as? LessonChatFragment)?.let {
            // The activity runs the default back handling only when the fragment does not consume
            // the press, or when no LessonChatFragment is in the content area.
            if (!it.onBackPressed())
                super.onBackPressed()
        } ?: super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.findFragmentById(R.id.content)?.let {
            if (it is LessonChatFragment)
                it.onActivityResult(requestCode, resultCode, data)
        }
    }
}
