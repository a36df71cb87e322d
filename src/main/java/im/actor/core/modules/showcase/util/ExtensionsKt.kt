/*
 * Shows remote images in ImageViews and adds local document messages to a conversation. bind finds
 * a file either from explicit location fields or from a stored message's document, then hands it
 * to the messenger's file binding, whose callbacks switch visibility and load the downloaded file
 * with Coil. Each view keeps at most one live binding in a shared weak map, so every call to bind
 * first detaches the previous one. addDocMessage writes a pending message to the conversation's
 * list engine and then passes it to the conductor.
 */
@file:JvmName("ExtensionsKt")

package im.actor.core.modules.showcase.util

import android.widget.ImageView

import coil.load

import im.actor.core.api.ApiFileLocation
import im.actor.core.entity.FileReference
import im.actor.core.entity.Message
import im.actor.core.entity.MessageState
import im.actor.core.entity.Peer
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.FileRemoteSource
import im.actor.core.modules.messaging.router.RouterActor
import im.actor.core.viewmodel.FileVM
import im.actor.core.viewmodel.FileVMCallback
import im.actor.runtime.Runtime
import im.actor.runtime.files.FileSystemReference
import im.actor.runtime.storage.ListEngine
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ActorSDKMessenger.myUid
import im.actor.sdk.util.invisible
import im.actor.sdk.util.visible

import java.io.File
import java.util.WeakHashMap

/**
 * Bindings are keyed weakly by view, so an entry goes away once its ImageView is no longer
 * referenced; bind always removes and detaches the old entry before it adds a new one.
 */
private val fileBindings = WeakHashMap<ImageView, FileVM>()

internal fun ImageView.bind(imageId: Long?, accessHash: Long?, fileName: String?, fileSize: Long?, peer: Peer, isEdit: Boolean) {
    fileBindings.remove(this)?.detach()
    // A null id hides the view and leaves it unbound, since the old binding was already detached
    // above.
    if (imageId == null) {
        this.invisible()
        return
    }
    // All three location fields must be present to build the reference directly; if any is null,
    // imageId is used as the id of a message in this peer's conversation instead.
    if (accessHash != null && fileName != null && fileSize != null) {
        fileBindings[this] = messenger().bindFile(FileReference(ApiFileLocation(imageId, accessHash), fileName, fileSize.toInt()), true, object : FileVMCallback {
            // The view becomes visible only once the file is on disk; the not-downloaded and
            // downloading states both keep it invisible.
            override fun onNotDownloaded() {
                invisible()
            }

            override fun onDownloading(progress: Float) {
                invisible()
            }

            override fun onDownloaded(reference: FileSystemReference) {
                visible()
                this@bind.load(File(reference.descriptor)) {
                    allowHardware(!isEdit)
                }
            }

        })
    } else {

        // When no message has that id, or its source is not a FileRemoteSource, nothing is bound
        // and the view keeps its current visibility.
        messenger().moduleContext.messagesModule.getConversationEngine(peer)
                .getValue(imageId)?.let { message ->
                    (message.content as DocumentContent).source?.let {
                        if (it is FileRemoteSource) {
                            fileBindings[this@bind] = messenger().bindFile(it.fileReference, true, object : FileVMCallback {
                                override fun onNotDownloaded() {
                                    invisible()
                                }

                                override fun onDownloading(progress: Float) {
                                    invisible()
                                }

                                override fun onDownloaded(reference: FileSystemReference) {
                                    visible()
                                    this@bind.load(File(reference.descriptor)){
                                        allowHardware(!isEdit)
                                    }
                                }

                            })
                        }
                    }
                }
    }
}

internal fun addDocMessage(peer: Peer, doc: DocumentContent, parentId: Long, rid: Long) {
    val messageDate: Long = Runtime.getCurrentSyncedTime()
    // Every time argument gets the current synced time except the second, which gets that time
    // plus 31536000000; the message starts PENDING, is sent by the current user and carries
    // parentId.
    val message = Message(
            rid,
            messageDate + 31536000000L, messageDate,
            myUid(), MessageState.PENDING, null, messageDate,
            doc, ArrayList(), null, 0, null, parentId,
            null, null, null, false, false
    )
    (messenger().moduleContext.messagesModule.getConversationEngine(peer) as ListEngine<Message>)
            .addOrUpdateItem(message)
    messenger().moduleContext.conductor.process(peer, RouterActor.ConductorMessagesLoad(listOf(message)))
}
