/*
 * Serves group peers whose group type is SURVEY. Every schema getter re-reads the ext value and
 * parses it with a new Gson, and every setter writes the whole schema back. Editing screens work
 * on tempQuestions and tempChoices. These must first be filled by initTempQuestions and
 * initTempChoice, and they reach the schema only through updateQuestions. Incoming submission
 * messages are upserted by peer and rid. Local adds and updates write storage first and then send
 * the message, so both paths meet on the same row.
 */
package im.actor.core.modules.survey

import android.app.Activity
import com.google.gson.Gson
import im.actor.core.api.ApiStringValue
import im.actor.core.entity.GroupType
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.JsonContent
import im.actor.core.entity.content.system.EntityContent
import im.actor.core.modules.ModuleContext
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.storage.EntityStorage
import im.actor.core.modules.groups.entity.Shortcut
import im.actor.core.modules.survey.entity.Choice
import im.actor.core.modules.survey.entity.Page
import im.actor.core.modules.survey.entity.Question
import im.actor.core.modules.survey.entity.Schema
import im.actor.core.modules.survey.entity.Submission
import im.actor.core.modules.survey.storage.SubmissionModel
import im.actor.core.modules.survey.storage.SurveyStorage
import im.actor.core.modules.survey.util.JsonProcessor
import im.actor.core.modules.survey.util.SurveyConstants
import im.actor.core.modules.survey.util.SurveyIntents
import im.actor.core.util.RandomUtils
import im.actor.runtime.actors.messages.Void
import im.actor.runtime.promise.Promise
import im.actor.sdk.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Survey groups: the schema (questions, pages, limits) is the group's "meta-schema" ext value, each
 * submission a JSON message of its sender, mirrored into SurveyStorage.
 */
class SurveyModule(context: ModuleContext) : ProcessorModule<EntityStorage>(context, EntityStorage::class.java) {

    /**
     * The working copy of the questions while they are being edited. Reading it before
     * initTempQuestions throws UninitializedPropertyAccessException; isTempQuestionsInitialized
     * lets callers check first.
     */
    lateinit var tempQuestions: ArrayList<Question>
    /**
     * The JvmName keeps this getter's JVM name from clashing with the getTempChoices() function
     * below.
     */
    @get:JvmName("tempChoiceList")
    lateinit var tempChoices: ArrayList<Choice>
    val isTempQuestionsInitialized get() = ::tempQuestions.isInitialized
    val isTempChoicesInitialized get() = ::tempChoices.isInitialized

    /**
     * This is a getter, so the database is looked up on every use rather than captured when the
     * module is built.
     */
    private val db: SurveyStorage
        get() = SurveyStorage.database

    override fun shouldHandleConductor(peer: Peer?): Boolean {
        return peer != null && peer.peerType == PeerType.GROUP && groups().getValue(peer.peerId).groupType === GroupType.SURVEY
    }

    override fun getGroupShortcuts(activity: Activity, peer: Peer): Array<Shortcut> {
        // Nine shortcuts with orders 0 to 8, all under GROUP_INFO. The last argument is true for
        // every one except SURVEY_MY_SUBMISSIONS.
        return arrayOf(
            Shortcut("SURVEY_SETTINGS", 0, R.string.survey_settings, SurveyIntents.openSettings(activity), "GROUP_INFO", true),
            Shortcut("SURVEY_QUESTIONS", 1, R.string.survey_settings_questions, SurveyIntents.openQuestions(activity), "GROUP_INFO", true),
            Shortcut("SURVEY_START_PAGE", 2, R.string.survey_settings_start_page, SurveyIntents.openPageSetting(activity, false), "GROUP_INFO", true),
            Shortcut("SURVEY_FINISH_PAGE", 3, R.string.survey_settings_finish_page, SurveyIntents.openPageSetting(activity, true), "GROUP_INFO", true),
            Shortcut("SURVEY_INFO_PAGE", 4, R.string.survey_info_page, SurveyIntents.openInfoEditPage(activity), "GROUP_INFO", true),
            Shortcut("SURVEY_SUBMISSIONS", 5, R.string.survey_submissions, SurveyIntents.openSubmissions(activity, false), "GROUP_INFO", true),
            Shortcut("SURVEY_MY_SUBMISSIONS", 6, R.string.survey_result, SurveyIntents.openSubmissions(activity, true), "GROUP_INFO", false),
            Shortcut("SURVEY_RESULTS", 7, R.string.form_report, SurveyIntents.openResults(activity, false), "GROUP_INFO", true),
            Shortcut("SURVEY_EXPORT", 8, R.string.settings_export, SurveyIntents.openExport(activity), "GROUP_INFO", true)
        )
    }

    override fun act(peer: Peer, messages: MutableList<Message>, isLoading: Boolean) {
    }

    override fun changes(peer: Peer?, type: ChangeType?, messages: MutableList<Message>) {
    }

    /**
     * Only JsonContent or EntityContent messages whose JSON parses to a Submission are kept; any
     * other message is skipped with continue.
     */
    override fun updateMessages(peer: Peer, messages: MutableList<Message>, type: ChangeType) {
        val submissions = ArrayList<SubmissionModel>()
        for (message in messages) {
            val content = message.content
            val json = when (content) {
                is JsonContent -> content.rawJson
                is EntityContent<*> -> content.rawJson
                else -> continue
            }
            val submission = JsonProcessor.parse(json) as? Submission ?: continue
            // A submission is stored as pending only when the message is not yet on the server and
            // the change is not a LOAD. So a LOAD of a local-only message still stores it as not
            // pending.
            val isOnServer = type === ChangeType.LOAD || message.isOnServer
            submissions.add(SubmissionModel.create(peer.peerId, message.rid, message.senderId, submission, !isOnServer))
        }
        // All matches are written in one batch, and the DAO is not called at all when nothing
        // matched.
        if (submissions.isNotEmpty()) {
            db.submissionDao().insertOrUpdate(submissions)
        }
    }

    override fun deleteMessage(peer: Peer, rid: Long, rawJson: String) {
        // The raw JSON is parsed to decide, so deleting a message removes a stored row only when
        // that message was a submission.
        if (JsonProcessor.parse(rawJson) is Submission) {
            db.submissionDao().delete(peer.peerId, rid)
        }
    }

    override fun delete(peer: Peer?) {
        if (peer != null) {
            db.delete(peer.peerId)
        }
    }

    // Schema

    fun getSchema(peer: Peer): Schema {
        // When the ext is missing or has no text, this returns a default Schema with three nulls
        // and an empty question list, so callers never get null. Each call parses a fresh object,
        // so changing it has no effect until it is passed to setSchema.
        val value = getExt(peer, SurveyConstants.META_SCHEMA) as ApiStringValue?
        return value?.text?.let { Gson().fromJson(it, Schema::class.java) } ?: Schema(null, null, null, ArrayList())
    }

    fun setSchema(peer: Peer, schema: Schema): Promise<Void> {
        return addExt(peer, SurveyConstants.META_SCHEMA, ApiStringValue(Gson().toJson(schema)))
    }

    fun getQuestions(peer: Peer): ArrayList<Question> {
        // Questions are sorted by sort_key in ascending order; for example, keys 3, 1, 2 come out
        // as 1, 2, 3.
        return ArrayList(getSchema(peer).questions.sortedBy { it.sort_key })
    }

    /**
     * A schema with no duration limit reads as 0.
     */
    fun getDuration(peer: Peer): Int = getSchema(peer).duration_limit ?: 0

    fun getIsInfoPageFirst(peer: Peer): Boolean = getSchema(peer).is_info_first

    /**
     * Only an explicit true denies the result; null and false both return false.
     */
    fun getDenySubmissionResult(peer: Peer): Boolean = getSchema(peer).deny_submission_result == true

    fun getInfoPageJsonSchema(peer: Peer): String? = getSchema(peer).info_schema?.toString()

    fun getTotalQuestionsSize(peer: Peer): Int = getSchema(peer).questions.size

    fun getTotalRateQuestionsSize(peer: Peer): Int = countQuestions(peer, Question.TYPE_RATE)

    fun getTotalMultipleQuestionsSize(peer: Peer): Int = countQuestions(peer, Question.TYPE_MULTIPLE_CHOICE)

    fun getTotalYesNoQuestionsSize(peer: Peer): Int = countQuestions(peer, Question.TYPE_YES_NO)

    fun getTotalDescriptiveQuestionsSize(peer: Peer): Int = countQuestions(peer, Question.TYPE_DESCRIPTIVE)

    /**
     * Counts the questions whose q_type equals the given type.
     */
    private fun countQuestions(peer: Peer, type: Int): Int = getSchema(peer).questions.count { it.q_type == type }

    fun updateQuestions(peer: Peer): Promise<Void> {
        val schema = getSchema(peer)
        // The schema is re-read first so that its pages and limits are kept, and only its
        // questions are replaced by tempQuestions sorted by sort_key. initTempQuestions must have
        // run before this.
        schema.questions = ArrayList(tempQuestions.sortedBy { it.sort_key })
        return setSchema(peer, schema)
    }

    fun updateStartPage(peer: Peer, page: Page?): Promise<Void> {
        // apply sets the page on the freshly parsed schema, so passing null clears the stored
        // page.
        return setSchema(peer, getSchema(peer).apply { start_page = page })
    }

    fun updateFinishPage(peer: Peer, page: Page?): Promise<Void> {
        return setSchema(peer, getSchema(peer).apply { finish_page = page })
    }

    /**
     * The document message that a question, choice or page names by its f_id.
     */
    fun getDocumentContent(peer: Peer, rid: Long): DocumentContent? {
        // Looks the message up by rid in the conversation engine; returns null when it is absent
        // or its content is not a document.
        return context().messagesModule.getConversationEngine(peer).getValue(rid)?.content as? DocumentContent
    }

    /**
     * Masking with Long.MAX_VALUE clears the sign bit, so the number never carries a minus sign.
     * For example, a random -5 becomes 9223372036854775803, giving "q9223372036854775803".
     */
    fun generateId(prefix: String = "q"): String = prefix + (RandomUtils.nextRid() and Long.MAX_VALUE)

    // Questions and choices being edited

    fun initTempQuestions(peer: Peer) {
        // Each question is deep-copied, so tempQuestions holds its own objects while they are
        // edited.
        tempQuestions = ArrayList(getQuestions(peer).map { it.deepCopy() })
    }

    fun getTempQuestionByReference(id: String): Question? = tempQuestions.find { it.id == id }

    fun addTempQuestion(question: Question) {
        tempQuestions.add(question)
    }

    fun updateTempQuestion(question: Question) {
        // The question is replaced by id; a question whose id is not in the list is not added.
        val index = tempQuestions.indexOfFirst { it.id == question.id }
        if (index >= 0) {
            tempQuestions[index] = question
        }
    }

    fun deleteTempQuestion(id: String?) {
        // Removes every question with that id; a null id matches questions whose id is null.
        tempQuestions.removeAll { it.id == id }
    }

    fun initTempChoice(questionId: String?) {
        // Starts from the choices of the temp question with that id. A null id, an unknown id or a
        // question without choices gives an empty list. The list is new, but its Choice objects
        // are the question's own objects.
        tempChoices = ArrayList(questionId?.let { getTempQuestionByReference(it) }?.choices.orEmpty())
    }

    fun getTempChoices(): ArrayList<Choice> = tempChoices

    /**
     * Returns a copy, so edits to it change nothing in the list until updateTempChoice stores
     * them.
     */
    fun getTempChoice(id: String): Choice? = tempChoices.find { it.id == id }?.copy()

    fun addTempChoice(choice: Choice) {
        tempChoices.add(choice)
    }

    fun updateTempChoice(choice: Choice) {
        val index = tempChoices.indexOfFirst { it.id == choice.id }
        if (index >= 0) {
            tempChoices[index] = choice
        }
    }

    fun deleteTempChoice(id: String) {
        tempChoices.removeAll { it.id == id }
    }

    // Submissions

    suspend fun canStartNewSubmission(peer: Peer): Boolean {
        // A missing limit, or one of 0 or less, means no limit. With a limit of 2, a user who
        // already has 2 stored submissions cannot start another.
        val limit = getSchema(peer).submission_limit ?: 0
        return limit <= 0 || db.submissionDao().getUserSubmissionCount(peer.peerId, myUid()) < limit
    }

    /**
     * Stores the submission at once as pending, so that a screen that watches it finds it from the
     * start, then sends it as a JSON message of the group.
     */
    fun addSubmission(peer: Peer, submission: Submission, rid: Long) {
        // runBlocking on the IO dispatcher blocks the calling thread until the row is written, so
        // the row exists before the message is sent.
        runBlocking(Dispatchers.IO) {
            db.submissionDao().insertOrUpdate(listOf(SubmissionModel.create(peer.peerId, rid, myUid(), submission, true)))
        }
        // The same rid keys the stored row and the sent message. When the message comes back
        // through updateMessages, it updates that row instead of adding a second one.
        addJson(peer, JsonProcessor.toJson(submission), rid)
    }

    suspend fun getSubmission(peer: Peer, rid: Long): SubmissionModel = db.submissionDao().getSubmission(peer.peerId, rid)

    suspend fun getSubmissions(peer: Peer): List<SubmissionModel> = db.submissionDao().getSubmissions(peer.peerId)

    /**
     * Stores the submission at once (pending as given), so that the next read sees it, then sends it
     * as the new content of its message.
     */
    fun updateSubmission(peer: Peer, model: SubmissionModel, pending: Boolean): Promise<Void> {
        // The promise settles with the result of updateJson, which runs after the local write on
        // the IO dispatcher. copy leaves the caller's model unchanged.
        return Promise { resolver ->
            GlobalScope.launch(Dispatchers.IO) {
                db.submissionDao().insertOrUpdate(listOf(model.copy(isPending = pending)))
                updateJson(peer, JsonProcessor.toJson(Submission.create(model)), model.randomId)
                    .then { resolver.result(it) }
                    .failure { resolver.error(it) }
            }
        }
    }
}
