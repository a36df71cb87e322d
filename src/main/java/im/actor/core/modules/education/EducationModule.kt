/*
 * Mirrors an education group's JSON messages into EducationStorage and sends new or changed
 * records as messages. updateMessages parses each message, sorts the records by type into four
 * batches and writes each batch that is not empty. deleteMessage removes the row from the table
 * that matches the deleted record's type, and deleting an exam also takes its questions and
 * submissions. The add and update methods only serialize a record with JsonProcessor and hand it
 * to addJson or updateJson. Of these, only updateExamSubmission also writes to storage, and it
 * does so once the send's promise succeeds.
 */
package im.actor.core.modules.education

import android.app.Activity
import im.actor.core.entity.GroupType
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.entity.content.JsonContent
import im.actor.core.entity.content.system.EntityContent
import im.actor.core.modules.ModuleContext
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.storage.EntityStorage
import im.actor.core.modules.education.entity.Exam
import im.actor.core.modules.education.entity.Form
import im.actor.core.modules.education.entity.Lesson
import im.actor.core.modules.education.entity.ProfileInfo
import im.actor.core.modules.education.entity.Section
import im.actor.core.modules.education.entity.Survey
import im.actor.core.modules.education.entity.exam.EduExamChoice
import im.actor.core.modules.education.entity.exam.EduExamQuestion
import im.actor.core.modules.education.entity.exam.EduExamSubmission
import im.actor.core.modules.education.storage.EducationStorage
import im.actor.core.modules.education.storage.ItemModel
import im.actor.core.modules.education.storage.ProfileInfoModel
import im.actor.core.modules.education.storage.exam.EduExamQuestionModel
import im.actor.core.modules.education.storage.exam.EduExamSubmissionModel
import im.actor.core.modules.education.util.JsonProcessor
import im.actor.core.modules.exam.ExamModule
import im.actor.core.modules.groups.entity.Shortcut
import im.actor.runtime.actors.messages.Void
import im.actor.runtime.promise.Promise
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Education groups (courses). Each item of a course (section, lesson, exam, survey, form) is a
 * JSON message of the group, and so is each question of an exam (its exam_id names the exam); the
 * submissions to an exam are messages in the exam's thread, and each member posts a profile record
 * once. All are mirrored into EducationStorage.
 */
class EducationModule(context: ModuleContext) : ProcessorModule<EntityStorage>(context, EntityStorage::class.java) {

    /**
     * This is a getter, so each use calls EducationStorage.getDatabase() again instead of keeping
     * the database in a field.
     */
    private val db get() = EducationStorage.getDatabase()

    /**
     * The choices of the exam question being edited, until the question is saved.
     */
    var tempChoices = ArrayList<EduExamChoice>()

    /**
     * Returns true only for a group whose cached group has type EDUCATION; a null peer, a private
     * chat or a group that groups().getValue does not find gives false.
     */
    override fun shouldHandleConductor(peer: Peer?): Boolean =
        peer != null && peer.peerType == PeerType.GROUP && groups().getValue(peer.peerId)?.groupType == GroupType.EDUCATION

    override fun getGroupShortcuts(activity: Activity, peer: Peer): Array<Shortcut> = arrayOf()

    override fun act(peer: Peer, messages: MutableList<Message>, isLoading: Boolean) {
    }

    override fun changes(peer: Peer?, changeType: ChangeType?, messages: MutableList<Message>) {
    }

    override fun updateMessages(peer: Peer, messages: MutableList<Message>, type: ChangeType) {
        val items = ArrayList<ItemModel>()
        val questions = ArrayList<EduExamQuestionModel>()
        val submissions = ArrayList<EduExamSubmissionModel>()
        val profiles = ArrayList<ProfileInfoModel>()
        for (message in messages) {
            // A record is pending only when the change is not a LOAD and its message is not yet on
            // the server. For example, a just-sent message with isOnServer false is stored as
            // pending, while the same message arriving in a LOAD is stored as not pending.
            val pending = type != ChangeType.LOAD && !message.isOnServer
            val id = peer.peerId
            // The when has no else, so content that does not parse (null) or parses to some other
            // type adds nothing.
            when (val record = parse(message)) {
                is Section -> items.add(ItemModel.create(id, message.rid, record, pending))
                is Lesson -> items.add(ItemModel.create(id, message.rid, record, pending))
                is Exam -> items.add(ItemModel.create(id, message.rid, record, pending))
                is Survey -> items.add(ItemModel.create(id, message.rid, record, pending))
                is Form -> items.add(ItemModel.create(id, message.rid, record, pending))
                is EduExamQuestion -> questions.add(EduExamQuestionModel.create(id, message.rid, record, pending))
                is EduExamSubmission -> submissions.add(EduExamSubmissionModel.create(id, message.rid, message.senderId, record, pending))
                is ProfileInfo -> profiles.add(ProfileInfoModel.create(id, message.rid, message.senderId, record, pending))
            }
        }
        // Each batch is written only when it is not empty, so three lessons and one question make
        // two DAO calls: one on items and one on questions.
        if (items.isNotEmpty()) db.itemDao().insertOrUpdate(items)
        if (questions.isNotEmpty()) db.eduExamQuestionDao().insertOrUpdate(questions)
        if (submissions.isNotEmpty()) db.eduExamSubmissionDao().insertOrUpdate(submissions)
        if (profiles.isNotEmpty()) db.profileInfoDao().insertOrUpdate(profiles)
    }

    override fun deleteMessage(peer: Peer, rid: Long, rawJson: String) {
        // The raw JSON of the deleted message is parsed again only to pick the table, since every
        // row is removed by the group id and the rid.
        when (val record = JsonProcessor.parse(rawJson)) {
            is EduExamQuestion -> db.eduExamQuestionDao().delete(peer.peerId, rid)
            is EduExamSubmission -> db.eduExamSubmissionDao().delete(peer.peerId, rid)
            is ProfileInfo -> db.profileInfoDao().delete(peer.peerId, rid)
            // JSON that does not parse deletes nothing.
            null -> {}
            else -> {
                // Any other parsed record is removed from the item table.
                db.itemDao().delete(peer.peerId, rid)
                if (record is Exam) {
                    // The exam's questions and submissions are removed by the exam's rid alone,
                    // which is the exam id they carry.
                    db.eduExamQuestionDao().deleteByExamId(rid)
                    db.eduExamSubmissionDao().deleteByExamId(rid)
                }
            }
        }
    }

    override fun delete(peer: Peer) {
        db.delete(peer.peerId)
    }

    // Items

    fun addSection(peer: Peer, section: Section) = addJson(peer, JsonProcessor.toJson(section))

    fun addLesson(peer: Peer, lesson: Lesson) = addJson(peer, JsonProcessor.toJson(lesson))

    fun addExam(peer: Peer, exam: Exam) = addJson(peer, JsonProcessor.toJson(exam))

    fun addSurvey(peer: Peer, survey: Survey) = addJson(peer, JsonProcessor.toJson(survey))

    fun addForm(peer: Peer, form: Form) = addJson(peer, JsonProcessor.toJson(form))

    /**
     * Sends a ProfileInfo built with its defaults; updateMessages ties the stored profile to the
     * member through the message's senderId.
     */
    fun addProfileInfo(peer: Peer) = addJson(peer, JsonProcessor.toJson(ProfileInfo()))

    /**
     * Sends the item's new state, as the record of its type.
     */
    fun updateItem(peer: Peer, item: ItemModel): Promise<Void> = updateJson(peer, JsonProcessor.toJson(
        when (item.type) {
            // The item's type string picks the record class, and any other type, a section's
            // included, is rebuilt as a Section; the record goes out under item.randomId, the rid
            // of the item's message.
            Exam.DATA_TYPE -> Exam.create(item)
            Lesson.DATA_TYPE -> Lesson.create(item)
            Survey.DATA_TYPE -> Survey.create(item)
            Form.DATA_TYPE -> Form.create(item)
            else -> Section.create(item)
        }), item.randomId)

    fun deleteItem(peer: Peer, rids: LongArray) = deleteMessages(peer, rids)

    /**
     * Writes the Gson form of ext into the caller's ItemModel before sending, so the model keeps
     * the new ext even if the send fails.
     */
    fun updateExamExt(peer: Peer, item: ItemModel, ext: Exam.Ext): Promise<Void> {
        item.ext = com.google.gson.Gson().toJson(ext)
        return updateItem(peer, item)
    }

    // Exams

    fun getExamStartTime(ext: Exam.Ext): Long = ext.start_time ?: 0L

    /**
     * Hands the exam's start time, duration limit and end time, with the submission's own start
     * time, to ExamModule.remainingTime and returns its nullable result as is.
     */
    fun getExamRemainingTimeForSubmission(ext: Exam.Ext, submission: EduExamSubmissionModel): Long? =
        ExamModule.remainingTime(ext.start_time, ext.duration_limit, ext.end_time, submission.startTime)

    fun addExamQuestion(peer: Peer, question: EduExamQuestion) = addJson(peer, JsonProcessor.toJson(question))

    fun updateExamQuestion(peer: Peer, rid: Long, question: EduExamQuestion): Promise<Void> =
        updateJson(peer, JsonProcessor.toJson(question), rid)

    /**
     * The caller chooses the rid, so it knows the submission's message id before the send; the
     * exam id goes to addJson as its last argument.
     */
    fun addExamSubmission(peer: Peer, submission: EduExamSubmission, rid: Long) =
        addJson(peer, JsonProcessor.toJson(submission), rid, submission.examId)

    /**
     * Sends the submission's new state; finish also ends it (status 1, its end time now).
     */
    fun updateExamSubmission(peer: Peer, model: EduExamSubmissionModel, finish: Boolean): Promise<EduExamSubmissionModel> {
        // Finishing changes the model before it is serialized, so the sent record and the stored
        // row both carry status 1 and the current time in milliseconds.
        if (finish) {
            model.status = 1
            model.endTime = Date().time
        }
        // The model is stored only after updateJson's promise resolves, and that callback blocks
        // on the IO dispatcher until the write ends. The same model instance then becomes the
        // promise's value. If the send fails, map is skipped and nothing is stored, though the
        // model keeps its changed status and end time.
        return updateJson(peer, JsonProcessor.toJson(EduExamSubmission.create(model)), model.randomId).map {
            runBlocking(Dispatchers.IO) { db.eduExamSubmissionDao().insertOrUpdate(listOf(model)) }
            model
        }
    }

    /**
     * JSON content and entity content both carry rawJson; any other content gives null, which
     * updateMessages ignores.
     */
    private fun parse(message: Message): Any? = when (val content = message.content) {
        is JsonContent -> JsonProcessor.parse(content.rawJson)
        is EntityContent<*> -> JsonProcessor.parse(content.rawJson)
        else -> null
    }
}
