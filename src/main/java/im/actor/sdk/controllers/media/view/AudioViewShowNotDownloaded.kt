/*
 * Shows the not-yet-downloaded state of an AudioView: the default UI plus a download icon. Tapping
 * the icon starts downloading the remote file if storage permission is granted and shows a toast
 * if it is not.
 */
package im.actor.sdk.controllers.media.view

import android.view.View
import android.widget.Toast
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.FileRemoteSource
import im.actor.core.entity.content.FileSource
import im.actor.sdk.R
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.util.ActorSDKMessenger.messenger

internal fun AudioView.showNotDownloaded(doc: DocumentContent, pickMode: Boolean, source: FileSource) {
    setDefaultUi(doc)
    binding.musicActionIV.apply {
        setImageResource(R.drawable.ic_download)
        visibility = View.VISIBLE
        setOnClickListener {
            // Permission is checked at tap time, so a permission granted later takes effect on the
            // next tap. source must be a FileRemoteSource, or the cast throws.
            if (PermissionDisclosureActivity.hasReadWritePermission(context)) messenger().startDownloading((source as FileRemoteSource).fileReference)
            else Toast.makeText(context, R.string.no_storage_permission, Toast.LENGTH_LONG).show()
        }
    }

    // Outside pick mode, a tap on the whole view repeats the icon's action.
    if (!pickMode) setOnClickListener {
         if (PermissionDisclosureActivity.hasReadWritePermission(context))
             messenger().startDownloading((source as FileRemoteSource).fileReference)
         else Toast.makeText(context, R.string.no_storage_permission, Toast.LENGTH_LONG).show()
    }
}
