/*
 * Shows the links tab by inflating its layout; it has no list, adapter or data loading of its own.
 */
package im.actor.sdk.controllers.media.sharedmedia.link.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.FragmentLinksBinding

class LinksFragment : BaseViewBindingFragment<FragmentLinksBinding>() {
    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = FragmentLinksBinding.inflate(inflater, container, false)
}
