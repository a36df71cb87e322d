package im.actor.sdk.controllers.pickers.document

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import im.actor.core.entity.Peer
import im.actor.core.entity.content.DocumentContent
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.util.ActorSDKMessenger

/**
 * Picks a document that was already sent into the conversation: "RESULT" holds the rid of its
 * message (one in "single" mode, else those the user taps before going back).
 */
class DocumentPickerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val peer = Peer.fromUniqueId(intent.getLongExtra("chat_peer", 0))
        val documents = ActorSDKMessenger.messenger().moduleContext.messagesModule.getConversationEngine(peer).items
            .filter { it.content is DocumentContent }
        val picked = ArrayList<Long>()
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, documents.map { (it.content as DocumentContent).name })
        list.setOnItemClickListener { _, _, position, _ ->
            picked.add(documents[position].rid)
            setResult(Activity.RESULT_OK, Intent().putExtra("RESULT", picked.toLongArray()))
            if (intent.getStringExtra("mode") == "single") {
                finish()
            }
        }
        setContentView(list)
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context, peer: Peer, mode: String): Intent {
            return Intent(context, DocumentPickerActivity::class.java)
                .putExtra("chat_peer", peer.uniqueId)
                .putExtra("mode", mode)
        }
    }
}
