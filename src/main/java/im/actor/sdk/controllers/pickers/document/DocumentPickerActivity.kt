/*
 * Shows the chat's shared files as a picker and lets the user upload device files into that chat.
 * onCreate reads the peer and the pick mode from the intent that createIntent builds. On first
 * creation only, it adds a lazy or non-lazy files fragment, depending on what the messenger
 * supports for the peer. onPostCreate then activates that fragment. The upload button opens the
 * file picker, and each path it returns is sent to the peer as a document.
 */
package im.actor.sdk.controllers.pickers.document

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem

import androidx.activity.result.contract.ActivityResultContracts

import im.actor.core.entity.Peer
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.controllers.activity.BaseViewBindingActivity
import im.actor.sdk.controllers.media.sharedmedia.base.controller.BaseDocumentFragment.Companion.PickMode
import im.actor.sdk.controllers.media.sharedmedia.file.controller.DefaultFilesFragment
import im.actor.sdk.controllers.media.sharedmedia.file.controller.NonLazyDefaultFilesFragment
import im.actor.sdk.controllers.pickers.file.FilePickerViewBindingActivity
import im.actor.sdk.databinding.ActivityDocumentPickerBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger

/**
 * Picks documents of the chat (its shared files) in the mode "single" or "multi"; a tap in single
 * mode hands the message back as "RESULT". The button first sends files of the device to the chat.
 */
class DocumentPickerActivity : BaseViewBindingActivity<ActivityDocumentPickerBinding>() {

    private lateinit var peer: Peer

    /**
     * Every picked path is sent as its own document. A picker closed without data sends nothing.
     */
    private val pickFiles = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.getStringArrayListExtra("picked")?.forEach {
            messenger().sendDocument(peer, it, null, null, null, null, null)
        }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, savedInstanceState: Bundle?) =
        ActivityDocumentPickerBinding.inflate(inflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.sharedContentTabs_files)
        peer = Peer.fromUniqueId(intent.getLongExtra(EXTRA_PEER, 0))
        // The mode is upper-cased to match the enum names, so "single" becomes SINGLE. A missing
        // extra or a name that is not in the enum throws.
        val mode = PickMode.valueOf(intent.getStringExtra(EXTRA_MODE)!!.uppercase())
        // After recreation the fragment manager restores the fragment itself; adding one here
        // would replace it with a fresh copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.content_frame,
                if (messenger().supportLazyLoading(peer)) DefaultFilesFragment.create(peer, null, mode)
                else NonLazyDefaultFilesFragment.create(peer, null, mode)).commit()
        }
        binding.mediaFilesUploadFAB.setOnClickListener {
            pickFiles.launch(Intent(this, FilePickerViewBindingActivity::class.java))
        }
    }

    /**
     * The list loads once shown, as a tab's does when selected.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        (supportFragmentManager.findFragmentById(R.id.content_frame) as BaseFragment).onActiveFrag()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val EXTRA_PEER = "peer"
        private const val EXTRA_MODE = "mode"

        @JvmStatic
        fun createIntent(context: Context, peer: Peer, mode: String): Intent =
            Intent(context, DocumentPickerActivity::class.java)
                .putExtra(EXTRA_PEER, peer.uniqueId)
                .putExtra(EXTRA_MODE, mode)
    }
}
