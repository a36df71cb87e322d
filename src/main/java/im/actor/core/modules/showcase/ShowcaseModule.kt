/*
 * Turns the JSON carried by messages in a showcase group into stored showcase, row and row item
 * records, and writes new or edited records back as JSON messages. Incoming messages go through
 * updateMessages, which parses each body with JsonProcessor, sorts the results into batches by
 * kind and then makes one insertOrUpdate call per table. deleteMessage parses the same JSON again
 * to choose which table to delete from. loadShowcase runs two history loads in a row: first for
 * the showcase entry, then for the content linked to that entry's randomId, and reports through a
 * ShowcaseLoadCallback. getSSOToken returns a cached token that has not expired, or else asks the
 * brand's SSO URL for one and caches the answer. Database work runs in GlobalScope coroutines, and
 * peer loading is posted to the main dispatcher.
 */
package im.actor.core.modules.showcase

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import im.actor.core.api.ApiFileLocation
import im.actor.core.api.ApiStringValue
import im.actor.core.entity.FileReference
import im.actor.core.entity.GroupType
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.entity.content.AbsContent
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.JsonContent
import im.actor.core.entity.content.VideoContent
import im.actor.core.entity.content.system.EntityContent
import im.actor.core.modules.ModuleContext
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.storage.EntityStorage
import im.actor.core.modules.groups.entity.Shortcut
import im.actor.core.modules.messaging.MessagesModule
import im.actor.core.modules.messaging.actions.entity.MessageLoadHistory
import im.actor.core.modules.messaging.history.entity.LoadFilterModel
import im.actor.core.modules.showcase.entity.Category
import im.actor.core.modules.showcase.entity.CategoryItem
import im.actor.core.modules.showcase.entity.FileInfo
import im.actor.core.modules.showcase.entity.MediaType
import im.actor.core.modules.showcase.entity.RoleModel
import im.actor.core.modules.showcase.entity.Row
import im.actor.core.modules.showcase.entity.RowItem
import im.actor.core.modules.showcase.entity.Showcase
import im.actor.core.modules.showcase.entity.Slide
import im.actor.core.modules.showcase.storage.RowItemModel
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.modules.showcase.storage.SSOModel
import im.actor.core.modules.showcase.storage.ShowcaseModel
import im.actor.core.modules.showcase.storage.ShowcaseStorage
import im.actor.core.modules.showcase.util.JsonProcessor
import im.actor.core.modules.showcase.util.ShowcaseConstants
import im.actor.core.modules.showcase.util.ShowcaseIntents
import im.actor.core.modules.showcase.util.ShowcaseLoadCallback
import im.actor.core.modules.showcase.util.addDocMessage
import im.actor.core.util.JavaUtil
import im.actor.core.util.RandomUtils
import im.actor.core.viewmodel.GroupVM
import im.actor.runtime.Crypto
import im.actor.runtime.HTTP
import im.actor.runtime.actors.messages.Void
import im.actor.runtime.crypto.Base64Utils
import im.actor.runtime.http.HTTPCallback
import im.actor.runtime.http.HTTPError
import im.actor.runtime.http.HTTPResponse
import im.actor.runtime.promise.Promise
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.brand.Brand
import java.nio.charset.Charset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Processor for showcase groups: it stores parsed message JSON in ShowcaseStorage and exposes
 * loading, editing, SSO and role helpers for the showcase peer.
 */
class ShowcaseModule(context: ModuleContext) : ProcessorModule<EntityStorage>(context, EntityStorage::class.java) {

    /**
     * Only group peers whose group type is SHOWCASE are claimed. Because of short-circuit
     * evaluation, groups().getValue runs only after the null and GROUP checks have passed.
     */
    override fun shouldHandleConductor(peer: Peer?): Boolean {
        return peer != null && peer.peerType == PeerType.GROUP && groups().getValue(peer.peerId).groupType == GroupType.SHOWCASE
    }

    /**
     * The edit shortcut is always added at order 0. The content-view shortcut is added at order 1
     * only when GlobalUtils.isDeveloper() is true. Both are filed under "GROUP_INFO".
     */
    override fun getGroupShortcuts(activity: Activity, peer: Peer): Array<Shortcut> {
        val list = ArrayList<Shortcut>()
        list.add(Shortcut("SHOWCASE_SETTINGS_EDIT", 0,
                R.string.showcase_edit_showcase, ShowcaseIntents.openEditShowcase(peer, activity), "GROUP_INFO", true))
        if (GlobalUtils.isDeveloper()) {
            list.add(Shortcut("SHOWCASE_VIEW_CONTENT", 1,
                    R.string.dialogs_menu_show_content, Intents.openChatDialog(peer, false, activity), "GROUP_INFO", true))
        }
        return list.toTypedArray()
    }

    /**
     * Every DAO call in this class goes through this shared database instance.
     */
    fun db(): ShowcaseStorage = ShowcaseStorage.database

    /**
     * Records from one call are collected in three lists and written once per table at the end.
     * For example, a batch that yields 3 rows and 2 items makes two DAO calls, and the showcase
     * table is not touched.
     */
    override fun updateMessages(peer: Peer, messages: MutableList<Message>, type: ProcessorModule.ChangeType) {
        val rowModelList: MutableList<RowModel> = ArrayList<RowModel>()
        val rowItemModelList: MutableList<RowItemModel> = ArrayList<RowItemModel>()
        val showcaseModelList: MutableList<ShowcaseModel> = ArrayList<ShowcaseModel>()
        for (message in messages) {
            val content: AbsContent = message.content
            var json: String? = null
            // Only JsonContent and EntityContent bodies are read; any other message content is
            // skipped before parsing.
            if (content is JsonContent) {
                json = content.rawJson
            } else if (content is EntityContent<*>) {
                json = content.rawJson
            } else {
                continue
            }
            // loadMore is true for LOAD changes and for messages already on the server. Each model
            // receives the negated value, so a message that is not yet on the server, arriving in
            // a non-LOAD change, is stored with true.
            val loadMore = type == ProcessorModule.ChangeType.LOAD || message.isOnServer
            // The parsed object is tested against six types. Anything else, including a null
            // result, falls through the checks and adds nothing.
            val `object`: Any? = JsonProcessor.parse(json)
            if (`object` is Row) {
                rowModelList.add(RowModel(peer.peerId.toLong(), message.rid, `object`, !loadMore, false))
                continue
            }
            if (`object` is RowItem) {
                rowItemModelList.add(RowItemModel(peer.peerId.toLong(), message.rid, `object`, !loadMore))
                // The user referenced by the item is requested so it can be resolved when the item
                // is shown.
                if (`object`.uid != null) context().updatesModule.loadRequiredPeers(arrayOf(`object`.uid))
                if (`object`.media != null) {
                    val fileInfo: FileInfo = `object`.media.file_info
                    // A local document message is added only when the conversation engine has no
                    // value under the file id. This keeps repeated updates of the same item from
                    // adding the same file twice.
                    if (ActorSDKMessenger.messenger().moduleContext.messagesModule.getConversationEngine(peer).getValue(fileInfo.id) == null) {
                        // Video needs w, h and duration, and the !! operators throw if any of them
                        // is null. Audio and file media both become plain remote documents.
                        val content_: DocumentContent = when (`object`.media.type) {
                            MediaType.video -> VideoContent.createRemoteVideo(
                                    FileReference(ApiFileLocation(fileInfo.id, fileInfo.access_hash), fileInfo.name, fileInfo.size),
                                    `object`.media.w!!, `object`.media.h!!,
                                    `object`.media.duration!!, `object`.media.thumb, null, null)!!
                            MediaType.audio, MediaType.file -> DocumentContent.createRemoteDocument(
                                    FileReference(ApiFileLocation(fileInfo.id, fileInfo.access_hash), fileInfo.name, fileInfo.size),
                                    null, null)!!
                        }
                        // The file id is passed along with the content and the source rid,
                        // matching the key used by the lookup above.
                        addDocMessage(peer, content_, message.rid, fileInfo.id)
                    }
                }
                continue
            }
            if (`object` is Showcase) {
                showcaseModelList.add(ShowcaseModel(peer.peerId.toLong(), message.rid, `object`, !loadMore))
                continue
            }

            // A category is stored as a list row built from its title and description. The sort
            // key is negated, so a sort_key of 5 is stored as -5, which reverses the order
            // compared with the source values.
            if (`object` is Category) {
                rowModelList.add(RowModel(peer.peerId.toLong(), message.rid, Row(0,
                        "ROW_TYPE_LIST", `object`.title, `object`.description, null,
                        true, -`object`.sort_key), !loadMore, false))
                continue
            }

            // The category_id takes the position that initRow fills with the row's randomId, which
            // puts the user entry under that category's row.
            if (`object` is CategoryItem) {
                rowItemModelList.add(RowItemModel(peer.peerId.toLong(), message.rid, RowItem(`object`.category_id, null,
                        null, null, null, `object`.uid, null, null,
                        null, null, null, ArrayList<String>(), null, -`object`.sort_key), !loadMore))
                continue
            }
            // A slide always goes into the position 1L, and carries its banner_id, uid and url.
            if (`object` is Slide) {
                rowItemModelList.add(RowItemModel(peer.peerId.toLong(), message.rid, RowItem(1L, `object`.banner_id,
                        null, null, null, `object`.uid, `object`.url, null,
                        null, null, null, ArrayList<String>(), null, -`object`.sort_key), !loadMore))
                continue
            }
        }
        // Empty lists are skipped so a batch with no recognised JSON causes no database writes.
        if (rowModelList.isNotEmpty())
            db().rowDao().insertOrUpdate(rowModelList)
        if (rowItemModelList.isNotEmpty())
            db().rowItemDao().insertOrUpdate(rowItemModelList)
        if (showcaseModelList.isNotEmpty())
            db().showcaseDao().insertOrUpdate(showcaseModelList)

    }

    /**
     * The table is chosen by parsing rawJson, using the same mapping as updateMessages: categories
     * share the row table, and category items and slides share the row item table. For any
     * recognised type a null peer throws at peer!!, while other parsed values do nothing.
     */
    override fun deleteMessage(peer: Peer?, rid: Long, rawJson: String?) {
        val `object`: Any? = JsonProcessor.parse(rawJson)
        if (`object` is Row) {
            db().rowDao().delete(peer!!.peerId.toLong(), rid)
        } else if (`object` is RowItem) {
            db().rowItemDao().delete(peer!!.peerId.toLong(), rid)
        } else if (`object` is Showcase) {
            db().showcaseDao().delete(peer!!.peerId.toLong(), rid)
        } else if (`object` is Category) {
            db().rowDao().delete(peer!!.peerId.toLong(), rid)
        } else if (`object` is CategoryItem) {
            db().rowItemDao().delete(peer!!.peerId.toLong(), rid)
        } else if (`object` is Slide) {
            db().rowItemDao().delete(peer!!.peerId.toLong(), rid)
        }
    }

    /**
     * Removes everything stored for this peer id. A null peer does nothing.
     */
    override fun delete(peer: Peer?) {
        peer?.let {
            db().delete(it.peerId.toLong())
            return
        }
    }

    /**
     * Does nothing; storage for this processor happens in updateMessages and deleteMessage.
     */
    override fun act(peer: Peer?, messages: MutableList<Message>, isLoading: Boolean) {
    }

    override fun changes(peer: Peer?, changeType: ProcessorModule.ChangeType?, messages: MutableList<Message>) {
    }

    // Loads the showcase entry for the given parent (or the root one), then the content attached to it
    fun loadShowcase(parentId: Long?, callBack: ShowcaseLoadCallback) {
        // When there is no showcase peer the method returns without calling any callback method.
        val showcasePeer: Peer = this.showcasePeer ?: return
        // The first load filters by parentId, or 0L when no parent is given, together with the
        // "admin_showcase" value.
        val showcaseLoadHistory: LoadFilterModel = LoadFilterModel(null, false, listOf((parentId ?: 0L)),
                listOf("admin_showcase"), null, false, null)
        ActorSDKMessenger.messenger().loadHistory(showcasePeer, showcaseLoadHistory, null, true, true, object : MessagesModule.LoadCallBack {
            override fun onProgress(peer: Peer, loadHistory: MessageLoadHistory) {
                // During the first phase no counts are known yet, so null is passed for both. The
                // lambda lets the caller cancel this load.
                callBack.onProgress(null, null) {
                    context().messagesModule.cancelLoadHistory(peer, loadHistory)
                }
            }

            override fun onComplete(peer: Peer, loadHistory: MessageLoadHistory, hotLoadedMessages: List<Message>?, loadFull: Boolean) {
                // Database reads run in a background coroutine rather than on the callback's
                // thread.
                GlobalScope.launch {
                    var row: ShowcaseModel? = null
                    // The lookup by parent is tried first, and the root entry is the fallback. So
                    // an unknown parentId still shows the root showcase.
                    if (parentId != null) {
                        row = db().showcaseDao().getByParent(peer.peerId.toLong(), parentId)
                    }
                    if (row == null) {
                        row = db().showcaseDao().getRoot(peer.peerId.toLong())
                    }
                    // When no entry is stored at all, the callback still completes, but only after
                    // required peers are loaded. A failed peer load also ends in onComplete.
                    if (row == null) {
                        GlobalScope.launch(Dispatchers.Main) {
                            loadRequiredPeers(peer).then()
                            {
                                callBack.onComplete()
                            }.failure {
                                callBack.onComplete()
                            }

                        }
                        return@launch
                    }
                    // The second load is keyed by the found entry's randomId. Compared with the
                    // first filter, "admin_showcase" moves to a different argument position and
                    // the flag before the last argument is true.
                    val showcaseLoadHistory: LoadFilterModel = LoadFilterModel(null, false,
                            listOf(row.randomId), null, listOf("admin_showcase"), true, null)
                    ActorSDKMessenger.messenger().loadHistory(peer, showcaseLoadHistory, null, true, true, object : MessagesModule.LoadCallBack {
                        override fun onProgress(peer: Peer, loadHistory: MessageLoadHistory) {
                            // From this phase on, the message count and loaded count from the
                            // history load are passed to the caller.
                            callBack.onProgress(loadHistory.messageCount, loadHistory.loadedCount) {
                                context().messagesModule.cancelLoadHistory(peer, loadHistory)
                            }
                        }

                        override fun onComplete(peer: Peer, loadHistory: MessageLoadHistory, hotLoadedMessages: List<Message>?, loadFull: Boolean) {
                            // Completion waits for the peer load, and a peer-load failure is still
                            // reported as completion, not as onFailed.
                            loadRequiredPeers(peer).then()
                            {
                                callBack.onComplete()
                            }.failure {
                                callBack.onComplete()
                            }
                        }

                        override fun onCanceled(peer: Peer, loadHistory: MessageLoadHistory) {
                            callBack.onCancelled()
                        }

                        override fun onFailed(peer: Peer, loadHistory: MessageLoadHistory) {
                            callBack.onFailed()
                        }
                    })
                }
            }

            override fun onCanceled(peer: Peer, loadHistory: MessageLoadHistory) {
                callBack.onCancelled()
            }

            override fun onFailed(peer: Peer, loadHistory: MessageLoadHistory) {
                callBack.onFailed()
            }
        })
    }

    /**
     * Worked out again on every access. It returns null unless the brand supports "showcase", and
     * otherwise returns the first dialog whose group type is SHOWCASE.
     */
    val showcasePeer: Peer? get() {
        if (Brand.isSupportFeature("showcase")) {
            return context().messagesModule.dialogsEngine.getItems().firstOrNull { e -> e.groupType == GroupType.SHOWCASE }?.peer
        }
        return null
    }

    val showcaseGroupVM: GroupVM? get() {
        // The elvis return gives null as soon as there is no showcase peer, before any group
        // lookup happens.
        return ActorSDKMessenger.groups().getOrNull(this.showcasePeer?.peerId?.toLong() ?: return null)
    }

    fun addShowcase(peer: Peer, model: Showcase, rid: Long) {
        addJson(peer, JsonProcessor.toJson(model), rid)
    }

    /**
     * Same as addShowcase, but parentId is passed to addJson so the entry is attached under a
     * parent.
     */
    fun addInternalShowcase(peer: Peer, model: Showcase, rid: Long, parentId: Long) {
        addJson(peer, JsonProcessor.toJson(model), rid, parentId)
    }

    /**
     * The row is sent with its showcase_id as parent. With needsInit, placeholder items are
     * created at once from a locally built RowModel.
     */
    fun addRow(peer: Peer, model: Row, rid: Long, needsInit: Boolean) {
        addJson(peer, JsonProcessor.toJson(model), rid, model.showcase_id)
        if (needsInit)
            initRow(peer, RowModel(peer.peerId.toLong(), rid, model, true, false))
    }

    /**
     * isPending is set on the caller's model before sending. The JSON is rebuilt from the model
     * and sent under the same randomId, so it updates the existing message.
     */
    fun updateShowcase(peer: Peer, model: ShowcaseModel): Promise<Void> {
        model.isPending = true
        return updateJson(peer, JsonProcessor.toJson(Showcase(model)), model.randomId)
    }

    fun updateRow(peer: Peer, model: RowModel): Promise<Void> {
        model.isPending = true
        return updateJson(peer, JsonProcessor.toJson(Row(model)), model.randomId)
    }

    fun addRowItem(peer: Peer, model: RowItem, rid: Long) {
        // The item is attached to its row through row_id.
        addJson(peer, JsonProcessor.toJson(model), rid, model.row_id)
    }

    fun updateRowItem(peer: Peer, model: RowItemModel): Promise<Void> {
        model.isPending = true
        return updateJson(peer, JsonProcessor.toJson(RowItem(model)), model.randomId)
    }

    /**
     * The returned promise settles when the updates module's peer request settles, through pipeTo.
     * The uid query runs in the background and the request is made on the main dispatcher.
     */
    fun loadRequiredPeers(peer: Peer): Promise<java.lang.Void> {
        return Promise<java.lang.Void> {
            GlobalScope.launch {
                // Rows without a uid are dropped by mapNotNull, so an empty array is possible.
                val uId = db().rowItemDao().getAllThatHaveUid(peer.peerId.toLong()).mapNotNull { rowItemModel -> rowItemModel.uid }.toLongArray()
                GlobalScope.launch(Dispatchers.Main) {
                    context().updatesModule.loadRequiredPeers(uId.toTypedArray()).pipeTo(it)
                }
            }
        }
    }


    // Adds one empty item for each slot of the row's banner grid
    fun initRow(peer: Peer, rowModel: RowModel) {
        // A null gridType, or one that is not a BannerGridType name, gives an empty list, so no
        // items are added.
        val ratios = rowModel.gridType?.let { gridType ->
            try {
                ShowcaseConstants.Companion.BannerGridType.valueOf(gridType).ratios
            } catch (e: Exception) {
                null
            }
        } ?: ArrayList()
        // For a grid with 3 ratios this adds three items with sort keys base, base+100 and
        // base+200. Each item gets a fresh rid and the row's randomId as parent.
        for (i in 0 until ratios.size) {
            addRowItem(peer, RowItem(rowModel.randomId, null, null,
                    null, null, null, null, null, null, null, null, ArrayList<String>(), null, JavaUtil.getSortKey(0L) + i * 100), RandomUtils.nextRid())
        }

    }

    fun getSSOToken(url: String): Promise<String> {
        return Promise<String> { resolver ->
            GlobalScope.launch {
                // The cache is looked up by the exact url string.
                val found = db().ssoDao().get(url)
                // An expired cached token is ignored, and the method falls through to a new
                // request.
                if (found != null && !found.isExpired) {
                    resolver.result(found.token)
                    return@launch
                }
                var known = ActorSDKMessenger.messenger().brandConfigModule.getBrandConfig()?.ssoUrl
                // A null or blank ssoUrl rejects the promise with SSO_SERVER_NOT_FOUND before any
                // hashing or request is done.
                if (known.isNullOrBlank()) {
                    resolver.error(Exception("SSO_SERVER_NOT_FOUND"))
                    return@launch
                }
                // authCode is the Base64 of the SHA-256 of the auth key's string form. authKey is
                // the Base64 of the SHA-256 of authCode followed by the user's uid. The first goes
                // in the body and the second in the Authorization header.
                val authCode = Base64Utils.toBase64(Crypto.SHA256(("${context().apiModule.authKeyStorage.authKey}").toByteArray()))
                val authKey = Base64Utils.toBase64(Crypto.SHA256((authCode + myUid()).toByteArray()))
                val headers = HashMap<String, String>()
                headers["Authorization"] = authKey
                val body = JsonObject().apply {
                    addProperty("userId", myUid())
                    addProperty("authCode", authCode)
                    addProperty("url", url)
                }
                HTTP.postMethod(known, body.toString(), object : HTTPCallback {
                    override fun onResponse(response: HTTPResponse) {
                        try {
                            // The body is decoded as UTF-8 and parsed as an SSOModel. A parse
                            // exception, or a response without a token, rejects the promise.
                            val res = Gson().fromJson(
                                    String(response.content, Charset.forName("UTF-8")),
                                    SSOModel::class.java)
                            if (res?.token == null) {
                                resolver.error(Exception("SSO_INVALID_RESPONSE"))
                                return
                            }
                            // The whole response model is cached before the token is handed back.
                            db().ssoDao().insertOrUpdate(res)
                            resolver.result(res.token)
                        } catch (e: Exception) {
                            resolver.error(e)
                        }
                    }

                    override fun onFailure(error: HTTPError?) {
                        // When the error object is null, the message ends with "null".
                        resolver.error(Exception("REQUEST_FAILED_WITH_ERROR_CODE:${error?.errorCode}"))
                    }
                }, headers)
            }
        }
    }

    /**
     * Only a null ssoUrl counts as disabled here.
     */
    val isSSOEnabled: Boolean get() {
        return ActorSDKMessenger.messenger().brandConfigModule.getBrandConfig()?.ssoUrl != null
    }

    private fun getRolesString(): String? {
        val showcasePeer = this.showcasePeer ?: return null
        // The "admin__user_roles" extension is read from the showcase peer and cast to
        // ApiStringValue. A value of any other type throws at the cast.
        return getExt(showcasePeer, "admin__user_roles")?.let { (it as ApiStringValue).text }
    }

    /**
     * Missing roles become an empty string. For empty input Gson returns null, the !! then throws,
     * and the catch returns an empty list. Malformed JSON ends the same way after the stack trace
     * is printed.
     */
    fun getRoles(): ArrayList<RoleModel> {
        val rolesString = getRolesString() ?: ""
        return try {
            val type = object : TypeToken<ArrayList<RoleModel>>() {}.type
            Gson().fromJson<ArrayList<RoleModel>>(rolesString, type)!!
        } catch (e: Exception) {
            e.printStackTrace()
            ArrayList()
        }
    }

}
