/*
 * Pins what ExamModule.remainingTime returns for times around the current clock: null when nothing
 * limits the time, otherwise a time left that goes negative, stops at zero, or is capped by the
 * exam's end.
 */
package im.actor.core.modules.exam

import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The time a submission has left, which both exam groups and courses' exams go by.
 */
class ExamRulesTest {

    @Test
    fun aSubmissionEndsAtItsDurationOrTheExamsEndWhicheverComesFirst() {
        val now = Date().time
        assertNull(ExamModule.remainingTime(null, 0, null, now))
        assertTrue(ExamModule.remainingTime(now + 60_000, 10, null, now)!! < 0)
        // Eleven minutes after the start on a ten-minute duration gives exactly 0, not a negative
        // number.
        assertEquals(0L, ExamModule.remainingTime(null, 10, null, now - 11 * 60_000))
        val left = ExamModule.remainingTime(now - 60_000, 10, null, now - 60_000)!!
        assertTrue(left in 8 * 60_000..9 * 60_000)
        // An end one minute away caps the time left even though the duration is ten minutes.
        val toTheEnd = ExamModule.remainingTime(null, 10, now + 60_000, now)!!
        assertTrue(toTheEnd in 1..60_000)
    }
}
