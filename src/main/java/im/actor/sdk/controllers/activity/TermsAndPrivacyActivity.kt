/*
 * Shows either the terms and conditions or the privacy policy as formatted text inside a
 * pull-to-refresh container, chosen by the "isTerms" extra. fetchData makes sure the brand config
 * is loaded, and showData then builds a URL from the config's console base URL and the UI
 * language. It fetches the document over HTTP and renders it through markdown, link detection and
 * smiley replacement. Every outcome stops the refresh indicator and sets both the text and its
 * gravity: centered for error messages and start-aligned for the document.
 */
package im.actor.sdk.controllers.activity

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.Gravity
import android.view.LayoutInflater
import im.actor.runtime.HTTP
import im.actor.runtime.Runtime
import im.actor.runtime.http.HTTPCallback
import im.actor.runtime.http.HTTPError
import im.actor.runtime.http.HTTPResponse
import im.actor.sdk.R
import im.actor.sdk.databinding.ActivityTermsPrivacyBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.view.emoji.smiles.Smiles
import im.actor.sdk.view.markdown.AndroidMarkdown
import java.nio.charset.Charset

class TermsAndPrivacyActivity: BaseViewBindingActivity<ActivityTermsPrivacyBinding>() {
    /**
     * Inflates the layout binding that the rest of this class reaches as binding.
     */
    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        savedInstanceState: Bundle?
    ): ActivityTermsPrivacyBinding {
        return ActivityTermsPrivacyBinding.inflate(inflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        // When the extra is missing it defaults to true, so the terms are shown.
        val isTerms = intent.getBooleanExtra("isTerms", true)
        setTitle(if (isTerms) R.string.terms_conditions else R.string.privacy)
        binding.apply {
            // The indicator is switched on before the first fetch below, and each success or error
            // path turns it off again.
            termsPrivacyContainerSRL.isRefreshing = true
            termsPrivacyTextTV.movementMethod = LinkMovementMethod.getInstance()
            // Pulling to refresh repeats the fetch for the same document.
            termsPrivacyContainerSRL.setOnRefreshListener {
                fetchData(isTerms)
            }
        }

        fetchData(isTerms)
    }

    private fun fetchData(isTerm: Boolean) {
        // The brand config is loaded on demand: success continues to showData, while failure posts
        // a generic error to the main thread.
        if (messenger().getBrandConfigModule().getBrandConfig() == null) {
            messenger().loadBrandConfig().then {
                showData(isTerm)
            }.failure {
                Runtime.postToMainThread {
                    binding.termsPrivacyContainerSRL.isRefreshing = false
                    binding.termsPrivacyTextTV.apply {
                        text = getString(R.string.error)
                        gravity = Gravity.CENTER
                    }
                }
            }
        } else {
            showData(isTerm)
        }
    }

    private fun showData(isTerm: Boolean) {
        // Null when the config or its consoleBaseUrl is absent; both null and blank values lead to
        // the generic error.
        val baseUrl = messenger().getBrandConfigModule().getBrandConfig()?.consoleBaseUrl;
        if (baseUrl.isNullOrBlank()) {
            binding.termsPrivacyContainerSRL.isRefreshing = false
            binding.termsPrivacyTextTV.apply {
                text = getString(R.string.error)
                gravity = Gravity.CENTER
            }
        } else {
            // When isConnecting() returns true, a connection error is shown and no request is
            // made.
            if (GlobalUtils.isConnecting()) {
                binding.termsPrivacyContainerSRL.isRefreshing = false
                binding.termsPrivacyTextTV.apply {
                    text = getString(R.string.error_connection)
                    gravity = Gravity.CENTER
                }
            } else {
                val param = if (isTerm) "termsAndConditions" else "privacy";
                // For example, with isTerm false and a language named EN, the URL ends in
                // whiteBrand/privacy?lang=en.
                val lang = LayoutUtil.getLanguage().name.lowercase()
                val url = "${baseUrl}/openapi/v1/whiteBrand/${param}?lang=${lang}"
                // The request carries a white-brand-id header along with the URL.
                val headers = mapOf(Pair("white-brand-id", "1030"))
                HTTP.getMethod(url, object : HTTPCallback {
                    override fun onResponse(response: HTTPResponse) {
                        Runtime.postToMainThread {
                            // The response body is decoded as UTF-8.
                            val text = String(response.content, Charset.forName("UTF-8"))
                            binding.termsPrivacyContainerSRL.isRefreshing = false
                            // The plain text is kept as a fallback for when
                            // AndroidMarkdown.processText returns null.
                            var sText: Spannable = SpannableString(text)
                            val markdownText = AndroidMarkdown.processText(
                                this@TermsAndPrivacyActivity,
                                text
                            )
                            if (markdownText != null) {
                                sText = markdownText
                            }
                            // Linkify adds email, phone and web spans in place. Smileys are then
                            // substituted using the text view's font metrics, and the result is
                            // rewrapped as a SpannableString.
                            Linkify.addLinks(sText, Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS or Linkify.WEB_URLS)
                            sText = SpannableString(
                                Smiles.replaceSmile(
                                    sText,
                                    binding.termsPrivacyTextTV.paint?.fontMetricsInt
                                )
                            )
                            binding.termsPrivacyTextTV.apply {
                                this.text = sText
                                gravity = Gravity.START
                            }
                        }
                    }

                    // Any HTTP error shows the connection-error message, centered.
                    override fun onFailure(error: HTTPError?) {
                        Runtime.postToMainThread {
                            binding.termsPrivacyContainerSRL.isRefreshing = false
                            binding.termsPrivacyTextTV.apply {
                                text = getString(R.string.error_connection)
                                gravity = Gravity.CENTER
                            }
                        }
                    }
                }, headers)
            }
        }
    }
}
