/*
 * Supports groups whose type is FORM. Conversation callbacks copy form submissions and category
 * JSON into a local FormStorage database, and submit, category and entry calls send content back
 * through the messages module. The schema, pages and settings are kept as group extension strings,
 * and drafts live only in the local database. Cascade option lists are fetched over HTTP and
 * cached per URL with a version tag taken from a response header; a HEAD request decides whether
 * to fetch them again. Validation posts the code/value pairs of tempBaseFormElementList behind a
 * blocking dialog, writes returned options and values into the FormBuilder, and resolves or fails
 * its promise with the collected field errors.
 */
package im.actor.core.modules.form

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import im.actor.core.api.ApiStringValue
import im.actor.core.entity.GroupType
import im.actor.core.entity.Message
import im.actor.core.entity.MessageState
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.entity.content.AbsContent
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.JsonContent
import im.actor.core.entity.content.ServiceGroupAct
import im.actor.core.entity.content.system.EntityContent
import im.actor.core.entity.content.system.FormContent
import im.actor.core.modules.ModuleContext
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.storage.EntityStorage
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.controller.settings.FormSettings
import im.actor.core.modules.form.entity.CascadeData
import im.actor.core.modules.form.entity.Category
import im.actor.core.modules.form.entity.validation.CodeValue
import im.actor.core.modules.form.entity.validation.Error
import im.actor.core.modules.form.entity.validation.FieldResponse
import im.actor.core.modules.form.entity.validation.RowValue
import im.actor.core.modules.form.entity.validation.ValidationRequest
import im.actor.core.modules.form.entity.validation.ValidationResponse
import im.actor.core.modules.form.storage.CascadeModel
import im.actor.core.modules.form.storage.CascadeUrl
import im.actor.core.modules.form.storage.CategoryModel
import im.actor.core.modules.form.storage.DraftModel
import im.actor.core.modules.form.storage.EntryModel
import im.actor.core.modules.form.storage.FormStorage
import im.actor.core.modules.form.util.FormIntents
import im.actor.core.modules.form.util.Formatter
import im.actor.core.modules.form.util.JsonProcessor
import im.actor.core.modules.form.view.FormErrorDialog
import im.actor.core.modules.form.view.entity.BaseFormElementEditListStorage
import im.actor.core.modules.form.view.entity.ElementEditListStorage
import im.actor.core.modules.form.view.entity.PageEditListStorage
import im.actor.core.modules.groups.entity.Shortcut
import im.actor.core.util.JavaUtil
import im.actor.runtime.HTTP
import im.actor.runtime.Log
import im.actor.runtime.Runtime
import im.actor.runtime.actors.messages.Void
import im.actor.runtime.http.HTTPCallback
import im.actor.runtime.http.HTTPError
import im.actor.runtime.http.HTTPResponse
import im.actor.runtime.intl.DateFormatting
import im.actor.runtime.json.JSONArray
import im.actor.runtime.promise.Promise
import im.actor.runtime.promise.PromiseResolver
import im.actor.runtime.storage.ListEngine
import im.actor.sdk.R
import im.actor.sdk.databinding.DialogFormValidationProgressIndeterminateBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible
import java.nio.charset.Charset
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch

/**
 * Registered as a processor module over EntityStorage; every override below acts only on peers
 * that shouldHandleConductor accepts.
 */
class FormModule(context: ModuleContext) : ProcessorModule<EntityStorage>(context, EntityStorage::class.java ) {

    /**
     * True only for group peers whose group type is FORM; the short-circuit means groups() is
     * queried only after the null and peer-type checks pass.
     */
    override fun shouldHandleConductor(peer: Peer?): Boolean {
        return peer != null && peer.peerType == PeerType.GROUP && groups().getValue(peer.peerId).groupType === GroupType.FORM

    }

    /**
     * Mutable shared edit buffers; because each is a var, any caller can replace the instance, and
     * later readers see whichever one was assigned last.
     */
    var tempItemList = ElementEditListStorage()


    /**
     * Built with this module; validation reads this list both to build the request payload and to
     * map returned error codes back to elements.
     */
    var tempBaseFormElementList = BaseFormElementEditListStorage(this)
    var tempTableItemList = ElementEditListStorage()


    var tempPageList = PageEditListStorage()


    /**
     * Returns seven shortcuts with positions 0 to 6, all attached under "GROUP_INFO"; each opens a
     * form screen built from the given activity.
     */
    override fun getGroupShortcuts(activity: Activity, peer: Peer): Array<Shortcut> {
        return arrayOf(
            Shortcut(
                "FORM_SETTINGS",
                0,
                R.string.form_settings,
                FormIntents.openSettings(activity),
                "GROUP_INFO",
                true
            ),
            Shortcut(
                "FORM_ENTRIES",
                1,
                R.string.form_submissions,
                FormIntents.openEntries(activity),
                "GROUP_INFO",
                true,
                true,
                { pair ->
                    val m = pair.second
                    // The entries predicate gets a pair whose second element is a message, and
                    // holds only for a form submission sent by someone else that this user has not
                    // seen yet.
                    m != null && m.content is FormContent &&
                            m.senderId != myUid() && !m.isSeenByMe
                }
            ),
            Shortcut(
                "FORM_EDITOR",
                2,
                R.string.form_editor,
                FormIntents.openEditor(activity),
                "GROUP_INFO",
                true
            ),
            Shortcut(
                "FORM_CATEGORIES",
                3,
                R.string.form_category,
                FormIntents.openCategories(activity),
                "GROUP_INFO",
                true
            ),
            Shortcut(
                "FORM_SETTINGS_EXPORT",
                4,
                R.string.settings_export,
                FormIntents.openSettingsExport(activity),
                "GROUP_INFO",
                false
            ),
            Shortcut(
                "FORM_SETTINGS_CLONE",
                5,
                R.string.form_settings_clone,
                { _ ->
                    activity.startActivity(FormIntents.openSettingsClone(activity, peer.peerId))
                    // The clone shortcut starts its screen itself with this group's id and returns
                    // true from the handler.
                    true
                },
                true,
                "GROUP_INFO",
                true
            ),
            Shortcut(
                "FORM_SETTINGS_SURVEY_RESULTS",
                6,
                R.string.form_report,
                FormIntents.openSettingsSurveyResults(activity),
                "GROUP_INFO",
                true
            )
        )
    }


    /**
     * Calls FormStorage.getDatabase() on every access; this class keeps no reference of its own.
     */
    private val db: FormStorage
        get() = FormStorage.getDatabase()

    /**
     * Left empty: entry and category rows are kept in step by updateMessages, act and the delete
     * callbacks instead.
     */
    override fun changes(peer: Peer?, changeType: ChangeType?, messages: MutableList<Message>) {
    }

    /**
     * Skipped while history is loading; for live batches each ServiceGroupAct clears the pending
     * flag of the entry its where value names in this group.
     */
    override fun act(peer: Peer, messages: MutableList<Message>, isLoading: Boolean) {
        if (!isLoading ) {
            for (message in messages){
                val c = message.content
                if (c is  ServiceGroupAct){
                    db.entryDao().updatePending(peer.peerId, c.where, false)
                }
            }
        }

    }

    /**
     * Turns one batch of messages into entry and category rows and writes each kind with a single
     * bulk upsert.
     */
    override fun updateMessages(peer: Peer, messages: MutableList<Message>, type: ChangeType) {
        val entries: MutableList<EntryModel> = ArrayList()
        val categories: MutableList<CategoryModel> = ArrayList()

        for (message in messages) {
            // A LOAD batch counts every message as already on the server; otherwise the message's
            // own flag decides, and rows store the inverse as pending. Example: a non-LOAD change
            // with isOnServer false gives pending = true.
            val isOnServer = type === ChangeType.LOAD || message.isOnServer
            if (message.content is FormContent) {
                val c = message.content as FormContent

                // The submission's fields are stored as their string form, or null when the
                // content has no fields.
                entries.add(
                    EntryModel(
                        peer.peerId,
                        message.rid,
                        message.senderId,
                        c.fields?.toString(),
                        message.date,
                        !isOnServer
                    )
                )
            }
            // Both content kinds expose rawJson, which JsonProcessor parses; only results that are
            // a Category become rows, and every other parsed object is ignored.
            if (message.content is JsonContent || message.content is EntityContent<*>) {
                val v = if (message.content is JsonContent) {
                    (message.content as JsonContent).rawJson
                } else {
                    (message.content as EntityContent<*>).rawJson
                }
                val obj = JsonProcessor.parse(v)
                if (obj is Category) {
                    categories.add(
                        CategoryModel.create(
                            peer.peerId,
                            message.rid,
                            message.senderId,
                            obj,
                            !isOnServer
                        )
                    )
                }
            }
        }
        // Empty lists are not written, so a batch without forms or categories makes no database
        // call.
        if (entries.isNotEmpty()) {
            db.entryDao().insertOrUpdate(entries)
        }
        if (categories.isNotEmpty()) {
            db.categoryDao().insertOrUpdate(categories)
        }
    }

    /**
     * A category row is removed only when the deleted message's JSON parses to a Category.
     */
    override fun deleteMessage(peer: Peer, rid: Long, rawJson: String) {
        val obj = JsonProcessor.parse(rawJson)
        if (obj is Category) {
            db.categoryDao().delete(peer.peerId, rid)
        }
    }

    /**
     * The base handling runs first; the entry row for this rid is removed only when the content is
     * a FormContent.
     */
    override fun deleteMessage(peer: Peer, rid: Long, entityContent: EntityContent<*>) {
        super.deleteMessage(peer, rid, entityContent)
        if (entityContent is FormContent) {
            db.entryDao().delete(peer.peerId, rid)
        }
    }

    /**
     * A null peer is ignored; otherwise every stored row for this group id is removed.
     */
    override fun delete(peer: Peer?) {
        if(peer != null)
        db.delete(peer.peerId)
    }

    /**
     * Sends the content as a JSON message under the caller's rid, so the entry row created later
     * by updateMessages shares that id.
     */
    fun submit(peer: Peer, rid: Long, content: AbsContent) {
        context().messagesModule.sendJson(peer, content, rid, null, null, null)
    }

    fun addCategory(peer: Peer, model: Category, rid: Long) {
        addJson(peer, JsonProcessor.toJson(model), rid)
    }

    /**
     * The pending flag is set on the passed model object only; the message update is keyed by the
     * model's randomId.
     */
    fun updateCategory(peer: Peer, model: CategoryModel): Promise<Void> {
        model.isPending = true
        return updateJson(
            peer,
            JsonProcessor.toJson(Category.create(model)),
            model.randomId
        )
    }

    /**
     * Removal goes through regular message deletion with a one-element rid array.
     */
    fun deleteCategory(peer: Peer, rid: Long) {
        deleteMessages(peer, longArrayOf(rid))
    }

    /**
     * Writes the "meta-schema" extension only when the new string differs from the stored one; an
     * equal string returns an already-resolved promise and sends nothing.
     */
    fun setSchema(peer: Peer, schema: String): Promise<Void> {
        return if (!JavaUtil.equalsE(getSchema(peer), schema)) {
            addExt(peer, "meta-schema", ApiStringValue(schema))
        } else Promise.success(null)
    }

    fun getSchema(peer: Peer): String? {
        val value = getExt(peer, "meta-schema") as ApiStringValue?
        return value?.text
    }

    /**
     * A null, blank or literal "[]" schema all count as absent. Example: "[]" gives false, while
     * any non-blank other string gives true.
     */
    fun hasSchema(peer: Peer): Boolean {
        val v = getSchema(peer)
        return !v.isNullOrBlank() && v != "[]"
    }

    /**
     * Same change-only write as setSchema, under the "meta-pages" key.
     */
    fun setPages(peer: Peer, pages: String): Promise<Void> {
        return if (!JavaUtil.equalsE(getPages(peer), pages)) {
            addExt(peer, "meta-pages", ApiStringValue(pages))
        } else Promise.success(null)
    }

    fun getPages(peer: Peer): String? {
        val value = getExt(peer, "meta-pages") as ApiStringValue?
        return value?.text
    }

    /**
     * Uses the same absence rule as hasSchema: null, blank or "[]" return false.
     */
    fun hasPages(peer: Peer): Boolean {
        val v = getPages(peer)
        return !v.isNullOrBlank() && v != "[]"
    }

    /**
     * Settings are compared as their Gson JSON text, so the extension is rewritten only when that
     * serialized string changes.
     */
    fun setSettings(peer: Peer, settings: FormSettings): Promise<Void> {
        val json = Gson().toJson(settings)
        return if (!JavaUtil.equalsE(getSettingsString(peer), json)) {
            addExt(peer, "meta-settings", ApiStringValue(json))
        } else Promise.success(null)
    }

    private fun getSettingsString(peer: Peer): String? {
        val value = getExt(peer, "meta-settings") as ApiStringValue?
        return value?.text
    }

    /**
     * With no stored settings, Gson parses the empty string to null, so a default FormSettings is
     * returned instead.
     */
    fun getSettings(peer: Peer): FormSettings {
        val value = getSettingsString(peer)
        return Gson().fromJson(value ?: "", FormSettings::class.java) ?: FormSettings()
    }

    suspend fun getEntries(peer: Peer): List<EntryModel> {
        return db.entryDao().getList(peer.peerId)
    }

    /**
     * A zero bound means that side is open. Example: start = 1000, end = 0 uses getListAfter,
     * while both zero returns the whole list.
     */
    suspend fun getEntriesDateFilter(peer: Peer, start: Long, end: Long): List<EntryModel> {
        return if (start != 0L && end != 0L) {
            db.entryDao().getListBetween(peer.peerId, start, end)
        } else if (start != 0L && end == 0L) {
            db.entryDao().getListAfter(peer.peerId, start)
        } else if (start == 0L && end != 0L) {
            db.entryDao().getListBefore(peer.peerId, end)
        } else {
            getEntries(peer)
        }
    }

    suspend fun getEntry(peer: Peer, id: Long): EntryModel? {
        return db.entryDao().get(peer.peerId, id)
    }

    /**
     * Sends the edited JSON as an update to the message with this id; the local entry row changes
     * when that update comes back through updateMessages.
     */
    fun updateEntry(peer: Peer, json: String, id: Long): Promise<Void> {
        return context().messagesModule.updateJson(peer, json, id, null)
    }

    suspend fun getDraft(peer: Peer, id: Int): DraftModel? {
        return db.draftDao().get(peer.peerId, id)
    }

    /**
     * Runs on GlobalScope, so the caller cannot wait for the delete or see its failure.
     */
    fun deleteDraft(peer: Peer, id: Int) {
        GlobalScope.launch {
            db.draftDao().delete(peer.peerId, id)
        }
    }

    /**
     * Upserts the draft under the given id with the current time, also fire-and-forget on
     * GlobalScope.
     */
    fun updateDraft(peer: Peer, json: String, id: Int) {
        GlobalScope.launch {
            db.draftDao().insertOrUpdate(
                DraftModel(
                    id,
                    peer.peerId,
                    json,
                    DateFormatting.now()
                )
            )
        }
    }

    /**
     * Passes id 0 for a new draft and narrows the DAO's Long result to Int, which matches the Int
     * ids used by getDraft and updateDraft.
     */
    suspend fun insertDraft(peer: Peer, json: String): Int {
        return db.draftDao()
            .insertOrUpdate(
                DraftModel(
                    0,
                    peer.peerId,
                    json,
                    DateFormatting.now()
                )
            ).toInt()
    }


    /**
     * Downloads the option list with a GET, caches it under the unmodified url, and resolves true
     * once the version header is found.
     */
    fun fetchCascadeDataFromURL(
        peer: Peer,
        tag: String,
        url: String,
        headerVersionKey: String
    ): Promise<Boolean> {
        return Promise { resolver ->

            try {
                var requestUrl = url
                if (!requestUrl.startsWith("http://", true) && !requestUrl.startsWith("https://", true)) {
                    requestUrl = "http://$requestUrl"
                }
                HTTP.getMethodNonePartial(requestUrl, 0, 0, 0)
                    .then {
                        try {
                            // The same body is parsed twice, once into CascadeData for logging and
                            // once into CascadeModel rows for storage.
                            val cascadeData: ArrayList<CascadeData> = Gson().fromJson(
                                String(it.content),
                                object : TypeToken<ArrayList<CascadeData>>() {}.type
                            )
                            val cascadeDataModel: ArrayList<CascadeModel> = Gson().fromJson(
                                String(it.content),
                                object : TypeToken<ArrayList<CascadeModel>>() {}.type
                            )
                            Log.d("cascadeData", cascadeData.toString())
                            var versionTag: String? = null
                            // The version tag comes from the header named by headerVersionKey; a
                            // missing or empty value leaves it null.
                            if (it.headers != null && it.headers!!.isNotEmpty()) {

                                val vt = it.headers!![headerVersionKey]
                                if (!vt.isNullOrEmpty())
                                    versionTag = vt
                            }
                            // The database write runs on a separate IO coroutine, so the promise
                            // below can settle before the rows are stored.
                            CoroutineScope(Dispatchers.IO).launch {
                                val id = db.cascadeDao().getUrlId(url)?.id

                                // Reusing an existing row id makes the upsert replace that URL row
                                // instead of adding a second one.
                                CascadeUrl(url, versionTag).apply {
                                    id?.let {
                                        this.id = it
                                    }
                                    db.cascadeDao().insertOrUpdateUrl(
                                        this
                                    )
                                }

                                // The id is read again after the upsert so the models can be
                                // linked to the URL row, including one that was just created.
                                db.cascadeDao().getUrlId(url)?.id?.let {
                                    cascadeDataModel.map { c ->
                                        c.copy(urlId = it)
                                    }.let { l ->
                                        db.cascadeDao().insertOrUpdate(l)
                                    }
                                }


                            }
                            // Resolves true only when a version tag was found; otherwise it fails,
                            // although the rows have still been written.
                            versionTag?.let {
                                resolver.tryResult(true)
                            } ?: resolver.tryError(NullPointerException("versionTag is null"))

                        } catch (e: Exception) {
                            resolver.tryError(e)
                        }
                    }
                    .failure {
                        resolver.tryError(it)
                    }

            } catch (e: Exception) {
                resolver.tryError(e)
            }
        }
    }


    /**
     * Resolves false when the cache is current; otherwise it runs the full fetch and passes that
     * fetch's result on.
     */
    fun fetchCascadeDataFromURLIfRequired(
        peer: Peer,
        tag: String,
        url: String,
        headerVersionKey: String
    ): Promise<Boolean> {
        return Promise { resolver ->

            try {
                var requestUrl = url
                if (!requestUrl.startsWith("http://", true) && !requestUrl.startsWith("https://", true)) {
                    requestUrl = "http://$requestUrl"
                }
                // A HEAD request reads only the version header, without downloading the list.
                HTTP.headMethod(requestUrl)
                    .then {
                        try {

                            var versionTag: String? = null
                            Log.d("head http Response", it.headers?.toString())
                            it.headers?.let {
                                if (it.isNotEmpty()) {
                                    val vt = it[headerVersionKey]
                                    if (!vt.isNullOrEmpty())
                                        versionTag = vt

                                }

                            }
                            // Reads just the first emission of the cached list for this url, then
                            // compares the stored tag with the header tag.
                            GlobalScope.launch(Dispatchers.Main) {
                                db.cascadeDao().getList(
                                    url

                                ).take(1).collect {
                                    val urlVersionTag =
                                        db.cascadeDao().getUrlId(url)?.versionTag
                                    // Tags are compared with ==, so a missing header and a stored
                                    // null tag also count as a match. Example: cache present, both
                                    // tags null → false, no fetch.
                                    if (it != null && urlVersionTag == versionTag) {
                                        resolver.tryResult(false)
                                    } else {
                                        // A missing cache or a different tag pipes the full fetch
                                        // into this resolver.
                                        fetchCascadeDataFromURL(peer, tag, url, headerVersionKey).pipeTo(resolver)
                                    }


                                }
                            }


                        } catch (e: Exception) {
                            resolver.tryError(e)
                        }
                    }
                    .failure {
                        resolver.tryError(it)
                    }


            } catch (e: Exception) {
                resolver.tryError(e)
            }


        }

    }

    /**
     * Wraps the dialog flow in a promise that resolves when validation passes and fails with an
     * error code string otherwise.
     */
    fun sendValidationRequest(
        context: Context,
        url: String,
        headers: MutableMap<String, String>?,
        formBuilder: FormBuilder,
        showErrorForPageTag: String?,
        isAdmin: Boolean,
        @StringRes cancelButtonTextId: Int = R.string.form_validation_loading_exit_form
    ):
            Promise<Void> {
        return Promise { resolver ->
            showValidationDialog(
                context,
                url,
                headers,
                cancelButtonTextId,
                formBuilder,
                showErrorForPageTag,
                isAdmin,
                resolver
            )

        }

    }

    /**
     * Builds a non-cancelable dialog and wires its buttons, starts the POST, and shows the dialog
     * only after the request is under way.
     */
    private fun showValidationDialog(
        context: Context,
        url: String, headers: MutableMap<String, String>?,
        @StringRes cancelButtonTextId: Int,
        formBuilder: FormBuilder,
        showErrorForPageTag: String?,
        isAdmin: Boolean,
        resolver: PromiseResolver<Void>
    ) {

        // Filled once the dialog is shown; read lazily by the listeners below
        val progressDialog = Ref.ObjectRef<AlertDialog?>()
        val builder = MaterialAlertDialogBuilder(context)
        builder.setCancelable(false)

        val validationProgressIndeterminateBinding =
            DialogFormValidationProgressIndeterminateBinding.inflate(
                LayoutInflater.from(context),
                null,
                false
            )
        validationProgressIndeterminateBinding.run {
            dialogFormValidationExitBTN.text = context.getString(cancelButtonTextId)
            // Try again dismisses this dialog and starts a new round piped into the same resolver,
            // so the first caller gets the retry's outcome.
            dialogFormValidationTryAgainBTN.setOnClickListener {
                progressDialog.element?.dismiss()
                sendValidationRequest(
                    context,
                    url,
                    headers,
                    formBuilder,
                    showErrorForPageTag,
                    isAdmin,
                    cancelButtonTextId
                ).pipeTo(resolver)
            }
        }
        builder.setView(validationProgressIndeterminateBinding.root)


        // The payload comes from tempBaseFormElementList rather than from formBuilder, so that
        // list must be filled before this call.
        val list = convertToCodeValues(tempBaseFormElementList.items)

        // The request carries the current user's id and the collected code/value list.
        val request = ValidationRequest(ActorSDKMessenger.myUid(), 1030, list)


        HTTP.postMethod(url, Gson().toJson(request), object : HTTPCallback {
            override fun onResponse(response: HTTPResponse) {

                // The callback may arrive on another thread; the UI and builder changes are posted
                // to the main thread.
                Runtime.postToMainThread {
                    try {

                        val errors = arrayListOf<Error>()
                        val res = Gson().fromJson(
                            String(response.content, Charset.forName("UTF-8")),
                            ValidationResponse::class.java
                        )
                        // Returned options replace a field's options, and a current value or title
                        // that is not among them is cleared. Example: value "B", options ["A","C"]
                        // → "".
                        res?.data?.forEach {
                            it.options?.let { options ->

                                formBuilder.updateFieldOptions(it.code, options)

                                val valueOrTitle = formBuilder.getValueOrTitle(it.code)
                                if (!valueOrTitle.isNullOrBlank() && !options.contains(valueOrTitle))
                                    formBuilder.updateValueOrTitle(it.code, "")
                            }

                            // An explicit returned value is applied after the options step, so it
                            // wins over that clearing.
                            it.value?.let { v -> formBuilder.updateValueOrTitle(it.code, v) }

                            // Blank messages are dropped, so a flagged field can still produce an
                            // error with an empty message list.
                            if (it.has_error) {
                                val messages = arrayListOf<String>()

                                it.error_messages?.forEach { message ->
                                    if (message.isNotBlank())
                                        messages.add(message)

                                }

                                val baseElement =
                                    tempBaseFormElementList.getItemAtCode(it.code)
                                // Errors for codes with no matching element are dropped. Hidden
                                // fields never get errors, and admin-only fields get them only
                                // when isAdmin is true.
                                baseElement?.let { e ->
                                    // Errors of fields on other pages are skipped when a page tag is given
                                    if (!(showErrorForPageTag.isNullOrBlank() || e.pageTag.isNullOrBlank()) && e.pageTag != showErrorForPageTag ) {
                                    } else {

                                        if (!e.isGone) {
                                            if (!e.forAdmin() || (e.forAdmin() && isAdmin))
                                                errors.add(Error(it.code, messages))
                                        }

                                    }
                                }


                            }
                        }

                        // The progress dialog is closed before the promise settles, on both the
                        // valid and the invalid path.
                        progressDialog.element?.dismiss()

                        // No kept errors means success; otherwise errors are shown in a dialog,
                        // marked on the builder, and the promise fails with "HAS_NOT_VALID".
                        if (errors.isEmpty())
                            resolver.result(null)
                        else {
                            FormErrorDialog.show(
                                context,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                errors,
                                null,
                                null,
                                null
                            )

                            formBuilder.setErrorMsg(
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                errors
                            )
                            resolver.error(Exception("HAS_NOT_VALID"))
                        }
                    } catch (e: Exception) {
                        // An unreadable response turns the same dialog into its error state with
                        // code "PARSE_FAILED" instead of rejecting at once.
                        showValidationError(
                            validationProgressIndeterminateBinding,
                            context,
                            resolver,
                            progressDialog,
                            "PARSE_FAILED"
                        )
                    }


                }
            }

            // A network failure leaves the promise open until the user taps Exit, which rejects
            // with "REQUEST_FAILED", or Try again.
            override fun onFailure(error: HTTPError?) {
                showValidationError(
                    validationProgressIndeterminateBinding,
                    context,
                    resolver,
                    progressDialog,
                    "REQUEST_FAILED"
                )

            }
        }, headers)

        // The Ref is filled only here, so the button listeners and the response handler read the
        // shown dialog through it.
        progressDialog.element = builder.showSafe()
    }

    /**
     * Switches the same dialog view into its error state: the spinner is hidden, the title becomes
     * the error text, and the Exit and Try again buttons are shown.
     */
    private fun showValidationError(
        validationProgressIndeterminateBinding: DialogFormValidationProgressIndeterminateBinding,
        context: Context,
        resolver: PromiseResolver<Void>,
        progressDialog: Ref.ObjectRef<AlertDialog?>,
        error: String
    ) {
        Runtime.postToMainThread {
            validationProgressIndeterminateBinding.run {
                dialogFormValidationProgressPB.gone()
                dialogFormValidationTitleTV.text = context.getString(R.string.error)
                dialogFormValidationExitBTN.visible()
                // Exit rejects with the given code string first and then dismisses the dialog.
                dialogFormValidationExitBTN.setOnClickListener {
                    resolver.error(Exception(error))
                    progressDialog.element?.dismiss()
                }

                dialogFormValidationTryAgainBTN.visible()
            }

        }
    }

    /**
     * Keeps fields with a non-blank code and value that are not gone and whose type is not
     * excluded, and recurses into row items.
     */
    private fun convertToCodeValues(elements: List<BaseFormElement<*>>): MutableList<CodeValue> {
        val list = arrayListOf<CodeValue>()
        elements.forEach {


            if (it.code.isNotBlank() && it.value.isNotBlank() && !it.isGone) {
                if (!NOT_SUPPORTED_FIELDS_FOR_SERVICE_CALLING.contains(it.type)) {
                    // Edit-list values are sent as JSON rows of nested code values
                    val value =
                        if (it.type == 20) {
                            try {

                                val rowValues = arrayListOf<RowValue>()
                                // Each array item is merged with the field's schema and turned
                                // into elements; rows with no codes are skipped but keep their
                                // index. Example: three items where the second yields none give
                                // rows 0 and 2.
                                val array = JSONArray(it.value)
                                for (i in 0 until array.length()) {
                                    val item = array.getString(i)
                                    val itemElement =
                                        FormBuilder.extractElementFromJson(
                                            Formatter.mergeJson(
                                                it.schema,
                                                item
                                            )
                                        )
                                    val codes=    convertToCodeValues(itemElement)
                                    if(codes.isNotEmpty())
                                        rowValues.add(
                                            RowValue(
                                                i,
                                                codes)
                                        )
                                }
                                // With no usable rows, or when the value is not a valid JSON
                                // array, the result is "", so the field is left out.
                                if (rowValues.isNotEmpty()) Gson().toJson(rowValues)else ""
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                                ""
                            }
                        } else it.value
                    // A value that is blank after conversion is never added to the payload.
                    if (value.isNotBlank())
                                list.add(
                                    CodeValue(
                                        it.code,
                                        value
                                    )
                                )

                }
            }
        }
        return list
    }

    private fun getResponse(): String {
        val listR = arrayListOf<RowValue>()
        listR.add(RowValue(0, listOf(CodeValue("1", "value"), CodeValue("3", "6"))))
        listR.add(
            RowValue(
                null, listOf(
                    CodeValue("2", "value2"),
                    CodeValue("3", "6666"),
                )
            )
        )
        listR.add(
            RowValue(
                null, emptyList()
            )
        )

        val v = Gson().toJson(listR)
        val rList = arrayListOf<FieldResponse>()
        rList.add(FieldResponse("1", null, "value", false, null))
        rList.add(FieldResponse("3", null, "value", true, null))
        rList.add(FieldResponse("6", null, v, false, null))
        return Gson().toJson(ValidationResponse(rList))
    }


    /**
     * Adds a locally built PENDING document message straight into the conversation list without
     * sending it.
     */
    fun addFakeDocMessage(peer: Peer, doc: DocumentContent, rid: Long) {

        // The second constructor argument is the synced time plus one year in milliseconds:
        // 1000·60·60·24·365 = 31,536,000,000.
        val time = Runtime.getCurrentSyncedTime()
        (ActorSDKMessenger.messenger().moduleContext.messagesModule.getConversationEngine(peer)
                as ListEngine<Message>)
            .addOrUpdateItem(
                Message(
                    rid,
                    time + 1000L * 60 * 60 * 24 * 365, time,
                    ActorSDKMessenger.myUid(),
                    MessageState.PENDING, null, time, doc,
                    null, null, 0, null, null, null, null, null, false, false
                )
            )
    }


    companion object {
        /**
         * Element type codes left out of the validation payload; the check also applies to fields
         * inside rows.
         */
        val NOT_SUPPORTED_FIELDS_FOR_SERVICE_CALLING = arrayOf(13, 14, 17, 0, 15)
    }
}
