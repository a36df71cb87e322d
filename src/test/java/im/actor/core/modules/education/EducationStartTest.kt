/*
 * Drives the education course screens under Robolectric as a signed-in user, while an OtherUser on
 * the same server plays the second member. Items, questions and settings are made through the
 * course's sheets and management screens. Ids the screens never show, such as an exam's randomId,
 * are read back from the database that EducationStorage holds. The other member's profile and
 * submissions arrive as JSON messages through sendJson, and the result is checked in screen texts
 * and in the updates that member receives. Each test signs in, takes the root screen and only then
 * opens the course from it; clearCourses empties the shared database after every test.
 */
package im.actor.core.modules.education

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import im.actor.core.Awaits
import im.actor.core.OtherUser
import im.actor.core.api.ApiGroupType
import im.actor.core.api.ApiOutPeer
import im.actor.core.api.ApiPeerType
import im.actor.core.api.ApiTextMessage
import im.actor.core.api.ApiUserOutPeer
import im.actor.core.api.rpc.RequestCreateGroup
import im.actor.core.api.rpc.RequestSendMessage
import im.actor.core.api.updates.UpdateMessage
import im.actor.core.api.updates.UpdateMessageContentChanged
import androidx.fragment.app.FragmentActivity
import im.actor.core.modules.education.controller.lesson.LessonChatFragment
import im.actor.core.entity.Peer
import im.actor.core.modules.education.controller.EducationActivity
import im.actor.core.modules.education.entity.Exam
import im.actor.core.modules.education.entity.Lesson
import im.actor.core.modules.education.entity.ProfileInfo
import im.actor.core.modules.education.entity.exam.EduExamAnswer
import im.actor.core.modules.education.entity.exam.EduExamChoice
import im.actor.core.modules.education.entity.exam.EduExamQuestion
import im.actor.core.modules.education.entity.exam.EduExamSubmission
import im.actor.core.modules.education.storage.EducationStorage
import im.actor.core.modules.education.util.JsonProcessor
import im.actor.runtime.Zip
import im.actor.sdk.R
import kotlinx.coroutines.runBlocking
import link.zamin.balonet.SignedInStart
import link.zamin.balonet.StartRunner
import link.zamin.balonet.StartRunner.await
import link.zamin.balonet.StartRunner.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Education groups from the program's start: a teacher builds a course and reviews a student's
 * exam, and a student takes a course's exam that another user built.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class EducationStartTest : SignedInStart() {

    /**
     * The course storage outlives the test's program, and the screens of one test may still
     * observe it: the next test starts from an empty one.
     */
    @After
    fun clearCourses() {
        // Every table is cleared, not only the items, so questions and submissions stored under
        // one test's exam cannot show up in the next.
        Awaits.off { EducationStorage.getDatabase().clearAllTables() }
    }

    @Test
    fun aTeacherBuildsTheCourseAndReviewsAStudentsExam() {
        // bob is a second account on the server: a member of the course and, later, the sender of
        // the submission that gets reviewed.
        val bob = OtherUser(server, "bob")
        val (gid, course) = openOwnCourse(bob)
        assertTrue(course is EducationActivity)
        // The course starts with no items, so the three adds below fill an empty list in the order
        // of their positions.
        await { texts(course).contains("Nothing here yet") }

        // Position 0 of the type list gives the item titled "Basics"; positions 1 and 2 give the
        // lesson and the exam, as in the third test.
        val sheet = add(course, 0)
        // Done with an empty title keeps the sheet open; the error is searched for in the sheet's
        // own window, because a Dialog has a decor view apart from the course's.
        sheet.findViewById<View>(R.id.educationEditItemDoneIV).performClick()
        await { StartRunner.find(sheet.window!!.decorView) { it is TextView && it.text.toString() == "Enter a title" } != null }
        sheet.findViewById<EditText>(R.id.educationEditItemTitleET).setText("Basics")
        sheet.findViewById<View>(R.id.educationEditItemDoneIV).performClick()
        await { texts(course).contains("Basics") }
        // The lesson and exam sheets are saved one after the other with no wait between them, so
        // the check that follows waits for both titles together.
        add(course, 1).apply { findViewById<EditText>(R.id.educationEditItemTitleET).setText("Lesson 1") }
            .findViewById<View>(R.id.educationEditItemDoneIV).performClick()
        add(course, 2).apply { findViewById<EditText>(R.id.educationEditItemTitleET).setText("Final") }
            .findViewById<View>(R.id.educationEditItemDoneIV).performClick()
        await { texts(course).contains("Lesson 1") && texts(course).contains("Final") }

        // A long click on the exam row starts its management screen, which next returns; on a
        // lesson row the same click opens the edit sheet that edit uses.
        StartRunner.row(course, R.id.eduHomeItemsRV, "Final").performLongClick()
        val manage = StartRunner.next(course)
        val questions = StartRunner.openRow(manage, R.id.educationManagementRV, "Questions")
        questions.findViewById<View>(R.id.eduListAddFAB).performClick()
        val editor = StartRunner.next(questions)
        editor.findViewById<EditText>(R.id.examQuestionTitleET).setText("2+2?")
        editor.findViewById<EditText>(R.id.examQuestionScoreET).setText("2")
        // Each choice is made on its own screen; the editor is resumed afterwards so that it is
        // the active screen for the next add click and for the final save.
        for (title in listOf("4", "5")) {
            editor.findViewById<View>(R.id.examQuestionAddChoiceIV).performClick()
            val choice = StartRunner.next(editor)
            choice.findViewById<EditText>(R.id.examChoiceTitleET).setText(title)
            shadowOf(choice).clickMenuItem(R.id.next)
            StartRunner.resume(editor)
        }
        shadowOf(editor).clickMenuItem(R.id.next)
        await { texts(questions).contains("2+2?") }

        // The start page and the settings are not separate rows: they are saved into the exam
        // item's ext JSON, so each wait checks both that the screen closed and that ext holds the
        // value.
        val page = StartRunner.openRow(manage, R.id.educationManagementRV, "Start page")
        page.findViewById<EditText>(R.id.eduExamPageDescB).setText("Good luck")
        shadowOf(page).clickMenuItem(R.id.next)
        await { page.isFinishing && ext(gid).start_page != null }
        val settings = StartRunner.openRow(manage, R.id.educationManagementRV, "Settings")
        settings.findViewById<EditText>(R.id.examSettingsLimitET).setText("1")
        shadowOf(settings).clickMenuItem(R.id.next)
        await { settings.isFinishing && ext(gid).submission_limit == 1 }
        // start_page is itself a JSON string inside ext, so it is parsed a second time, as an
        // Exam.ExamPage, to reach desc.
        assertEquals("Good luck", Gson().fromJson(ext(gid).start_page, Exam.ExamPage::class.java).desc)

        val db = EducationStorage.getDatabase()
        // Items are keyed by the group's peerId; "Final" is picked by its title because its
        // randomId, which questions and submissions point to, is never shown on a screen.
        val exam = runBlocking { db.itemDao().getItems(Peer.group(gid).peerId) }!!.first { it!!.title == "Final" }!!
        // Only one question was added, so index 0 is "2+2?".
        val question = runBlocking { db.eduExamQuestionDao().getQuestions(Peer.group(gid).peerId, exam.randomId) }[0]
        // bob sends an empty ProfileInfo with no parent, then a submission whose last argument
        // ties that message to the exam's randomId.
        bob.sendJson(gid, 60, JsonProcessor.toJson(ProfileInfo()), null)
        // The answer takes the question's first correct choice id, so one right answer of one and
        // the full score of 2 entered above are expected.
        val answers = arrayListOf(EduExamAnswer(question.randomId, c_id = question.correct_ids!![0]))
        bob.sendJson(gid, 61, JsonProcessor.toJson(EduExamSubmission(exam.randomId, 1, 1000, 61000, answers)), exam.randomId)

        // Tab 1 of the home tabs holds the member list that the next line opens a row of.
        course.findViewById<com.google.android.material.tabs.TabLayout>(R.id.eduHomeTabs).getTabAt(1)!!.select()
        val profile = StartRunner.openRow(course, R.id.profilesMemberList, "bob")
        // bob's profile lists the course's items, so the lesson title shows there.
        await { texts(profile).contains("Lesson 1") }

        val submissions = StartRunner.openRow(manage, R.id.educationManagementRV, "Submissions")
        val submission = StartRunner.openRow(submissions, R.id.eduExamSubmissionsRV, "bob")
        // Worked through: one choice question answered right gives 1 of 1, and its score of 2 is
        // both the points earned and the total.
        await { texts(submission).contains("Right answers: 1 of 1\nScore: 2 of 2") }
    }

    @Test
    fun aStudentTakesACoursesExamAndGetsTheResult() {
        val bob = OtherUser(server, "bob")
        val alice = signIn("alice")
        // The root screen is taken before bob creates the group, and the course is then opened
        // from it by its title.
        val root = root()
        val gid = bob.request(RequestCreateGroup(1, "Course", listOf(ApiUserOutPeer(alice, server.getUser(alice).accessHash)),
            ApiGroupType.EDUCATION, null, null, null)).group.id
        // Items are JSON messages in the group: rid 10 is the lesson, rid 11 the exam, and the
        // question's first argument, 11, points at the exam by that rid.
        bob.sendJson(gid, 10, JsonProcessor.toJson(Lesson("Lesson 1")), null)
        bob.sendJson(gid, 11, JsonProcessor.toJson(Exam("Final")), null)
        val choices = arrayListOf(EduExamChoice("c1", "4"), EduExamChoice("c2", "5"))
        // q_type 1 is a choice question with c1 as its right choice, as against the text-answered
        // q_type 0 in the third test.
        bob.sendJson(gid, 12, JsonProcessor.toJson(EduExamQuestion(11, "2+2?", correct_ids = arrayListOf("c1"), q_type = 1, score = 2.0,
            choices = choices)), null)
        bob.request(RequestSendMessage(ApiOutPeer(ApiPeerType.GROUP, gid, 0), 13, ApiTextMessage("welcome", ArrayList()), null, null))

        val course = open(root, "Course")
        // The lesson screen keeps its chat in a LessonChatFragment under R.id.content, so it is
        // cast to FragmentActivity to reach that fragment.
        val lesson = StartRunner.openRow(course, R.id.eduHomeItemsRV, "Lesson 1") as FragmentActivity
        await { texts(lesson).contains("Lesson 1") }
        (lesson.supportFragmentManager.findFragmentById(R.id.content) as LessonChatFragment).onTextSent("hello teacher")
        val sent = bob.update(UpdateMessage::class.java) { (it.message as? ApiTextMessage)?.text == "hello teacher" }
        // The message reaches bob with parentId 10, the lesson's rid, so chat sent from a lesson
        // is threaded under that lesson's item.
        assertEquals(10L, sent.parentId)

        val exam = StartRunner.openRow(course, R.id.eduHomeItemsRV, "Final")
        exam.findViewById<View>(R.id.examStartBT).performClick()
        val answer = StartRunner.next(exam)
        await { texts(answer).contains("2+2?") }
        // "4" is choice c1, the one listed in correct_ids.
        StartRunner.row(answer, R.id.examAnswerItemChoicesRV, "4").performClick()
        answer.findViewById<View>(R.id.eduExamAnswerFinishBT).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The result dialog follows the confirmation, so the wait is on the newest dialog's
        // message rather than on a fixed dialog.
        await { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.startsWith("Right") == true }
        assertEquals("Right answers: 1 of 1\nScore: 2 of 2",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        // The sent answer reaches bob as a content change of a message whose raw JSON holds the
        // chosen id c1.
        bob.update(UpdateMessageContentChanged::class.java) { Zip.getRawJson(it.message as im.actor.core.api.ApiJsonMessage).contains("\"c_id\":\"c1\"") }
    }

    @Test
    fun aTeacherRenamesAndDeletesItemsAndScoresADescriptiveAnswer() {
        val bob = OtherUser(server, "bob")
        val (gid, course) = openOwnCourse(bob)
        // Types 1 and 2 give a lesson and an exam, the same positions as in the first test.
        for ((type, title) in listOf(1 to "Lesson 1", 2 to "Final")) {
            add(course, type).apply { findViewById<EditText>(R.id.educationEditItemTitleET).setText(title) }
                .findViewById<View>(R.id.educationEditItemDoneIV).performClick()
        }
        await { texts(course).contains("Lesson 1") && texts(course).contains("Final") }

        // edit returns only after the sheet's title field shows "Lesson 1", so the text set next
        // replaces a filled field rather than being overwritten by it.
        val sheet = edit(course, "Lesson 1")
        sheet.findViewById<EditText>(R.id.educationEditItemTitleET).setText("Lesson one")
        sheet.findViewById<View>(R.id.educationEditItemDoneIV).performClick()
        // A rename must replace the title, so the old one has to be gone as well as the new one
        // present.
        await { texts(course).contains("Lesson one") && !texts(course).contains("Lesson 1") }
        // Deleting asks for confirmation in an AlertDialog; the item goes only after its positive
        // button.
        edit(course, "Lesson one").findViewById<View>(R.id.educationEditItemDeleteIV).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { !texts(course).contains("Lesson one") }

        val db = EducationStorage.getDatabase()
        val exam = runBlocking { db.itemDao().getItems(Peer.group(gid).peerId) }!!.first { it!!.title == "Final" }!!
        // The question is added through the module rather than the screens; q_type 0 with no
        // choices is answered with text, and it is worth 3.
        messenger.educationModule.addExamQuestion(Peer.group(gid), EduExamQuestion(exam.randomId, "Why?", q_type = 0, score = 3.0))
        // Adding is not immediate, so the question is read only once storage returns it.
        await { runBlocking { db.eduExamQuestionDao().getQuestions(Peer.group(gid).peerId, exam.randomId) }.isNotEmpty() }
        val question = runBlocking { db.eduExamQuestionDao().getQuestions(Peer.group(gid).peerId, exam.randomId) }[0]
        // A text answer sets text instead of c_id.
        val answers = arrayListOf(EduExamAnswer(question.randomId, text = "because"))
        bob.sendJson(gid, 61, JsonProcessor.toJson(EduExamSubmission(exam.randomId, 1, 1000, 61000, answers)), exam.randomId)
        StartRunner.row(course, R.id.eduHomeItemsRV, "Final").performLongClick()
        val manage = StartRunner.next(course)
        val submissions = StartRunner.openRow(manage, R.id.educationManagementRV, "Submissions")
        val submission = StartRunner.openRow(submissions, R.id.eduExamSubmissionsRV, "bob")
        // Before any correction a text answer counts neither as right nor as scored: no choice
        // questions gives 0 of 0, and 0 of the question's 3 points.
        await { texts(submission).contains("Right answers: 0 of 0\nScore: 0 of 3") }
        // The question's row starts with its title; clicking it starts the correction screen.
        StartRunner.find(submission.window.decorView) { it is TextView && it.text.startsWith("Why?") }!!.performClick()
        val correction = StartRunner.next(submission)
        await { correction.findViewById<TextView>(R.id.eduCorrectionAnswerTV).text.toString() == "because" }
        correction.findViewById<EditText>(R.id.eduCorrectionScoreET).setText("4")
        shadowOf(correction).clickMenuItem(R.id.next)
        // 4 is above the question's score of 3, so saving is refused with exam_score_error and the
        // screen stays open.
        assertEquals(correction.getString(R.string.exam_score_error), ShadowToast.getTextOfLatestToast())
        // 2 is within the question's 3, so the second save closes the screen.
        correction.findViewById<EditText>(R.id.eduCorrectionScoreET).setText("2")
        shadowOf(correction).clickMenuItem(R.id.next)
        await { correction.isFinishing }
        // The submission screen is resumed so that it shows the stored correction, 2 of 3.
        StartRunner.resume(submission)
        await { texts(submission).contains("Right answers: 0 of 0\nScore: 2 of 3") }
        // The correction reaches bob as a content change whose JSON carries admin_score as the
        // double 2.0.
        bob.update(UpdateMessageContentChanged::class.java) { Zip.getRawJson(it.message as im.actor.core.api.ApiJsonMessage).contains("\"admin_score\":2.0") }
    }

    /**
     * getItems is run inside runBlocking; first throws if no item is titled "Final", and the
     * item's ext string is parsed into Exam.Ext.
     */
    private fun ext(gid: Int): Exam.Ext = Gson().fromJson(runBlocking {
        EducationStorage.getDatabase().itemDao().getItems(Peer.group(gid).peerId)
    }!!.first { it!!.title == "Final" }!!.ext, Exam.Ext::class.java)

    /**
     * Adds an item of the type at the position in the course's list of types; the sheet to fill.
     */
    private fun add(course: Activity, type: Int): Dialog {
        // The add button opens a list dialog of item types.
        course.findViewById<View>(R.id.eduHomeAddFAB).performClick()
        val types = ShadowDialog.getLatestDialog() as AlertDialog
        // The type doubles as list position and id: 0, 1 and 2 pick the first, second and third
        // entries.
        types.listView.performItemClick(null, type, type.toLong())
        // The sheet opens only after pending work runs, so the latest dialog is then the sheet,
        // not the type list.
        StartRunner.idle()
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Opens the sheet that edits the item of the course's list that has the title, once it shows the item.
     */
    private fun edit(course: Activity, title: String): Dialog {
        // On a lesson row a long click opens the edit sheet as a dialog, unlike the exam row,
        // which starts a screen.
        StartRunner.row(course, R.id.eduHomeItemsRV, title).performLongClick()
        StartRunner.idle()
        val sheet = ShadowDialog.getLatestDialog()
        await { sheet.findViewById<EditText>(R.id.educationEditItemTitleET).text.toString() == title }
        return sheet
    }

    /**
     * Signs in as alice, who creates a course with bob in it and opens it: its group id and screen.
     */
    private fun openOwnCourse(bob: OtherUser): Pair<Int, Activity> {
        // The uid that signIn returns is not needed here; alice is the signed-in messenger from
        // now on.
        signIn("alice")
        val root = root()
        // Awaits.await blocks until the group is made and yields its id; bob is its only other
        // member.
        val gid = Awaits.await(messenger.createGroup("Course", null, intArrayOf(bob.uid), ApiGroupType.EDUCATION, null, null, null))
        // A text message is sent into the new group before the course is opened from the root
        // screen by its title.
        messenger.sendMessage(Peer.group(gid), "welcome")
        return gid to open(root, "Course")
    }
}
