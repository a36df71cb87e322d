package im.actor.sdk.controllers.activity

import android.os.Bundle

import im.actor.core.modules.chats.controller.ChatFragment
import im.actor.sdk.R
import im.actor.sdk.databinding.ActivityDialogBinding

/**
 * A conversation: the chat of the peer in the extras (chat_peer), under its toolbar.
 */
class ChatActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.chatFragment, ChatFragment()).commit()
        }
    }
}
