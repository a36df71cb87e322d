/*
 * Binds a legacy slider row by giving the slider an adapter for the row items and handling taps on
 * slides. A tap can open a conversation with the item's uid, open its url in the browser, and
 * start the live stream player. These three checks are independent, so one item that carries
 * several of these fields triggers each of them in turn. When both the item and the showcase
 * module allow SSO, the url is opened only after a token is fetched, with the token added as a
 * query parameter.
 */
package im.actor.core.modules.showcase.view.adapter.view.slider

import im.actor.core.entity.Peer
import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.storage.RowItemModel
import im.actor.core.modules.showcase.view.adapter.view.ViewRowViewHolder
import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.databinding.ShowcaseOldViewSliderRowBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.view.markdown.AndroidMarkdown

class OldViewSliderViewHolder(
    private val fragment: BaseShowcaseFragment<*>,
    private val binding: ShowcaseOldViewSliderRowBinding
) : ViewRowViewHolder(binding.root) {

    fun bind(rowItems: List<RowItemModel>) {
        val adapter = OldViewSliderPagerAdapter(fragment.requirePeer(), rowItems)
        binding.showcaseSlider.setAdapter(adapter)
        binding.showcaseSlider.setOnSlideClickListener { pos ->
            var position = pos
            // With a single item, the index the slider reports is ignored and item 0 is used.
            if (rowItems.size == 1) {
                position = 0
            }
            if (rowItems[position].uid != null) {
                // A non-null uid is turned into a Peer through its unique id and opened in the
                // hosting activity.
                val peer = Peer.fromUniqueId(rowItems[position].uid!!)
                ActorSDKLauncher.openPeer((fragment.requireActivity() as BaseActivity), peer)
            }

            val model = rowItems[position]
            if (!model.url.isNullOrBlank()) {
                if (model.isSSOEnabled == true && ActorSDKMessenger.messenger().showcaseModule.isSSOEnabled) {
                    // The token request runs asynchronously. On success the url gets an
                    // "authentication" query parameter holding the token. On failure only a toast
                    // is shown and the url is not opened.
                    fragment.execute(ActorSDKMessenger.messenger().showcaseModule.getSSOToken(model.url!!)).then {
                        AndroidMarkdown.openChrome(itemView.context, AndroidMarkdown.appendQueryParam(model.url, "authentication", it))
                    }.failure {
                        fragment.toast(R.string.showcase_sso_failed)
                    }
                } else {
                    // Without SSO on both sides, the url is opened as is.
                    AndroidMarkdown.openChrome(fragment.requireContext(), model.url)
                }
            }
            if (!model.liveStreamUrl.isNullOrBlank()) {
                // Passes null as the third argument of the live stream intent.
                itemView.context.startActivity(Intents.openLiveStreamPlayer(itemView.context, model.liveStreamUrl!!, null))
            }
        }
    }
}
