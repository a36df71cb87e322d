/*
 * Shows the about screen: a version label, a tap easter egg on the logo, brand-specific about text
 * fetched over HTTP, and a fixed site link. onViewCreated wires everything up. The about request
 * runs asynchronously, and its callbacks hop back to the main thread and check that the fragment
 * view still exists before touching binding. Both text views get LinkMovementMethod so the spans
 * made by markdown processing and Linkify can be tapped. tapCounter is the only state; it belongs
 * to this fragment instance and is never reset.
 */
package im.actor.sdk.controllers.activity.about

import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import im.actor.runtime.HTTP
import im.actor.runtime.Runtime
import im.actor.runtime.http.HTTPCallback
import im.actor.runtime.http.HTTPError
import im.actor.runtime.http.HTTPResponse
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.FragmentAboutBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.UpdateManager
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import im.actor.sdk.view.emoji.smiles.Smiles
import im.actor.sdk.view.markdown.AndroidMarkdown

import java.nio.charset.Charset
import java.util.Locale

class AboutTabFragment : BaseViewBindingFragment<FragmentAboutBinding>() {

    /**
     * Starts at 1, not 0, so the first tap makes it 2, and the thresholds below count from that
     * offset.
     */
    private var tapCounter = 1

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setTitle(R.string.app_name)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentAboutBinding = FragmentAboutBinding.inflate(layoutInflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.apply {
            // Tap trace: the counter goes 2, 3, 4, 5, so the toast first appears on the fourth tap
            // and on every tap after it. On the nineteenth tap the counter equals 20 and the
            // exception is thrown. Later taps push the counter past 20, so it never throws again
            // while this instance lives.
            aboutLogoIV.setOnClickListener {
                tapCounter++
                if (tapCounter >= 5) {
                    // Shows the version name and version code. From Android P the long version
                    // code is read and truncated to Int; older releases use the int versionCode
                    // field. The package info is fetched again for each part.
                    toast("none - ${requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName} - ${if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).longVersionCode.toInt() else requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionCode}")
                    if (tapCounter == 20) {
                        // Returns Nothing, so the exception propagates uncaught out of the click
                        // listener.
                        throwFirebaseForceCrash()
                    }
                }
            }

            aboutVersionTV.typeface = Fonts.bold()

            // The version number passes through LayoutUtil.formatNumber before it is appended to
            // the localized label.
            aboutVersionTV.text =
                getString(R.string.version) + " " + LayoutUtil.formatNumber(
                    UpdateManager.getAppVersion(
                        requireContext()
                    )
                )
            val brandConfig =
                ActorSDKMessenger.messenger().brandConfigModule.getBrandConfig()
            // A null config or a null or blank consoleBaseUrl hides the about text, and no request
            // is made.
            if (brandConfig?.consoleBaseUrl.isNullOrBlank()) {
                aboutTextTV.gone()
            } else {
                // Locale.ROOT keeps the lowercasing independent of the device locale, so the lang
                // parameter does not change under locale-specific casing rules.
                val language = LayoutUtil.getLanguage().name.lowercase(Locale.ROOT)
                val url =
                    brandConfig?.consoleBaseUrl + "/openapi/v1/whiteBrand/about?lang=" + language
                val headers = mapOf("white-brand-id" to "1030")
                HTTP.getMethod(url, object : HTTPCallback {
                    override fun onResponse(response: HTTPResponse) {
                        Runtime.postToMainThread {
                            if (this@AboutTabFragment.view == null) return@postToMainThread
                            //set markdown to textview
                            val content =
                                String(response.content, Charset.forName("UTF-8"))
                            // Plain text is the fallback when processText returns null; otherwise
                            // the markdown-styled spannable replaces it.
                            var text: Spannable = SpannableString(content)
                            AndroidMarkdown.processText(requireContext(), content)
                                ?.let {
                                    text = it
                                }
                            // Linkify adds URL spans to the existing Spannable in place, on top of
                            // any markdown spans.
                            Linkify.addLinks(text, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)
                            // The result of replaceSmile is wrapped in a new SpannableString so
                            // that text stays a Spannable. It is given the text view's font
                            // metrics.
                            text = SpannableString(
                                Smiles.replaceSmile(
                                    text,
                                    binding.aboutTextTV.paint.fontMetricsInt
                                )
                            )
                            binding.aboutTextTV.text = text
                            // The view is shown only here, after its content is set; the failure
                            // path hides it instead.
                            binding.aboutTextTV.visible()
                        }
                    }

                    // Any HTTP error hides the about text, and the request is not retried.
                    override fun onFailure(e: HTTPError?) {
                        Runtime.postToMainThread {
                            if (this@AboutTabFragment.view == null) return@postToMainThread
                            binding.aboutTextTV.gone()
                        }
                    }
                }, headers)
            }

            // Set up front, before the asynchronous text arrives, so links in it respond to taps
            // as soon as it is shown.
            aboutTextTV.movementMethod = LinkMovementMethod.getInstance()

            val siteUrl = "https://brand-site.example"
            var siteSpan: Spannable = SpannableString(siteUrl)
            // Like the about text, processOnlyLinks can return null, and then the plain string is
            // linkified directly.
            val siteStyle = AndroidMarkdown.processOnlyLinks(requireContext(), siteUrl)
            siteStyle?.let {
                siteSpan = it
            }
            Linkify.addLinks(siteSpan, Linkify.WEB_URLS)
            aboutUrlTV.text = siteSpan
            aboutUrlTV.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Declared as Nothing so callers know control never returns from it.
     */
    private fun throwFirebaseForceCrash(): Nothing {
        throw RuntimeException("Force a crash to enable Firebase Crashlytics")
    }

}
