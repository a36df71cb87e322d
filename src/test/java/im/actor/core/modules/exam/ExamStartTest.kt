/*
 * Drives exam groups under Robolectric as a signed-in user, with an OtherUser as the other member.
 * An exam's questions and settings live in a Schema stored as JSON in the group's ext map under
 * ExamModule.META_SCHEMA, either at creation or through setSchema and the owner's screens. Owner
 * screens are reached through the intents of getGroupShortcuts, keyed by id. Submissions are JSON
 * messages from ExamModule.toJson; their answers field is itself a JSON string of Answer, and
 * corrections come back to the sender as content changes of the same message.
 */
package im.actor.core.modules.exam

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import android.widget.EditText
import android.widget.Spinner
import im.actor.core.Awaits
import im.actor.core.api.ApiJsonMessage
import im.actor.core.api.updates.UpdateMessageContentChanged
import im.actor.core.entity.Peer
import im.actor.core.modules.exam.entity.Answer
import im.actor.core.modules.exam.entity.Submission
import im.actor.runtime.Zip
import java.io.File
import java.math.BigDecimal
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import im.actor.core.OtherUser
import im.actor.core.api.ApiGroupType
import im.actor.core.api.ApiMapValue
import im.actor.core.api.ApiMapValueItem
import im.actor.core.api.ApiOutPeer
import im.actor.core.api.ApiPeerType
import im.actor.core.api.ApiStringValue
import im.actor.core.api.ApiTextMessage
import im.actor.core.api.ApiUserOutPeer
import im.actor.core.api.rpc.RequestCreateGroup
import im.actor.core.api.rpc.RequestSendMessage
import im.actor.core.modules.exam.controller.ExamActivity
import im.actor.core.modules.exam.entity.Choice
import im.actor.core.modules.exam.entity.Question
import im.actor.core.modules.exam.entity.Schema
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import link.zamin.balonet.SignedInStart
import link.zamin.balonet.StartRunner
import link.zamin.balonet.StartRunner.await
import link.zamin.balonet.StartRunner.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Exam groups from the program's start: a member takes an exam that another user built, and the
 * owner of an exam builds it and corrects a submission that another user sent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class ExamStartTest : SignedInStart() {

    @Test
    fun aMemberTakesTheExamAndGetsTheScoreItsAnswersEarn() {
        val bob = OtherUser(server, "bob")
        val alice = signIn("alice")
        val root = root()
        // Two choice questions worth 2 and 3, so the total is 5; c1 and c3 are the right choices.
        val questions = arrayListOf(
            Question("q1", "2+2?", null, null, arrayListOf("c1"), 1, 2.0, arrayListOf(Choice("c1", "4", null, null), Choice("c2", "5", null, null))),
            Question("q2", "3+3?", null, null, arrayListOf("c3"), 1, 3.0, arrayListOf(Choice("c3", "6", null, null), Choice("c4", "7", null, null)))
        )
        // The schema goes in as a string value under META_SCHEMA, and submission_limit 1 allows a
        // single attempt.
        val schema = ApiMapValueItem(ExamModule.META_SCHEMA, ApiStringValue(Gson().toJson(Schema(null, null, null, questions, submission_limit = 1))))
        val gid = bob.request(RequestCreateGroup(1, "Quiz", listOf(ApiUserOutPeer(alice, server.getUser(alice).accessHash)),
            ApiGroupType.EXAM, null, ApiMapValue(listOf(schema)), null)).group.id
        bob.request(RequestSendMessage(ApiOutPeer(ApiPeerType.GROUP, gid, 0), 2, ApiTextMessage("welcome", ArrayList()), null, null))

        val exam = open(root, "Quiz")
        assertTrue(exam is ExamActivity)
        // The question count on the start screen comes from the schema's list, here 2.
        await { texts(exam).contains("This exam has 2 questions") }
        exam.findViewById<View>(R.id.examStartBT).performClick()
        val answer = StartRunner.next(exam)
        await { texts(answer).contains("2+2?") }
        StartRunner.row(answer, R.id.examAnswerItemChoicesRV, "4").performClick()
        answer.findViewById<View>(R.id.examAnswerNextQuestionBT).performClick()
        await { texts(answer).contains("3+3?") }
        // "7" is c4, a wrong choice: the right answers are 1 of 2 and the score is 2 from q1 plus
        // 0 from q2, out of 5.
        StartRunner.row(answer, R.id.examAnswerItemChoicesRV, "7").performClick()
        answer.findViewById<View>(R.id.examAnswerFinishBT).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.startsWith("Right") == true }
        assertEquals("Right answers: 1 of 2\nScore: 2 of 5",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { answer.isFinishing && texts(exam).contains("Start") }
        // The one attempt that submission_limit 1 allows is used up, so a second start is refused
        // with a toast.
        exam.findViewById<View>(R.id.examStartBT).performClick()
        await { ShadowToast.getTextOfLatestToast() == "You cannot start this exam again" }
    }

    @Test
    fun theOwnerBuildsTheExamAndCorrectsASubmission() {
        val bob = OtherUser(server, "bob")
        signIn("alice")
        val root = root()
        val messenger = ActorSDKMessenger.messenger()
        val gid = Awaits.await(messenger.createGroup("Quiz", null, intArrayOf(bob.uid), ApiGroupType.EXAM, null, null, null))
        val peer = Peer.group(gid)
        messenger.sendMessage(peer, "welcome")
        val exam = open(root, "Quiz")
        await { texts(exam).contains("This exam has 0 questions") }
        // Each shortcut's intent starts one owner screen, so they are keyed by id for the lookups
        // below.
        val shortcuts = messenger.examModule.getGroupShortcuts(exam, peer).associateBy { it.id }

        exam.startActivity(shortcuts["EXAM_QUESTIONS"]!!.intent)
        val builder = StartRunner.next(exam)
        // Saving a builder with no questions is refused with a toast and nothing is stored.
        shadowOf(builder).clickMenuItem(R.id.formMenuSaveIT)
        assertEquals("The exam has no questions", ShadowToast.getTextOfLatestToast())
        builder.findViewById<View>(R.id.examQuestionAddItemFAB).performClick()
        val editor = StartRunner.next(builder)
        editor.findViewById<EditText>(R.id.examQuestionTitleET).setText("Why?")
        // Position 0 of the type spinner is the type that bob answers with text further down.
        editor.findViewById<Spinner>(R.id.examQuestionTypesSP).setSelection(0)
        editor.findViewById<EditText>(R.id.examQuestionScoreET).setText("3")
        shadowOf(editor).clickMenuItem(R.id.next)
        await { editor.isFinishing }
        StartRunner.resume(builder)
        // The add button stays once the list holds a question.
        StartRunner.touch(builder.findViewById(R.id.examQuestionAddItemFAB))
        // The editor that the touch opens is closed without saving, so the list still holds one
        // question when it is saved.
        StartRunner.next(builder).finish()
        StartRunner.resume(builder)
        shadowOf(builder).clickMenuItem(R.id.formMenuSaveIT)
        await { builder.isFinishing && messenger.examModule.getQuestions(peer).size == 1 }

        exam.startActivity(shortcuts["EXAM_START_PAGE"]!!.intent)
        val page = StartRunner.next(exam)
        page.findViewById<EditText>(R.id.examPageDescB).setText("Good luck")
        shadowOf(page).clickMenuItem(R.id.next)
        // The start page's description shows on the exam screen once saved.
        await { texts(exam).contains("Good luck") }

        exam.startActivity(shortcuts["EXAM_SETTINGS"]!!.intent)
        val settings = StartRunner.next(exam)
        settings.findViewById<EditText>(R.id.examSettingsDurationET).setText("30")
        settings.findViewById<EditText>(R.id.examSettingsMinPassScoreET).setText("2")
        settings.findViewById<EditText>(R.id.examSettingsEndTimeET).setText("soon")
        shadowOf(settings).clickMenuItem(R.id.next)
        // An end time in another form is refused, and the toast shows the year-month-day
        // hour:minute pattern it expects.
        assertEquals("Enter the time as 2026-01-31 09:00", ShadowToast.getTextOfLatestToast())
        settings.findViewById<EditText>(R.id.examSettingsEndTimeET).setText("2100-01-01 00:00")
        shadowOf(settings).clickMenuItem(R.id.next)
        await { settings.isFinishing && messenger.examModule.getSchema(peer).duration_limit == 30 }
        // BigDecimal.equals also compares scale, so the stored value must come back as 2.0, not 2.
        assertEquals(BigDecimal("2.0"), messenger.examModule.getMinPassScore(peer))

        val question = messenger.examModule.getQuestions(peer)[0]
        val answers = Gson().toJson(listOf(Answer(question.id, "because")))
        // bob first sends a submission message with rid 50, then replaces the content of that same
        // message with a finished one carrying his text answer.
        bob.sendJson(gid, 50, ExamModule.toJson(Submission(0, 1000)), null)
        bob.updateJson(gid, 50, ExamModule.toJson(Submission(1, 1000, 61000, answers)))
        exam.startActivity(shortcuts["EXAM_SUBMISSIONS"]!!.intent)
        val submissions = StartRunner.next(exam)
        await { texts(submissions).contains("bob") && texts(submissions).contains("Finished") }
        val submission = StartRunner.openRow(submissions, R.id.examAnswerSubmissionRV, "bob")
        // A text answer is not counted until corrected: no choice questions gives 0 of 0, and 0 of
        // the question's 3 points.
        await { texts(submission).contains("Right answers: 0 of 0\nScore: 0 of 3") }
        StartRunner.find(submission.window.decorView) { it is TextView && it.text.startsWith("Why?") }!!.performClick()
        // Here the correction is made in an AlertDialog holding a single EditText, not on a screen
        // of its own.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (StartRunner.find(dialog.window!!.decorView) { it is EditText } as EditText).setText("2")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { texts(submission).contains("Right answers: 0 of 0\nScore: 2 of 3") }
        bob.update(UpdateMessageContentChanged::class.java) {
            (ExamModule.parse(Zip.getRawJson(it.message as ApiJsonMessage)) as Submission).answers!!.contains("\"admin_score\":2.0")
        }

        exam.startActivity(shortcuts["EXAM_EXPORT"]!!.intent)
        val export = StartRunner.next(exam)
        // The export shows the written file's path as the text of openCSVFile, and that file is
        // read back.
        export.findViewById<View>(R.id.exportCSV).performClick()
        await { export.findViewById<View>(R.id.openCSVFile).isShown }
        val csv = File(export.findViewById<TextView>(R.id.openCSVFile).text.toString()).readText()
        assertTrue(csv.contains("bob") && csv.contains("because"))
        export.findViewById<View>(R.id.exportExcel).performClick()
        await { export.findViewById<View>(R.id.openExcelFile).isShown }
        // The spreadsheet is read with jxl, and every cell of its first sheet is flattened into
        // one list before the check.
        val sheet = jxl.Workbook.getWorkbook(File(export.findViewById<TextView>(R.id.openExcelFile).text.toString())).getSheet(0)
        assertTrue((0 until sheet.rows).flatMap { sheet.getRow(it).map { c -> c.contents } }.containsAll(listOf("bob", "because")))
    }

    @Test
    fun theOwnerCorrectsMultipleChoiceSubmissionsAtOnce() {
        val bob = OtherUser(server, "bob")
        signIn("alice")
        val root = root()
        val messenger = ActorSDKMessenger.messenger()
        val gid = Awaits.await(messenger.createGroup("Quiz", null, intArrayOf(bob.uid), ApiGroupType.EXAM, null, null, null))
        val peer = Peer.group(gid)
        // One choice question with a single choice c1 worth 2; min_pass_score 2.0 means only full
        // marks pass.
        val question = Question("q1", "2+2?", null, null, arrayListOf("c1"), 1, 2.0, arrayListOf(Choice("c1", "4", null, null)))
        Awaits.await(messenger.examModule.setSchema(peer, Schema(null, null, null, arrayListOf(question), min_pass_score = 2.0)))
        messenger.sendMessage(peer, "welcome")
        // rid 50 answers c1 and passes; rid 51 answers c2, which is not a choice of the question,
        // scores 0 and fails.
        for ((rid, choice) in listOf(50L to "c1", 51L to "c2")) {
            bob.sendJson(gid, rid, ExamModule.toJson(Submission(1, rid, rid + 1, Gson().toJson(listOf(Answer("q1", c_id = choice))))), null)
        }
        val exam = open(root, "Quiz")
        exam.startActivity(messenger.examModule.getGroupShortcuts(exam, peer).first { it.id == "EXAM_SUBMISSIONS" }.intent)
        val submissions = StartRunner.next(exam)
        await { texts(submissions).contains("Count: 2") }
        submissions.findViewById<View>(R.id.examAutoCorrectBT).performClick()
        // Auto-correct shows a result dialog counting both outcomes: one passed and one failed.
        await { ShadowDialog.getLatestDialog()?.let { StartRunner.find(it.window!!.decorView) { v -> v is TextView && v.text.toString() == "Failed: 1" } } != null }
        assertTrue(StartRunner.find(ShadowDialog.getLatestDialog().window!!.decorView) { it is TextView && it.text.toString() == "Passed: 1" } != null)
        val passed = bob.update(UpdateMessageContentChanged::class.java) { it.rid == 50L }
        // The passing submission gets admin_passed true in its rewritten content.
        assertEquals(true, (ExamModule.parse(Zip.getRawJson(passed.message as ApiJsonMessage)) as Submission).admin_passed)
        // Corrected once: a second auto-correct finds nothing left and opens no second result.
        val result = ShadowDialog.getLatestDialog()
        // The result dialog is closed first, so any dialog showing afterwards would be a new one.
        StartRunner.touch(result.findViewById(R.id.examAutoCorrectDialogOkBT))
        await { !result.isShowing }
        StartRunner.touch(submissions.findViewById(R.id.examAutoCorrectBT))
        await { ShadowToast.getTextOfLatestToast() == "No submissions to correct" }
        // Pending work is run several times so that a late second result dialog would have time to
        // appear before the identity check.
        repeat(10) { StartRunner.idle() }
        assertTrue(ShadowDialog.getLatestDialog() === result)
    }
}
