package im.actor.sdk.controllers.pickers.document

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import im.actor.core.api.ApiMapValue
import im.actor.core.api.ApiMapValueItem
import im.actor.core.api.ApiStringValue
import im.actor.core.entity.Peer
import im.actor.core.util.RandomUtils
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.databinding.ActivityDocumentPickerBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.FilePath
import im.actor.sdk.util.LayoutUtil

/**
 * Attaches documents to a record of a group: the files that the user picks are sent into the
 * group as documents (ext attachment = file), and their message ids come back in RESULT. Mode
 * "single" keeps the first file.
 */
class DocumentPickerActivity : BaseActivity() {

    private val picker = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        val peer = Peer.fromUniqueId(intent.getLongExtra("chat_peer", 0))
        val picked = if (intent.getStringExtra("mode") == "single") uris.take(1) else uris
        val rids = picked.mapNotNull { uri ->
            val rid = RandomUtils.nextRid()
            val ext = ApiMapValue(listOf(ApiMapValueItem("attachment", ApiStringValue("file"))))
            val result = ActorSDKMessenger.messenger().sendDocument(peer, FilePath.copyFileToCache(uri, this), rid, null, ext, true, null)
            if (result.isSuccess) rid else null.also { toast(LayoutUtil.getMaxFileSizeLimitError(this)) }
        }
        if (rids.isNotEmpty()) setResult(Activity.RESULT_OK, Intent().putExtra("RESULT", rids.toLongArray()))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityDocumentPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.mediaFilesUploadFAB.setOnClickListener { picker.launch("*/*") }
        if (savedInstanceState == null) picker.launch("*/*")
    }

    companion object {
        fun createIntent(context: Context, peer: Peer, mode: String): Intent =
            Intent(context, DocumentPickerActivity::class.java).putExtra("chat_peer", peer.uniqueId).putExtra("mode", mode)
    }
}
