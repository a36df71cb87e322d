/*
 * Shows a progress dialog while message history loads, reacting to load callbacks from the
 * messages module. Every callback posts its work to the main thread. The first onProgress call
 * builds the dialog, and later calls reuse it. Its cancel action asks the messages module to
 * cancel this history load and then runs the optional listener. Indeterminate dialogs are shown
 * and then dismissed on completion. Determinate dialogs show a count of loaded messages out of the
 * total and are filled on completion. Cancellation and failure both dismiss the dialog if it
 * exists.
 */
package im.actor.core.modules.common.controller

import android.content.Context
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.modules.messaging.MessagesModule
import im.actor.core.modules.messaging.actions.entity.LoadHistory
import im.actor.core.modules.messaging.actions.entity.MessageLoadHistory
import im.actor.runtime.Runtime
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ProgressDialog

open class DefaultLoadCallback(
    private val context: Context,

    private var title: String?,
    private var isIndeterminate: Boolean,
    private val onCancelClicked: (()-> Unit)?
) : MessagesModule.LoadCallBack {

    private var progressDialog: ProgressDialog? = null
    init {
        // A null title is replaced by the localized loading text, so setProgress always gets a
        // label.
        if(title==null) this.title = context.getString(R.string.progress_loading)
    }

    override fun onProgress(peer: Peer, loadHistory: MessageLoadHistory) {
        Runtime.postToMainThread {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(context, isIndeterminate) {
                    ActorSDKMessenger.messenger()
                        .moduleContext.messagesModule
                        .cancelLoadHistory(peer, loadHistory as LoadHistory)
                    if (onCancelClicked != null) onCancelClicked()
                }
            }
            if (isIndeterminate) {
                progressDialog!!.show()
            } else {
                // Missing counts default to a maximum of 1 and a loaded count of 0. When neither
                // is known, the dialog shows 0 of 1 instead of a zero maximum.
                val coreMax = if (loadHistory.messageCount != null) loadHistory
                    .messageCount!! else 1
                val coreLoaded = if (loadHistory.loadedCount != null) loadHistory
                    .loadedCount!! else 0
                progressDialog!!.setProgress(coreMax, coreLoaded, title)
            }
        }

    }

    override fun onComplete(peer: Peer, loadHistory: MessageLoadHistory, hotLoadedMessages: MutableList<Message>?, loadFull: Boolean) {
        Runtime.postToMainThread {
            if (isIndeterminate) {
                progressDialog?.dismiss()
            } else {
                // In determinate mode the dialog is not dismissed here; it is left at full
                // progress (1 of 1).
                progressDialog?.setProgress(1, 1, title)
            }
        }
    }

    override fun onCanceled(peer: Peer, loadHistory: MessageLoadHistory) {
        Runtime.postToMainThread(Runnable {
            progressDialog?.dismiss()
        })
    }

    override fun onFailed(peer: Peer, loadHistory: MessageLoadHistory) {
        Runtime.postToMainThread(Runnable {
            progressDialog?.dismiss()
        })
    }


}
