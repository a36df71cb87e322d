/*
 * Holds the elements and ids given to setItems and writes the draft through the form module on
 * background coroutines. Each save or delete first waits for the job started before it and then
 * runs under draftLock. This keeps draft writes in call order, so a delete never overtakes the
 * insert that creates the id. setItems has to come first: without a peer, both draft methods
 * return at once.
 */
package im.actor.core.modules.form.view.entity

import im.actor.core.entity.Peer
import im.actor.core.modules.form.FormModule
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.builder.model.BaseFormElement
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The elements of the entry being filled in, shared by its pages. A new entry (entryId 0) is kept
 * as a draft while it is filled: the first save makes the draft, later saves update it.
 */
class BaseFormElementEditListStorage(private val module: FormModule) {
    var items: List<BaseFormElement<*>> = emptyList()
        private set
    var entryId = 0L
        private set
    /**
     * -1 means no draft exists yet. The result of insertDraft replaces it, and a delete sets it
     * back to -1.
     */
    var draftId = -1
        private set
    private var peer: Peer? = null
    private val draftLock = Mutex()
    private var draftJob: Job? = null

    fun setItems(peer: Peer, entryId: Long, draftId: Int, elements: List<BaseFormElement<*>>) {
        this.peer = peer
        this.entryId = entryId
        this.draftId = draftId
        items = elements
    }

    fun removeAll() {
        items = emptyList()
    }

    fun getItemAtCode(code: String?): BaseFormElement<*>? = items.firstOrNull { it.code == code }

    fun saveDraftIfNeeded() {
        val peer = peer ?: return
        // Only new entries get a draft. An entry whose values are all blank is not saved.
        if (entryId != 0L || items.all { it.value.isBlank() }) return
        // The JSON is built on the calling thread, so the job saves the values as they were when
        // the call was made.
        val json = FormBuilder.exportToJson(items, true).toString()
        val previous = draftJob
        draftJob = GlobalScope.launch {
            previous?.join()
            draftLock.withLock {
                // draftId is checked inside the queued job, so a save queued behind the first
                // insert sees the id that insert stored and updates the draft instead of inserting
                // a second one.
                if (draftId == -1) {
                    draftId = module.insertDraft(peer, json)
                } else {
                    module.updateDraft(peer, json, draftId)
                }
            }
        }
    }

    fun deleteDraftIfNeeded() {
        val peer = peer ?: return
        val previous = draftJob
        draftJob = GlobalScope.launch {
            previous?.join()
            draftLock.withLock {
                if (draftId != -1) {
                    module.deleteDraft(peer, draftId)
                    draftId = -1
                }
            }
        }
    }
}
