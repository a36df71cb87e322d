/*
 * Runs exam groups. It picks the groups it handles, provides their info-screen shortcuts, keeps
 * ExamStorage in step with submission messages, and reads and writes the exam through the group's
 * schema ext. Every schema change reads the whole schema, changes one field and writes it back.
 * Question editing loads a working list with initTempQuestions or initTempChoices, changes it, and
 * updateQuestions writes tempQuestions back. Submissions start with addSubmission and change with
 * updateSubmission, which stores the model once the server accepts it.
 */
package im.actor.core.modules.exam

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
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
import im.actor.core.modules.exam.entity.Choice
import im.actor.core.modules.exam.entity.Page
import im.actor.core.modules.exam.entity.Question
import im.actor.core.modules.exam.entity.Schema
import im.actor.core.modules.exam.entity.Submission
import im.actor.core.modules.exam.storage.ExamStorage
import im.actor.core.modules.exam.storage.SubmissionModel
import im.actor.core.modules.exam.util.ExamIntents
import im.actor.core.modules.form.view.entity.FormElement
import im.actor.core.modules.groups.entity.Shortcut
import im.actor.core.util.RandomUtils
import im.actor.runtime.actors.messages.Void
import im.actor.runtime.promise.Promise
import im.actor.sdk.R
import java.math.BigDecimal
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Exam groups. The exam (questions, pages, settings) is the group's "meta-schema" ext value;
 * each submission is a JSON message of its sender, updated as it is answered and corrected, and
 * mirrored into ExamStorage.
 */
class ExamModule(context: ModuleContext) : ProcessorModule<EntityStorage>(context, EntityStorage::class.java) {

    /**
     * Fetched from the ExamStorage database on each use.
     */
    private val dao get() = ExamStorage.getDatabase().submissionDao()

    /**
     * The questions and the choices of the question being edited, until the editor saves them.
     */
    lateinit var tempQuestions: ArrayList<Question>
    /**
     * Reading either list before its init call throws UninitializedPropertyAccessException, so
     * screens can check the two flags first.
     */
    lateinit var tempChoices: ArrayList<Choice>
    val isTempQuestionsInitialized get() = ::tempQuestions.isInitialized
    val isTempChoicesInitialized get() = ::tempChoices.isInitialized

    /**
     * Handles only groups whose type is EXAM. A null peer or a non-group peer is declined.
     */
    override fun shouldHandleConductor(peer: Peer?): Boolean =
        peer != null && peer.peerType == PeerType.GROUP && groups().getValue(peer.peerId)?.groupType == GroupType.EXAM

    override fun getGroupShortcuts(activity: Activity, peer: Peer): Array<Shortcut> = arrayOf(
        Shortcut("EXAM_QUESTIONS", 0, R.string.exam_settings_questions, ExamIntents.openQuestions(activity), "GROUP_INFO", true),
        Shortcut("EXAM_SUBMISSIONS", 1, R.string.exam_results, ExamIntents.openSubmissions(activity, false), "GROUP_INFO", true, true) { pair ->
            val m = pair.second
            // A message counts for the badge when another member sent it, the current user has not
            // seen it, and it parses as a submission.
            m != null && m.senderId != myUid() && !m.isSeenByMe && parse(m) is Submission
        },
        Shortcut("EXAM_MY_SUBMISSIONS", 2, R.string.exam_my_results, ExamIntents.openSubmissions(activity, true), "GROUP_INFO", false),
        Shortcut("EXAM_START_PAGE", 3, R.string.exam_settings_start_page, ExamIntents.openPageSetting(activity, false), "GROUP_INFO", true),
        Shortcut("EXAM_FINISH_PAGE", 4, R.string.exam_settings_finish_page, ExamIntents.openPageSetting(activity, true), "GROUP_INFO", true),
        Shortcut("EXAM_SETTINGS", 5, R.string.exam_settings, ExamIntents.openSettings(activity), "GROUP_INFO", true),
        Shortcut("EXAM_EXPORT", 6, R.string.settings_export, ExamIntents.openExport(activity), "GROUP_INFO", true)
    )

    override fun act(peer: Peer, messages: MutableList<Message>, isLoading: Boolean) {
    }

    override fun changes(peer: Peer?, changeType: ChangeType?, messages: MutableList<Message>) {
    }

    override fun updateMessages(peer: Peer, messages: MutableList<Message>, type: ChangeType) {
        // Only submission messages become rows; all others are skipped.
        val models = messages.mapNotNull { message ->
            (parse(message) as? Submission)?.let {
                SubmissionModel.create(peer.peerId, message.rid, message.senderId, it,
                    type != ChangeType.LOAD && !message.isOnServer)
            }
        }
        // Skips the database write when the batch held no submissions.
        if (models.isNotEmpty()) {
            dao.insertOrUpdate(models)
        }
    }

    override fun deleteMessage(peer: Peer, rid: Long, rawJson: String) {
        // Works from the raw JSON, and only a submission's row is deleted.
        if (parse(rawJson) is Submission) {
            dao.delete(peer.peerId, rid)
        }
    }

    override fun delete(peer: Peer) {
        // Removes every stored submission of the group.
        dao.deleteByPeer(peer.peerId)
    }

    // The exam

    fun getSchema(peer: Peer): Schema {
        // A missing ext, or one that is not a string value, gives null here.
        val json = (getExt(peer, META_SCHEMA) as? ApiStringValue)?.text
        // Without a stored schema this returns an empty one: no pages, no settings, and an empty
        // question list.
        return json?.let { Gson().fromJson(it, Schema::class.java) } ?: Schema(null, null, null, ArrayList())
    }

    /**
     * Writes the whole schema as one JSON string, replacing the previous value.
     */
    fun setSchema(peer: Peer, schema: Schema): Promise<Void> = addExt(peer, META_SCHEMA, ApiStringValue(Gson().toJson(schema)))

    /**
     * The questions in their sort order; q_type 1 is a multiple-choice question, 0 a descriptive one.
     */
    fun getQuestions(peer: Peer): ArrayList<Question> = ArrayList(getSchema(peer).questions.sortedBy { it.sort_key })

    /**
     * Returns null when no question has the id.
     */
    fun getQuestion(peer: Peer, id: String): Question? = getSchema(peer).questions.find { it.id == id }

    /**
     * Needs initTempQuestions first. The working list replaces every question in the schema.
     */
    fun updateQuestions(peer: Peer): Promise<Void> = setSchema(peer, getSchema(peer).apply { questions = tempQuestions })

    fun updateStartPage(peer: Peer, page: Page?): Promise<Void> = setSchema(peer, getSchema(peer).apply { start_page = page })

    fun updateFinishPage(peer: Peer, page: Page?): Promise<Void> = setSchema(peer, getSchema(peer).apply { finish_page = page })

    /**
     * The == true check treats an unset flag as false; getDenyFinishResult does the same.
     */
    fun isRandomQuestionOrder(peer: Peer) = getSchema(peer).random_question_order == true

    /**
     * True for an exam with no questions, since all holds on an empty list.
     */
    fun isAllQuestionsMultipleChoices(peer: Peer) = getSchema(peer).questions.all { it.q_type == 1 }

    /**
     * -1 when no pass score is set.
     */
    fun getMinPassScore(peer: Peer): BigDecimal = getSchema(peer).min_pass_score?.toBigDecimal() ?: BigDecimal(-1)

    /**
     * 0 stands for no start time.
     */
    fun getStartTime(peer: Peer): Long = getSchema(peer).start_time ?: 0L

    fun getDenyFinishResult(peer: Peer) = getSchema(peer).deny_finish_result == true

    fun getIsInfoPageFirst(peer: Peer) = getSchema(peer).is_info_first

    /**
     * Falls back to "[]" so getInfoPageSchema gives an empty list when no info page is set.
     */
    fun getInfoPageJsonSchema(peer: Peer): String = getSchema(peer).info_schema?.toString() ?: "[]"

    fun getInfoPageSchema(peer: Peer): List<FormElement> =
        Gson().fromJson(getInfoPageJsonSchema(peer), Array<FormElement>::class.java).toList()

    /**
     * The time the submission has left: null without a limit, negative before the exam's start,
     * 0 once its duration or the exam's end has passed.
     */
    fun getRemainingTimeForSubmission(peer: Peer, submission: SubmissionModel): Long? {
        val schema = getSchema(peer)
        return remainingTime(schema.start_time, schema.duration_limit, schema.end_time, submission.startTime)
    }

    /**
     * A user may start another submission while under the submission limit (0: none) and before
     * the exam's end.
     */
    suspend fun canStartNewSubmission(peer: Peer): Boolean {
        val schema = getSchema(peer)
        // A limit of 0 or less means no limit. Example: a limit of 3 with 3 stored submissions by
        // the current user gives false. With no end time and no limit, the result is always true.
        val limit = schema.submission_limit ?: 0
        return (schema.end_time == null || Date().time < schema.end_time!!) &&
            (limit <= 0 || dao.getUserSubmissionCount(peer.peerId, myUid()) < limit)
    }

    // Submissions

    fun addSubmission(peer: Peer, submission: Submission, rid: Long) {
        // rid is the message's random id. Later updates reach the same message through the model's
        // randomId.
        addJson(peer, toJson(submission), rid)
    }

    /**
     * Throws NullPointerException when the submission is not stored.
     */
    suspend fun getSubmission(peer: Peer, rid: Long): SubmissionModel = dao.getSubmission(peer.peerId, rid)!!

    /**
     * Sends the submission's new state; finish also ends it (status 1, its end time now).
     */
    fun updateSubmission(peer: Peer, model: SubmissionModel, finish: Boolean): Promise<SubmissionModel> {
        if (finish) {
            // Changes the caller's model in place, before the send.
            model.status = 1
            model.endTime = Date().time
        }
        // Stored here as soon as the server has it, for the screens that read it next.
        return updateJson(peer, toJson(Submission.create(model)), model.randomId).map {
            // runBlocking waits on the IO dispatcher so the row is written before the promise
            // yields the model.
            runBlocking(Dispatchers.IO) { dao.insertOrUpdate(listOf(model)) }
            model
        }
    }

    fun getDocumentContent(peer: Peer, rid: Long): DocumentContent? =
        context().messagesModule.getConversationEngine(peer).getValue(rid)?.content as? DocumentContent

    /**
     * Masking with Long.MAX_VALUE clears the sign bit, so the number after the prefix never has a
     * minus sign.
     */
    fun generateId(prefix: String): String = prefix + (RandomUtils.nextRid() and Long.MAX_VALUE)

    // The editor's lists

    fun initTempQuestions(peer: Peer) {
        // A fresh list sorted by sort_key. Changes stay out of the schema until updateQuestions.
        tempQuestions = getQuestions(peer)
    }

    fun addTempQuestion(question: Question) {
        tempQuestions.add(question)
    }

    fun updateTempQuestion(question: Question) {
        // Replaces the question with the same id. An id not in the list changes nothing, and
        // updateTempChoice works the same way.
        tempQuestions.replaceAll { if (it.id == question.id) question else it }
    }

    fun deleteTempQuestion(id: String) {
        tempQuestions.removeAll { it.id == id }
    }

    fun getTempQuestion(id: String): Question? = tempQuestions.find { it.id == id }

    fun initTempChoices(question: Question?) {
        // Each choice is copied, so editing tempChoices leaves the question's own choices as they
        // were. A null question gives an empty list.
        tempChoices = ArrayList(question?.choices?.map { it.copy() } ?: emptyList())
    }

    fun getTempChoice(id: String): Choice? = tempChoices.find { it.id == id }

    fun addTempChoice(choice: Choice) {
        tempChoices.add(choice)
    }

    fun updateTempChoice(choice: Choice) {
        tempChoices.replaceAll { if (it.id == choice.id) choice else it }
    }

    fun deleteTempChoice(id: String) {
        tempChoices.removeAll { it.id == id }
    }

    /**
     * JSON and entity messages both carry raw JSON. Any other content never counts as a
     * submission.
     */
    private fun parse(message: Message): Any? = when (val content = message.content) {
        is JsonContent -> parse(content.rawJson)
        is EntityContent<*> -> parse(content.rawJson)
        else -> null
    }

    companion object {
        const val META_SCHEMA = "meta-schema"

        /**
         * The time a submission started at submissionStart has left: null without a limit,
         * negative before the exam's start, 0 once its duration (minutes) or the exam's end has
         * passed.
         */
        fun remainingTime(startTime: Long?, durationLimit: Int?, endTime: Long?, submissionStart: Long): Long? {
            val now = Date().time
            if (startTime != null && now < startTime) {
                // The negative value is how long until the exam opens. Being 10 s early gives
                // -10000.
                return now - startTime
            }
            // Example: a 30-minute limit, a submission started at T, an exam end at T+20 min, and
            // now T+5 min. The ends are T+30 min and T+20 min, and the earlier one leaves 900000
            // ms. A limit of 0 or less is ignored.
            val ends = listOfNotNull(durationLimit?.takeIf { it > 0 }?.let { submissionStart + it * 60_000L }, endTime)
            // With neither a duration nor an end time the result is null. A passed limit is
            // clamped to 0.
            return ends.minOrNull()?.let { maxOf(it - now, 0L) }
        }

        /**
         * The same envelope as the course records: dataType plus data.
         */
        fun toJson(submission: Submission): String = JsonObject().apply {
            addProperty("dataType", Submission.DATA_TYPE)
            add("data", Gson().toJsonTree(submission))
        }.toString()

        /**
         * The submission that the JSON holds, or null.
         */
        fun parse(json: String?): Any? = try {
            val obj = JsonParser.parseString(json).asJsonObject
            // Any other dataType gives null, and parse failures are caught below as null.
            if (obj.get("dataType").asString == Submission.DATA_TYPE) Gson().fromJson(obj.get("data"), Submission::class.java) else null
        } catch (e: Exception) {
            null
        }
    }
}
