/*
 * Finds a peer by username and returns its unique id to the calling activity. "next" checks the
 * input field, then searches the messenger for "@" plus the text while a progress message shows.
 * The first match is resolved to a group or user so its name appears in a confirmation dialog.
 * Confirming sets RESULT_OK with the id under "result" and finishes, which ListEditFragment reads
 * in onActivityResult. No match or an error shows a toast instead, and the keyboard is shown on
 * resume and hidden on pause.
 */
package im.actor.core.modules.showcase.controller.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.ViewGroup

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.entity.PeerSearchEntity
import im.actor.core.entity.PeerType
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.showcase.ShowcaseModule
import im.actor.core.util.StringUtil
import im.actor.core.viewmodel.CommandCallback
import im.actor.core.viewmodel.GroupVM
import im.actor.core.viewmodel.UserVM
import im.actor.sdk.R
import im.actor.sdk.databinding.ShowcaseSettingsPickUsernameFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.showSafe

/**
 * The module handed to EntityFragment comes from the messenger singleton.
 */
class PickUsernameFragment :
    EntityFragment<ShowcaseModule, ShowcaseSettingsPickUsernameFragmentBinding>(
        ActorSDKMessenger.messenger().showcaseModule,
        true
    ) {

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setTitle(R.string.showcase_username_hint)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ShowcaseSettingsPickUsernameFragmentBinding =
        ShowcaseSettingsPickUsernameFragmentBinding.inflate(inflater, container, false)

    override fun onResume() {
        super.onResume()
        // Opens the keyboard on the username field as soon as the screen is active.
        KeyboardHelper.setImeVisibility(binding.showcaseCategoryItemUsernameET, true)
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard so it does not stay open after the screen is left.
        KeyboardHelper.setImeVisibility(binding.showcaseCategoryItemUsernameET, false)
    }

    private fun addNewItem() {
        // The search runs only when validate accepts the username field.
        if (validate(binding.showcaseCategoryItemUsernameET, R.string.entity_req_title)) {
            fetch(binding.showcaseCategoryItemUsernameET.text.toString())
        }
    }

    private fun fetch(username: String) {
        // An empty name reports "not found" without starting a search.
        if (StringUtil.isNullOrEmpty(username)) {
            toast(getString(R.string.showcase_not_found))
            return
        }
        // The query is prefixed with "@", so typing "team" searches for "@team".
        execute<List<PeerSearchEntity>>(
            ActorSDKMessenger.messenger().findPeers("@$username"),
            R.string.progress_common,
            object : CommandCallback<List<PeerSearchEntity>> {
                override fun onResult(res: List<PeerSearchEntity>) {
                    // Only the first search result is used; any further matches are ignored.
                    val entity = res.firstOrNull()
                    if (entity != null) {

                        // Captured now so the dialog's OK handler can return it later.
                        val uniqueId = entity.peer.uniqueId

                        var group: GroupVM? = null
                        var user: UserVM? = null

                        // The peer type selects the lookup; for any other type both stay null.
                        if (entity.peer.peerType == PeerType.GROUP) {
                            group = ActorSDKMessenger.groups().getOrNull(entity.peer.peerId.toLong())
                        } else if (entity.peer.peerType == PeerType.PRIVATE) {
                            user = ActorSDKMessenger.users().getOrNull(entity.peer.peerId.toLong())
                        }

                        // Stays empty when neither lookup finds a model, so the dialog title then
                        // shows no name.
                        var name: String = ""

                        if (group != null) {
                            name = group.name.get()
                        }

                        if (user != null) {
                            name = user.name.get()
                        }

                        // Cancelling leaves the screen open for another search.
                        MaterialAlertDialogBuilder(activity!!)
                            .setTitle(getString(R.string.showcase_username_ask, name))
                            .setPositiveButton(R.string.dialog_ok) { _, _ ->
                                requireActivity().setResult(
                                    Activity.RESULT_OK,
                                    Intent().putExtra("result", uniqueId)
                                )
                                // The result is set before finishing so the caller receives it.
                                finishActivity()
                            }
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .showSafe()

                    } else {
                        toast(getString(R.string.showcase_not_found))
                    }
                }

                override fun onError(e: Exception) {
                    // Shows the exception's message, or the not-found text when it has none.
                    toast(e.localizedMessage ?: getString(R.string.showcase_not_found))
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        menu.findItem(R.id.delete).isVisible = false
        menu.findItem(R.id.edit).isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {
            addNewItem()
            // Consumes the "next" click so the superclass does not handle it.
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
