/*
 * Bottom sheet that lets a user set or clear a web URL and enter a 32-character secret key for a
 * group chat. create puts only the peer id in the arguments; onCreate rebuilds a group peer from
 * it and loads the current URL attributes, which onViewCreated uses to prefill the URL field. Done
 * runs next, which checks the URL and key, saves the URL attributes and then the key, and closes
 * the sheet. Cancel dismisses without saving.
 */
package im.actor.core.modules.web.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import im.actor.core.entity.Peer
import im.actor.core.modules.web.entity.UrlAttributes
import im.actor.sdk.R
import im.actor.sdk.databinding.FragmentWebEditUrlBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.view.FullBottomSheetFragment
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class WebEditUrlFragment : FullBottomSheetFragment<FragmentWebEditUrlBinding>() {

    private lateinit var peer: Peer
    private var urlAttributes: UrlAttributes? = null
    /**
     * Set only after the key passes the length check in next, where a local of the same name
     * shadows it.
     */
    private var secretKey: String = ""

    companion object {
        fun create(peer: Peer): WebEditUrlFragment {
            return WebEditUrlFragment().apply {
                arguments = Bundle().apply {
                    val peerArgument = "chat_peer"

                    putInt(peerArgument, peer.peerId)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Always rebuilt as a group peer, whatever kind of peer was given to create, since only
        // the id is stored in the bundle.
        peer = Peer.group(requireArguments().getInt("chat_peer"))
        urlAttributes = ActorSDKMessenger.messenger().webModule.getUrlAttributes(peer)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentWebEditUrlBinding {
        return FragmentWebEditUrlBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.webEditUrlCancelIV.setOnClickListener {
            dismiss()
        }
        binding.webEditUrlDoneIV.setOnClickListener {
            next()
        }
        urlAttributes?.let { binding.webEditUrlET.setText(it.url) }
        binding.webEditUrlTIL.helperText =
            LayoutUtil.wrapInCustomFont("https://example.com")

        binding.webEditSecretKeyTIL.helperText =
            LayoutUtil.wrapInCustomFont(getString(R.string.web_secret_key_help))
    }

    private fun next() {
        val url = binding.webEditUrlET.text.toString()
        val secretKey = binding.webEditSecretKeyET.text.toString().trim().replace(" ", "")
        // A blank URL gives null attributes, which are still saved below; an unparseable URL shows
        // an error and returns before the key is checked, so the field keeps its previous value.
        urlAttributes = if (url.isBlank()) {
            null
        } else {
            if (url.toHttpUrlOrNull() == null) {
                binding.webEditUrlTIL.error =
                    LayoutUtil.wrapInCustomFont(getString(R.string.web_invalid_url))
                return
            }
            binding.webEditUrlTIL.error = null
            UrlAttributes(url)
        }

        // Length is counted after trimming and removing inner spaces; urlAttributes is already
        // updated at this point even when the key is then rejected.
        if (secretKey.length == 32) {
            binding.webEditSecretKeyTIL.error = null
            this.secretKey = secretKey
            try {
                // Only verifies that the key is usable as an AES key
                val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
                // encodeToByteArray uses UTF-8, so 32 ASCII characters give a 32-byte AES-256 key;
                // any non-ASCII character makes the array longer than 32 bytes, and cipher.init
                // then throws into the catch below.
                val key = SecretKeySpec(this.secretKey.encodeToByteArray(), "AES");
                cipher.init(Cipher.ENCRYPT_MODE, key)

                // chain saves the key only after the URL attributes call completes, and the sheet
                // closes only after both finish.
                execute(
                    ActorSDKMessenger.messenger().webModule.setUrlAttributes(
                        this.peer,
                        this.urlAttributes
                    )
                )
                    .chain {
                        ActorSDKMessenger.messenger().webModule.setSecretKey(
                            this.peer,
                            this.secretKey
                        )
                    }.then {
                        dismiss()
                    }
            } catch (e: Exception) {
                e.printStackTrace()
                binding.webEditSecretKeyTIL.error =
                    LayoutUtil.wrapInCustomFont(getString(R.string.web_key_invalid))
            }
        } else {
            binding.webEditSecretKeyTIL.error =
                LayoutUtil.wrapInCustomFont(getString(R.string.web_key_invalid_size))
        }
    }

    /**
     * The collapsed sheet shows a third of the screen height, e.g. 600 px on a 1800 px screen.
     */
    override fun getPeekHeight() = Screen.getHeight() / 3
}
