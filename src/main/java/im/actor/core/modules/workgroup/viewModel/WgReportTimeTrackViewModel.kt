/*
 * Loads a peer's time tracks off the main thread, then builds a daily report and shows total, net
 * and miscellaneous time as formatted strings. The filter works in two stages:
 * setCurrentTypeFilterReport edits a temporary type and period, and calculateReport copies them
 * into the applied ones before it counts the tracks whose start day falls inside the period.
 * clearDateRange copies the applied values back into the temporary ones. So the temporary period
 * must be set before calculateReport, or the report is built from whatever it still holds.
 */
package im.actor.core.modules.workgroup.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import im.actor.core.entity.Peer
import im.actor.core.modules.workgroup.view.entity.WgTimeTrackVM
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.DateUtils
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WgReportTimeTrackViewModel : ViewModel() {

    /**
     * Stays empty until getTimeTrackList finishes, so an earlier report with dates set shows zero
     * totals.
     */
    private var _timeTrackList: List<WgTimeTrackVM> = emptyList()

    //Período de tempo no filtro do relatório
    private val _dateFilterReportTimeTrack = MutableLiveData<DateFilterReportTimeTrack>()

    //Período de tempo no filtro do relatório (temporário) (Que estará sendo editado no calendário)
    private val _dateFilterReportTimeTrackTemp = MutableLiveData<DateFilterReportTimeTrack>()

    //Total de hora trackeada (Em horas)
    private val _totalHourTimeTrack = MutableLiveData<String>()

    //Total de hora trackeada sem o trabalhos variados/Interrupção (Em horas)
    private val _totalHourNetTimeTrack = MutableLiveData<String>()

    //Total para trabalhos variados/Interrupção (Em horas)
    private val _totalHourMiscellaneousWork = MutableLiveData<String>()

    //Mensagem de erro ao selecionar periodo
    private val _validationErrorMessage = MutableLiveData<Int>()

    //Tipo de filtro atual
    private val _currentTypeFilterReport = MutableLiveData<TypeTimeTrackFilter>()

    //Tipo de filtro atual (temporário) (Que estará sendo editado na lista do filtro)
    private val _currentTypeFilterReportTemp = MutableLiveData<TypeTimeTrackFilter>()

    /**
     * Both filters start with null dates, which makes calculateReport stop early, and they must be
     * non-null objects for the `?.` setters below to store anything.
     */
    init {
        _dateFilterReportTimeTrack.value = DateFilterReportTimeTrack(null, null)
        _dateFilterReportTimeTrackTemp.value = DateFilterReportTimeTrack(null, null)
    }

    /**
     * Falls back to the current time while the applied filter has no start date; dateToShowEndDate
     * does the same for the end.
     */
    val dateToShowStartDate: Long get() {
        return _dateFilterReportTimeTrack.value?.startDate ?: Date().time
    }

    val dateToShowEndDate: Long get() {
        return _dateFilterReportTimeTrack.value?.endDate ?: Date().time
    }

    /**
     * Exposed as MutableLiveData, so observers can also write to these values.
     */
    val currentTypeFilterReport: MutableLiveData<TypeTimeTrackFilter> get() {
        return _currentTypeFilterReport
    }

    val totalHourTimeTrack: MutableLiveData<String> get() {
        return _totalHourTimeTrack
    }

    val totalHourNetTimeTrack: MutableLiveData<String> get() {
        return _totalHourNetTimeTrack
    }

    val totalHourMiscellaneousWork: MutableLiveData<String> get() {
        return _totalHourMiscellaneousWork
    }

    val validationErrorMessage: MutableLiveData<Int> get() {
        return _validationErrorMessage
    }

    /**
     * viewModelScope runs on the main dispatcher, so setDefaultReport sets LiveData values on the
     * main thread, and only after the list has loaded; the coroutine is cancelled when the view
     * model is cleared.
     */
    fun getTimeTrackList(peer: Peer) {
        viewModelScope.launch {
            getTimeTrackFromModule(peer)

            setDefaultReport()
        }
    }

    /**
     * The module call runs on the IO dispatcher to keep it off the main thread, and the coroutine
     * waits for the result.
     */
    private suspend fun getTimeTrackFromModule(peer: Peer) {
        withContext(Dispatchers.IO) {
            _timeTrackList = ActorSDKMessenger.messenger().workgroupModule.getTimeTracks(peer)
        }
    }

    /**
     * DAILY puts today into the temporary filter, and calculateReport then applies it.
     */
    private fun setDefaultReport() {
        setCurrentTypeFilterReport(TypeTimeTrackFilter.DAILY)
        calculateReport()
    }

    /**
     * Skips the recalculation only when the end date is exactly 0; a null end date still
     * recalculates.
     */
    fun setStartDate(date: Long) {
        _dateFilterReportTimeTrack.value?.startDate = date
        if (_dateFilterReportTimeTrack.value?.endDate == 0L) {
            return
        }

        calculateReport()
    }

    fun setEndDate(date: Long) {
        _dateFilterReportTimeTrack.value?.endDate = date
        // Same as in setStartDate: only a start date of exactly 0 skips the recalculation.
        if (_dateFilterReportTimeTrack.value?.startDate == 0L) {
            return
        }

        calculateReport()
    }

    /**
     * Applies the temporary filter and type, then recomputes all three totals; it does nothing if
     * the temporary filter is null.
     */
    fun calculateReport() {
        val filter = _dateFilterReportTimeTrackTemp.value
        if (filter != null) {
            // The applied filter gets its own copy, so later edits to the temporary one stay apart.
            _dateFilterReportTimeTrack.value =
                DateFilterReportTimeTrack(startDate = filter.startDate, endDate = filter.endDate)

            _currentTypeFilterReport.value = _currentTypeFilterReportTemp.value
            //data inicial
            val startDate = filter.startDate
            //data final
            val endDate = filter.endDate
            // The applied copy and type are already set at this point, but the totals keep their
            // earlier values.
            if (startDate == null || endDate == null) {
                return
            }

            // Both ends are cut to local midnight so the range is compared by calendar day; a
            // start at 15:30 and an end at 09:00 on the same day both become 00:00 of that day and
            // pass the check.
            val calendarStartDate = Calendar.getInstance()
            val calendarEndDate = Calendar.getInstance()

            calendarStartDate.timeInMillis = startDate
            calendarEndDate.timeInMillis = endDate

            calendarStartDate.set(Calendar.HOUR_OF_DAY, 0)
            calendarStartDate.clear(Calendar.MINUTE)
            calendarStartDate.clear(Calendar.SECOND)
            calendarStartDate.clear(Calendar.MILLISECOND)

            calendarEndDate.set(Calendar.HOUR_OF_DAY, 0)
            calendarEndDate.clear(Calendar.MINUTE)
            calendarEndDate.clear(Calendar.SECOND)
            calendarEndDate.clear(Calendar.MILLISECOND)

            // A start day after the end day posts the error string resource and blanks the totals
            // instead of computing them.
            if (calendarStartDate.timeInMillis > calendarEndDate.timeInMillis) {
                _validationErrorMessage.value = R.string.wg_date_range_report_picker_error_not_valid
                _totalHourTimeTrack.value = ""
                _totalHourNetTimeTrack.value = ""
                _totalHourMiscellaneousWork.value = ""
                return
            }

            // These two calendars are reused on every pass so that no new instance is made per
            // track.
            val calendarStartDateList = Calendar.getInstance()
            val calendarEndDateList = Calendar.getInstance()
            val listTimeTrackFilter = ArrayList<WgTimeTrackVM>()
            // A track counts only by the day it starts: with the range Monday to Monday, a track
            // from Monday 23:00 to Tuesday 01:00 is counted with all 120 minutes.
            for (timeTrack in _timeTrackList) {
                calendarStartDateList.timeInMillis = timeTrack.startDate
                calendarEndDateList.timeInMillis = timeTrack.endDate

                calendarStartDateList.set(Calendar.HOUR_OF_DAY, 0)
                calendarStartDateList.clear(Calendar.MINUTE)
                calendarStartDateList.clear(Calendar.SECOND)
                calendarStartDateList.clear(Calendar.MILLISECOND)

                calendarEndDateList.set(Calendar.HOUR_OF_DAY, 0)
                calendarEndDateList.clear(Calendar.MINUTE)
                calendarEndDateList.clear(Calendar.SECOND)
                calendarEndDateList.clear(Calendar.MILLISECOND)

                //calendarStartDateList (Data do timetrack)
                if (calendarStartDateList.timeInMillis >= calendarStartDate.timeInMillis
                    && calendarStartDateList.timeInMillis <= calendarEndDate.timeInMillis
                ) {
                    listTimeTrackFilter.add(timeTrack)
                }
            }

            var totalMinute = 0
            for (item in listTimeTrackFilter) {
                // Dividing by 60000.0 keeps the fraction before rounding, so 5 400 000 ms gives 90
                // and 90 000 ms gives 1.5, which rounds to 2; each track is rounded on its own
                // before the sum.
                val diffMin = ((item.endDate - item.startDate) / (1000 * 60.0)).roundToInt()
                totalMinute += diffMin
            }

            var totalMinuteMiscellaneousWork = 0
            for (item in listTimeTrackFilter) {
                // miscellaneousDuration is added to the same minute count as the tracked spans.
                totalMinuteMiscellaneousWork += item.miscellaneousDuration
            }

            // Net time becomes negative when miscellaneous work exceeds tracked time; Kotlin's `/`
            // and `%` then give, for -90, -1 hour and -30 minutes.
            val totalMinuteNet = totalMinute - totalMinuteMiscellaneousWork

            // Example: 135 minutes give 2 hours and 15 minutes.
            val timeTotalHour = totalMinute / 60
            val timeTotalMin = totalMinute % 60

            _totalHourTimeTrack.value = ActorSDKMessenger.messenger().formatter.formatTime(
                timeTotalHour,
                timeTotalMin)

            val timeTotalHourNet = totalMinuteNet / 60
            val timeTotalMinuteNet = totalMinuteNet % 60

            _totalHourNetTimeTrack.value = ActorSDKMessenger.messenger().formatter.formatTime(
                timeTotalHourNet,
                timeTotalMinuteNet)

            val timeTotalHourMiscellaneousWork = totalMinuteMiscellaneousWork / 60
            val timeTotalMinuteMiscellaneousWork = totalMinuteMiscellaneousWork % 60

            _totalHourMiscellaneousWork.value =
                ActorSDKMessenger.messenger().formatter.formatTime(
                    timeTotalHourMiscellaneousWork,
                    timeTotalMinuteMiscellaneousWork)
        }
    }

    /**
     * Changes only the temporary type and period, so the report shows nothing new until
     * calculateReport. The dates are set on the object held by the LiveData rather than through a
     * new value, which does not notify observers of the temporary filter.
     */
    fun setCurrentTypeFilterReport(
        value: TypeTimeTrackFilter,
        startDate: Long? = null,
        endDate: Long? = null
    ) {
        //Tipo de filtro atual
        _currentTypeFilterReportTemp.value = value

        //Pegando sempre o dia atual e auterando o ínicio e fim do período de acordo o tipo
        val nowDate = Date().time
        // DAILY sets both ends to now, which calculateReport cuts to today's midnight, so the
        // range is today.
        when (value) {
            TypeTimeTrackFilter.DAILY -> {
                //Atualizando período do filtro
                _dateFilterReportTimeTrackTemp.value?.startDate = nowDate
                _dateFilterReportTimeTrackTemp.value?.endDate = nowDate
            }
            TypeTimeTrackFilter.WEEKLY -> {
                // WEEKLY, MONTHLY and YEARLY take the range that DateUtils returns for the current
                // time.
                val period = DateUtils.getWeek(nowDate)
                //Atualizando período do filtro
                _dateFilterReportTimeTrackTemp.value?.startDate = period.startDate
                _dateFilterReportTimeTrackTemp.value?.endDate = period.endDate

            }
            TypeTimeTrackFilter.MONTHLY -> {
                val period = DateUtils.getMonth(nowDate)
                //Atualizando período do filtro
                _dateFilterReportTimeTrackTemp.value?.startDate = period.startDate
                _dateFilterReportTimeTrackTemp.value?.endDate = period.endDate

            }
            TypeTimeTrackFilter.YEARLY -> {
                val period = DateUtils.getYear(nowDate)
                //Atualizando período do filtro
                _dateFilterReportTimeTrackTemp.value?.startDate = period.startDate
                _dateFilterReportTimeTrackTemp.value?.endDate = period.endDate
            }
            // Only non-null arguments replace a date, so a start and an end chosen in two separate
            // calls add up to one range, and a missing side keeps its earlier value.
            TypeTimeTrackFilter.SELECTIVE -> {
                //Atualizando período do filtro
                if (startDate != null) {
                    _dateFilterReportTimeTrackTemp.value?.startDate = startDate
                }
                if (endDate != null) {
                    _dateFilterReportTimeTrackTemp.value?.endDate = endDate
                }
            }
        }
    }

    /**
     * Discards unapplied edits by copying the applied filter and type back into the temporary ones.
     */
    fun clearDateRange() {
        // A copy is made because a shared object would let later SELECTIVE edits to the temporary
        // filter change the applied one too.
        _dateFilterReportTimeTrackTemp.value = _dateFilterReportTimeTrack.value?.let {
            DateFilterReportTimeTrack(startDate = it.startDate, endDate = it.endDate)
        }
        _currentTypeFilterReportTemp.value = _currentTypeFilterReport.value
    }
}
