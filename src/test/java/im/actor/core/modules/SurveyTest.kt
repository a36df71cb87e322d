/*
 * Drives survey groups through their screens: the admin designs questions, settings, a start page
 * and a participants form, and a member answers. The admin also reviews submissions, scores one
 * and reads results and exports. GroupScreensTest supplies the SURVEY group `peer`, the messenger
 * and the screen helpers; this class adds a way to open shortcuts by id, set the schema directly
 * and read stored submissions. Each step clicks, types or picks a menu item, then waits with
 * StartRunner.await for the asynchronous save before checking the module's schema, questions or
 * submissions. Submissions come from three sources: the module's addSubmission, the answer
 * screens, and bob's messages sent into the group.
 */
package im.actor.core.modules

import android.app.Activity
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.github.mikephil.charting.charts.PieChart
import com.google.gson.Gson
import im.actor.core.Awaits.await
import im.actor.core.api.ApiGroupType
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.survey.SurveyModule
import im.actor.core.modules.survey.entity.Answer
import im.actor.core.modules.survey.entity.Choice
import im.actor.core.modules.survey.entity.Question
import im.actor.core.modules.survey.entity.Schema
import im.actor.core.modules.survey.entity.Submission
import im.actor.core.modules.survey.storage.SurveyStorage
import im.actor.core.modules.survey.util.JsonProcessor
import im.actor.runtime.Zip
import im.actor.sdk.R
import im.actor.sdk.util.GlobalUtils
import java.io.File
import jxl.Workbook
import kotlinx.coroutines.runBlocking
import link.zamin.balonet.StartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Survey groups: the admin designs, sets up and reviews a survey, members answer it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class SurveyTest : GroupScreensTest(ApiGroupType.SURVEY) {

    /**
     * A getter rather than a stored value, so it always follows the messenger that the base class
     * holds at the moment of use.
     */
    private val module: SurveyModule get() = messenger.surveyModule

    /**
     * Empties every SurveyStorage table whenever the base class calls it.
     */
    override fun clearStorage() = SurveyStorage.database.clearAllTables()

    /**
     * Sort keys 1 to 3 fix the order: q1 rates, q2 is a required multiple choice with c1 Red and
     * c2 Blue, and q3 is descriptive. The answer order, the result rows and the CSV checks below
     * all rely on these ids and titles.
     */
    private val questions = arrayListOf(
        Question("q1", "How was it?", q_type = Question.TYPE_RATE, sort_key = 1),
        Question("q2", "Which colour?", q_type = Question.TYPE_MULTIPLE_CHOICE, isRequired = true, sort_key = 2,
            choices = arrayListOf(Choice("c1", "Red", null, null), Choice("c2", "Blue", null, null))),
        Question("q3", "Anything else?", q_type = Question.TYPE_DESCRIPTIVE, sort_key = 3)
    )

    /**
     * The default schema carries only the questions and leaves its first three fields null; await
     * blocks until the module's promise settles.
     */
    private fun setSchema(schema: Schema = Schema(null, null, null, questions)) {
        await(module.setSchema(peer, schema))
    }

    // The start button acts once the last unfinished submission has been looked up.
    private fun home() = home(R.id.surveyStartBT).also { home ->
        StartRunner.await { home.get().view<View>(R.id.surveyStartBT).hasOnClickListeners() && !GlobalUtils.isConnecting() }
    }

    /**
     * Opens the intent of the shortcut with the given id; first throws NoSuchElementException if
     * the group offers no such shortcut.
     */
    private fun shortcut(from: Activity, id: String) = open<Activity>(module.getGroupShortcuts(from, peer).first { it.id == id }.intent)

    /**
     * Blocks on the suspend lookup, so every call returns the stored state as of that moment.
     */
    private fun submissions() = runBlocking { module.getSubmissions(peer) }

    @Test
    fun adminDesignsAQuestionWithItsChoices() {
        val questionsScreen = shortcut(home().get(), "SURVEY_QUESTIONS")
        questionsScreen.get().view<View>(R.id.surveyQuestionAddItemFAB).performClick()
        val edit = next(questionsScreen.get())
        edit.view<EditText>(R.id.surveyQuestionTitleET).setText("Which colour?")
        // The type constant is used directly as the spinner position, so the spinner's entries are
        // in type-constant order.
        edit.view<Spinner>(R.id.surveyQuestionTypesSP).setSelection(Question.TYPE_MULTIPLE_CHOICE)
        menu(edit, R.id.next)
        // A multiple-choice question without choices is refused with a toast, and the editor stays
        // open.
        assertEquals(edit.getString(R.string.choices_is_empty), ShadowToast.getTextOfLatestToast())

        edit.view<View>(R.id.surveyQuestionAddChoiceIV).performClick()
        val choice = next(edit)
        choice.view<EditText>(R.id.surveyChoiceTitleET).setText("Red")
        menu(choice, R.id.next)
        // Confirming the choice closes its editor and returns to the question editor, which can
        // now be confirmed.
        assertTrue(choice.isFinishing)
        menu(edit, R.id.next)
        assertTrue(edit.isFinishing)

        questionsScreen.pause().resume()
        menu(questionsScreen.get(), R.id.formMenuSaveIT)
        // Saving is asynchronous; without this wait, single() could see an empty list.
        StartRunner.await { module.getQuestions(peer).isNotEmpty() }
        val saved = module.getQuestions(peer).single()
        assertEquals("Which colour?", saved.title)
        assertEquals(Question.TYPE_MULTIPLE_CHOICE, saved.q_type)
        assertEquals(listOf("Red"), saved.choices!!.map { it.title })
        StartRunner.await { questionsScreen.get().isFinishing }
    }

    @Test
    fun aMemberAnswersEveryQuestionAndFinishes() {
        setSchema()
        val home = home()
        home.get().view<View>(R.id.surveyStartBT).performClick()
        val answer = next(home.get())
        val pager = answer.view<ViewPager2>(R.id.surveyAnswerVP)
        // Pager pages are laid out asynchronously, so the rating bar is used only once it is on
        // screen.
        StartRunner.await { answer.view<View>(R.id.surveyAnswerItemRateRB)?.isShown == true }
        answer.view<RatingBar>(R.id.surveyAnswerItemRateRB).rating = 4f
        answer.view<View>(R.id.surveyAnswerNextQuestionBT).performClick()
        StartRunner.await { pager.currentItem == 1 && answer.view<View>(R.id.surveyAnswerItemChoicesRV)?.isShown == true }

        // The colour question is required: no choice, no next question.
        answer.view<View>(R.id.surveyAnswerNextQuestionBT).performClick()
        assertEquals(answer.getString(R.string.survey_answer_required), ShadowToast.getTextOfLatestToast())
        assertEquals(1, pager.currentItem)
        val choices = answer.view<RecyclerView>(R.id.surveyAnswerItemChoicesRV)
        // Row 1 is Blue, which is why c2 is the expected answer below.
        choices.getChildAt(1).performClick()
        answer.view<View>(R.id.surveyAnswerNextQuestionBT).performClick()
        StartRunner.await { pager.currentItem == 2 && answer.view<View>(R.id.surveyAnswerItemTextET)?.isShown == true }
        answer.view<EditText>(R.id.surveyAnswerItemTextET).setText("More blue")
        answer.view<View>(R.id.surveyAnswerFinishBT).performClick()
        // Finishing asks for confirmation before the submission is completed.
        confirm()
        StartRunner.await { answer.isFinishing }

        val submission = submissions().single()
        // Status 1 marks a finished submission; after the admin marks one passed, the review test
        // expects 2.
        assertEquals(1, submission.status)
        // Each answer is read as its rate, else its choice id, else its text: the 4f rating is
        // stored as "4.0", Blue as "c2", and the free text as typed.
        assertEquals(listOf("4.0", "c2", "More blue"), submission.answersList.map { it.rate ?: it.c_id ?: it.text })
    }

    @Test
    fun anUnfinishedSubmissionIsContinued() {
        setSchema()
        val home = home()
        home.get().view<View>(R.id.surveyStartBT).performClick()
        val first = next(home.get())
        // PARAM_1 carries the submission's random id, so the check below proves that the same
        // submission is reopened.
        val rid = first.intent.getLongExtra("PARAM_1", 0)
        first.finish()
        home.pause().resume()
        val start = home.get().view<TextView>(R.id.surveyStartBT)
        // After the home screen's pause and resume, the start button's label turns to
        // survey_continue once the unfinished submission is found.
        StartRunner.await { start.text == home.get().getString(R.string.survey_continue) }
        start.performClick()
        assertEquals(rid, next(home.get()).intent.getLongExtra("PARAM_1", 0))
    }

    @Test
    fun theSubmissionLimitStopsANewStart() {
        // With a limit of 1, the one submission added under random id 5 uses up the allowance once
        // it is no longer pending.
        setSchema(Schema(null, null, null, questions, submission_limit = 1))
        module.addSubmission(peer, Submission(1, 1000L), 5L)
        StartRunner.await { submissions().any { !it.isPending } }
        val home = home()
        home.get().view<View>(R.id.surveyStartBT).performClick()
        // Draining queued work makes sure the refusal toast has been shown before it is read.
        StartRunner.idle()
        assertEquals(home.get().getString(R.string.survey_answer_error), ShadowToast.getTextOfLatestToast())
        // No new submission is created; the count stays at 1.
        assertEquals(1, submissions().size)
    }

    /**
     * Bob answers: a submission message from him into the group.
     */
    private fun bobAnswers(rid: Long, vararg answers: Answer) {
        // The answers are serialized by Gson into a JSON string inside the submission, which is
        // itself sent as a JSON message.
        bobSends(rid, Zip.createApiJsonMessage(JsonProcessor.toJson(Submission(1, 2000L, 3000L, Gson().toJson(answers)))))
    }

    @Test
    fun adminReviewsEachSubmissionAndMarksOnePassed() {
        setSchema()
        // The member's own submission (random id 5, choice c1) sits beside bob's (random id 6), so
        // the review must tell them apart.
        module.addSubmission(peer, Submission(1, 1000L, 1500L, Gson().toJson(listOf(Answer("q2", c_id = "c1")))), 5L)
        bobAnswers(6L, Answer("q2", c_id = "c2"), Answer("q3", text = "Fine"))
        StartRunner.await { submissions().size == 2 }

        val list = shortcut(home().get(), "SURVEY_SUBMISSIONS").get()
        val rows = list.view<RecyclerView>(R.id.surveyAnswerSubmissionRV)
        StartRunner.await { rows.childCount == 2 }
        // Row order is not fixed, so bob's row is found by its sender text.
        val bobRow = (0 until 2).map { rows.getChildAt(it) }.first {
            it.findViewById<TextView>(R.id.surveySubmissionItemSenderTV).text.toString() == "bob"
        }
        bobRow.performClick()
        val one = next(list)
        StartRunner.await { StartRunner.texts(one).contains("Fine") }
        // The admin scores bob's descriptive answer.
        val answers = one.view<RecyclerView>(R.id.surveySubmissionAnswersRV)
        (0 until answers.childCount).map { answers.getChildAt(it) }.first { it.findViewById<TextView>(R.id.surveySubmissionAnswerValueTV)?.text == "Fine" }.performClick()
        val correction = next(one)
        correction.view<EditText>(R.id.surveyCorrectionScoreET).setText("3")
        menu(correction, R.id.next)
        // The score typed as "3" is stored as 3.0 on bob's q3 answer only.
        StartRunner.await { submissions().first { it.randomId == 6L }.answersList.first { it.q_id == "q3" }.admin_score == 3.0 }
        menu(one, R.id.passed)
        // Marking passed moves bob's submission to status 2 and sets passed; the other submission
        // stays at 1.
        StartRunner.await { submissions().first { it.randomId == 6L }.status == 2 }
        assertEquals(true, submissions().first { it.randomId == 6L }.passed)
        assertEquals(1, submissions().first { it.randomId == 5L }.status)
    }

    @Test
    fun resultsAndExportsCountTheAnswers() {
        setSchema()
        // Both submissions pick c2, so the colour question counts Blue 2 of 2 (100%) and Red 0.
        module.addSubmission(peer, Submission(1, 1000L, 1500L, Gson().toJson(listOf(Answer("q2", c_id = "c2")))), 5L)
        bobAnswers(6L, Answer("q2", c_id = "c2"), Answer("q3", text = "Fine"))
        StartRunner.await { submissions().size == 2 }
        val home = home().get()

        val results = shortcut(home, "SURVEY_RESULTS").get()
        val rows = results.view<RecyclerView>(R.id.surveyResultRV)
        // One row per question; row 1 is the colour question.
        StartRunner.await { rows.childCount == 3 }
        rows.getChildAt(1).performClick()
        val colour = next(results)
        StartRunner.await { colour.view<TextView>(R.id.formQuestionResultTV).text.contains("Blue: 2 (100%)") }
        val pie = colour.view<PieChart>(R.id.questionResultPieChart)
        // The pie holds raw counts, 0 and 2, while the chart itself is set to show percentages.
        assertEquals(listOf("Red" to 0f, "Blue" to 2f), pie.data.dataSet.entries.map { it.label to it.value })
        assertTrue(pie.isShown && pie.isUsePercentValuesEnabled)

        // The exports write into the public Downloads directory, which is created first so the
        // files can be written.
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        downloads.mkdirs()
        val export = shortcut(home, "SURVEY_EXPORT").get()
        export.view<View>(R.id.exportCSV).performClick()
        export.view<View>(R.id.exportExcel).performClick()
        val csv = File(export.view<TextView>(R.id.openCSVFile).text.toString())
        val xls = File(export.view<TextView>(R.id.openExcelFile).text.toString())
        StartRunner.await { export.view<View>(R.id.openCSVFile).isShown && export.view<View>(R.id.openExcelFile).isShown }
        val text = csv.readText()
        // Each choice appears as its title, then its percentage written with a leading "%", then
        // its count: "%0" and "0" for Red, "%100" and "2" for Blue.
        assertTrue(text, text.contains("\"Which colour?\",\"Red\",\"%0\",\"0\",\"Blue\",\"%100\",\"2\""))
        val sheet = Workbook.getWorkbook(xls).getSheet(0)
        // jxl's getCell takes the column first and the row second, both zero-based.
        assertEquals("Which colour?", sheet.getCell(1, 4).contents)
        assertEquals("2", sheet.getCell(5, 5).contents)
    }

    @Test
    fun theCsvExportHeadsEveryAnswerColumnAndKeepsQuotes() {
        setSchema(Schema(null, null, null, arrayListOf(
            Question("q1", "How was it?", q_type = Question.TYPE_RATE, sort_key = 1),
            Question("q2", "Say \"hi\"?", q_type = Question.TYPE_DESCRIPTIVE, sort_key = 2))))
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs()
        val export = shortcut(home().get(), "SURVEY_EXPORT").get()
        StartRunner.touch(export.view(R.id.exportCSV))
        StartRunner.await { export.view<View>(R.id.openCSVFile).isShown }
        val lines = File(export.view<TextView>(R.id.openCSVFile).text.toString()).readLines()
        // The rating's six answer columns each have a heading.
        assertEquals(lines[1].count { it == ',' }, lines[0].count { it == ',' })
        // Inner quotes are doubled as CSV requires, and the title cell is followed by a comma.
        assertEquals("\"Say \"\"hi\"\"?\",", lines[2])
    }

    @Test
    fun adminSetsTheStartPageAndTheLimit() {
        val home = home()
        val settings = shortcut(home.get(), "SURVEY_SETTINGS").get()
        settings.view<EditText>(R.id.surveySettingSubmissionLimits).setText("2")
        // A click on the container turns the survey's disabled flag on.
        settings.view<View>(R.id.surveySettingDisabledContainerCL).performClick()
        menu(settings, R.id.next)
        // The limit typed as "2" arrives in the schema as the number 2 once saved.
        StartRunner.await { module.getSchema(peer).submission_limit == 2 }
        assertTrue(module.getSchema(peer).disabled)

        val page = shortcut(home.get(), "SURVEY_START_PAGE").get()
        page.view<EditText>(R.id.surveyPageDescB).setText("Welcome")
        menu(page, R.id.next)
        StartRunner.await { module.getSchema(peer).start_page?.desc == "Welcome" }
        home.pause().resume()
        // After the pause and resume, the home screen shows the saved start page description.
        StartRunner.await { StartRunner.texts(home.get()).contains("Welcome") }
    }

    @Test
    fun theParticipantsFormIsDesignedAndFilledBeforeTheAnswers() {
        val home = home()
        val design = shortcut(home.get(), "SURVEY_INFO_PAGE")
        design.get().view<View>(R.id.surveyInfoAddFieldFAB).performClick()
        StartRunner.idle()
        // The dialog item's position is the element type constant, which picks a single-line text
        // field.
        dialog().listView.performItemClick(null, BaseFormElement.TYPE_EDITTEXT_TEXT_SINGLELINE, 0)
        val field = next(design.get())
        field.view<EditText>(R.id.formBuilderTitleET).setText("City")
        field.view<CheckBox>(R.id.formBuilderFlagsRequiredCB).isChecked = true
        menu(field, R.id.next)
        design.pause().resume()
        menu(design.get(), R.id.next)
        StartRunner.await { module.getInfoPageJsonSchema(peer)?.contains("City") == true }
        // The schema read back already holds the info page; only the questions are added before it
        // is saved again.
        setSchema(module.getSchema(peer).also { it.questions = questions })

        home.get().view<View>(R.id.surveyStartBT).performClick()
        val info = next(home.get())
        val city = info.view<EditText>(R.id.formElementValue)
        StartRunner.await { city.isShown }
        // City is required, so leaving it empty blocks the step, and no submission is created.
        menu(info, R.id.next)
        assertTrue(submissions().isEmpty())
        city.setText("Rome")
        menu(info, R.id.next)
        val answer = next(info)
        // Filling the form creates the submission, and the answer screen opens with that
        // submission's random id.
        assertEquals(answer.intent.getLongExtra("PARAM_1", 0), submissions().single().randomId)
        assertTrue(submissions().single().info!!.contains("Rome"))
    }
}
