/*
 * Home screen of a web channel: it shows either a splash with an optional set-URL button or an
 * embedded CustomBrowserFragment loading the channel's configured URL. The URL settings are read
 * from WebModule when the fragment is created. They are read again in onResume whenever the
 * group's ext changes, and bindView switches between the two states each time they differ. Query
 * parameters passed to the hosting activity in extra_params are appended to the URL. Back presses
 * are offered to the embedded browser first through onBackPressed.
 */
package im.actor.core.modules.web.controller

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.os.bundleOf
import im.actor.core.entity.GroupType
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.web.WebModule
import im.actor.core.modules.web.entity.UrlAttributes
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.activity.help.controllers.HelpIntents
import im.actor.sdk.controllers.browser.CustomBrowserFragment
import im.actor.sdk.controllers.tools.JoinLinkUtil
import im.actor.sdk.databinding.WebHomeFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class HomeFragment : EntityFragment<WebModule, WebHomeFragmentBinding>(messenger().webModule, false) {

    private var tourShown = false

    /**
     * Last parsed attributes; null means no URL has been set or the ext was removed.
     */
    private var urlAttributes: UrlAttributes? = null

    /**
     * Kept so bindView can remove it when the URL is cleared and so back presses can reach it;
     * null while the splash is shown.
     */
    private var browserFragment: CustomBrowserFragment? = null

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        urlAttributes = module.getUrlAttributes(peer)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): WebHomeFragmentBinding {
        return WebHomeFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.webChannelSplashIV.setImageDrawable(AppCompatResources.getDrawable(requireContext(), if (Brand.isOfficial()) R.drawable.official_empty_web else R.drawable.ic_logo_web))
        binding.webChannelSetUrlEFB.setOnClickListener {
            WebEditUrlFragment.create(peer).show(childFragmentManager, "WebEditUrlFragment")
        }
        bindView()
    }

    private fun bindView() {
        // A null, empty or whitespace-only URL takes the splash branch; only a non-blank URL shows
        // the browser.
        if (urlAttributes?.url.isNullOrBlank().not()) {
            binding.webChannelSplashIV.gone()
            binding.webChannelContentFL.visible()
            binding.webChannelSetUrlEFB.gone()

            // Forward the launch query parameters to the web page
            val params = activity?.intent?.getStringExtra("extra_params")
            val queryParams = JoinLinkUtil.parseQueryString(params);

            // Parameters are appended after any already in the URL, and a key with several values
            // contributes only its last one.
            var uri = Uri.parse(urlAttributes!!.url).buildUpon()
            if (queryParams != null && queryParams.isNotEmpty()) {
                for (entry in queryParams) {
                    uri.appendQueryParameter(entry.key, entry.value!!.last())
                }
            }
            val url = uri.build()

            browserFragment = CustomBrowserFragment().apply {
                arguments = bundleOf("url" to url.toString(), "group_id" to groupVM.id)
            }
            // The fragment is replaced rather than added, so rebinding after a URL change swaps
            // out the previous browser instead of stacking a second one.
            childFragmentManager.beginTransaction()
                    .replace(R.id.webChannelContentFL, browserFragment!!)
                    .commit()
        } else {
            browserFragment?.let {
                childFragmentManager.beginTransaction()
                        .remove(it)
                        .commit()
            }
            browserFragment = null
            binding.webChannelSplashIV.visible()
            binding.webChannelContentFL.gone()

            // The button appears only for users who can edit admins.
            if (groupVM.isCanEditAdmins.get()) {
                binding.webChannelSetUrlEFB.visible()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        showTour()
        bind(groupVM.ext) {
            val attrs = module.getUrlAttributes(peer)
            // Compared with !=, that is UrlAttributes.equals, so an ext update that leaves these
            // attributes equal does not reload the page.
            if (urlAttributes != attrs) {
                urlAttributes = attrs
                bindView()
            }
        }
    }

    private fun showTour() {
        if (tourShown) return
        tourShown = true
        if (groupVM.isCanEditAdmins.get())
            return
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The help item is hidden when the brand has no help; the safe call covers a menu without
        // that item.
        menu.findItem(R.id.web_help)?.isVisible = Brand.hasHelp()
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.web_help) {
            if (Brand.isOfficial()) {
                AnalyticsEvents.Help.subsystemOpenHelp("WEBCHANNEL")
                HelpIntents.openSubSystemHelp(activity, GroupType.WEBCHANNEL)
            } else {
                toast(R.string.coming_soon)
            }
        }
        // Returns true for every item, including ones other than web_help.
        return true
    }

    fun onBackPressed(): Boolean {
        // False when no browser is shown or it does not consume the press, letting the activity
        // fall back to its default handling.
        return browserFragment?.onBackPressed() == true
    }
}
