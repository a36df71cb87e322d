/*
 * Opens the chat dialog for the fragment's peer by starting an activity built by
 * Intents.openDialog, using the fragment's activity.
 */
package im.actor.core.modules.form.controller

import im.actor.sdk.controllers.Intents

fun openPeerDialog(fragment: EntryPagesEditorFragment) {
    fragment.requireActivity().startActivity(
        Intents.openDialog(
            fragment.peer,
            false,
            fragment.requireActivity()
        )
    )
}
