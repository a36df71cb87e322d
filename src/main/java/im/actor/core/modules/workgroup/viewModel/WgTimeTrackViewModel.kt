package im.actor.core.modules.workgroup.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import im.actor.core.entity.MessageQuote
import im.actor.core.entity.Peer
import im.actor.core.entity.content.system.TimeTrackContent
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger.messenger
import java.util.Calendar

/**
 * The time record being entered: its day, the entrance and exit on that day, the minutes of
 * miscellaneous work and a description. The texts to show follow each change; the net working
 * time is the time from entrance to exit less the miscellaneous work.
 */
class WgTimeTrackViewModel : ViewModel() {

    private val input = TimeTrackInput()
    private var entrance: Pair<Int, Int>? = null
    private var exit: Pair<Int, Int>? = null

    var selectedDate = 0L
        private set
    var miscellaneousTime: Pair<Int, Int>? = null
        private set

    val dateDisplay = MutableLiveData<String?>()
    val entranceTimeDisplay = MutableLiveData<String?>()
    val exitTimeDisplay = MutableLiveData<String?>()
    val miscellaneousTimeDisplay = MutableLiveData<String?>()
    val descriptionDisplay = MutableLiveData<String?>()
    val pureTimeTrack = MutableLiveData<Pair<Int, Int>?>()
    val validationErrorMessage = MutableLiveData<Int?>()

    /**
     * The picker of a time not set yet opens at the other time, or at the current hour.
     */
    val defaultEntranceTime get() = entrance ?: exit ?: now()
    val defaultExitTime get() = exit ?: entrance ?: now()

    private fun now() = Calendar.getInstance().let { it.get(Calendar.HOUR_OF_DAY) to it.get(Calendar.MINUTE) }

    fun setDefaultValue(content: TimeTrackContent) {
        setDate(content.startDate)
        setStartDate(hourOf(content.startDate), minuteOf(content.startDate))
        setEndDate(hourOf(content.endDate), minuteOf(content.endDate))
        setMiscellaneousDuration(content.miscellaneousDuration / 60, content.miscellaneousDuration % 60)
        descriptionDisplay.value = content.description
    }

    private fun hourOf(millis: Long) = Calendar.getInstance().apply { timeInMillis = millis }.get(Calendar.HOUR_OF_DAY)

    private fun minuteOf(millis: Long) = Calendar.getInstance().apply { timeInMillis = millis }.get(Calendar.MINUTE)

    fun setDate(millis: Long) {
        selectedDate = millis
        dateDisplay.value = messenger().formatter.formatDateFull(millis)
        calculate()
    }

    fun setStartDate(hour: Int, minute: Int) {
        entrance = hour to minute
        entranceTimeDisplay.value = messenger().formatter.formatTime(hour, minute)
        calculate()
    }

    fun setEndDate(hour: Int, minute: Int) {
        exit = hour to minute
        exitTimeDisplay.value = messenger().formatter.formatTime(hour, minute)
        calculate()
    }

    fun setMiscellaneousDuration(hours: Int, minutes: Int) {
        miscellaneousTime = hours to minutes
        input.miscellaneousDuration = hours * 60 + minutes
        miscellaneousTimeDisplay.value = messenger().formatter.formatTime(hours, minutes)
        calculate()
    }

    /**
     * Puts the entrance and exit on the chosen day; the net time is shown once both are set.
     */
    private fun calculate() {
        input.startDate = entrance?.let { onDay(it) } ?: 0
        input.endDate = exit?.let { onDay(it) } ?: 0
        if (entrance == null || exit == null) return
        val minutes = ((input.endDate - input.startDate) / 60_000).toInt() - input.miscellaneousDuration
        pureTimeTrack.value = minutes / 60 to minutes % 60
    }

    private fun onDay(time: Pair<Int, Int>) = Calendar.getInstance().apply {
        timeInMillis = selectedDate
        set(Calendar.HOUR_OF_DAY, time.first)
        set(Calendar.MINUTE, time.second)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * A record needs its entrance and exit, the exit after the entrance and the miscellaneous
     * work within them; otherwise the error is told and nothing is sent.
     */
    private fun validate(description: String): TimeTrackContent? {
        input.description = description
        validationErrorMessage.value = when {
            entrance == null || exit == null -> R.string.wg_time_track_error_times
            input.endDate - input.startDate <= input.miscellaneousDuration * 60_000L -> R.string.wg_time_track_error_range
            else -> return TimeTrackContent.create(input.startDate, input.endDate, input.miscellaneousDuration, input.description)
        }
        return null
    }

    fun submitTimeTrack(overridePeer: Peer, quotedMessage: MessageQuote?, description: String): Boolean {
        val content = validate(description) ?: return false
        messenger().workgroupModule.send(overridePeer, content, quotedMessage)
        return true
    }

    /**
     * An unchanged record is not sent again.
     */
    fun updateTimeTrack(overridePeer: Peer, messageRid: Long, description: String, old: TimeTrackContent?): Boolean {
        val content = validate(description) ?: return false
        if (content != old) messenger().workgroupModule.update(overridePeer, messageRid, content)
        return true
    }
}
