/*
 * Supplies a calendar screen with LiveData of holiday occasions, per-day event colour schemes and
 * day-grouped event lists, all in the calendar type the application is set to (Persian or
 * Gregorian; Hijri throws NotImplementedError). Two server lookups, Islamic month offsets and the
 * occasion list, are fetched with RequestLoadCollectionData and written to local DAOs. They come
 * back through the DAOs' live queries into the occasions mediator, which rebuilds a map from day
 * key to Calendar whenever either source changes. Event lists read the event DAO, optionally keep
 * only group events under a network id, get one header per day, and then have occasion text,
 * holiday and weekend flags written into those headers. Day keys come from Calendar.toString(), so
 * the occasion and event maps share the same kind of key.
 */
package im.actor.core.modules.workspace.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import im.actor.core.api.rpc.RequestLoadCollectionData
import im.actor.core.api.rpc.ResponseLoadCollectionData
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.modules.workspace.calendar.entity.Calendar
import im.actor.core.modules.workspace.entity.CalendarItem
import im.actor.core.modules.workspace.entity.CalendarItemType
import im.actor.core.modules.workspace.storage.CalendarType
import im.actor.core.modules.workspace.storage.IslamicOffsetModel
import im.actor.core.modules.workspace.storage.OccasionModel
import im.actor.core.modules.workspace.storage.WorkspaceStorage
import im.actor.core.network.RpcCallback
import im.actor.core.network.RpcException
import im.actor.runtime.Zip
import im.actor.sdk.ActorSDKApplication
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.persian.calendar.core.models.AbstractDate
import im.actor.sdk.util.persian.calendar.core.models.CivilDate
import im.actor.sdk.util.persian.calendar.core.models.IslamicDate
import im.actor.sdk.util.persian.calendar.core.models.PersianDate
import im.actor.sdk.util.persian.calendar.helpers.DateConverter

class WorkspaceViewModel : ViewModel() {

    /**
     * Set while an offset request is in flight so that repeated calls to getIslamicOffset do not
     * start a second request; both callbacks clear it.
     */
    private var loadIslamicOffsetLocked = false
    /**
     * Same guard for the occasion request; it is cleared before the fallback retry so that the
     * recursive call is not rejected.
     */
    private var loadOccasionLocked = false
    /**
     * Today in the active calendar type; its year anchors the windows of previous, current and
     * next year used by every occasion calculation.
     */
    private val currentDate: Calendar
    private val islamicOffsetDao = WorkspaceStorage.getDatabase().islamicOffsetDao()
    private var isIslamicOffsetLoaded = false
    /**
     * Posted true when the offset request starts and false when it ends, whether it succeeds or
     * fails; feeds isLoading.
     */
    internal val isIslamicOffsetLoading = MutableLiveData(false)
    /**
     * Derived from the offset DAO's live query, so it follows whatever addIslamicOffset last
     * stored.
     */
    private val islamicOffset: LiveData<HashMap<String/*{year}/{month}*/, IslamicOffsetModel>>
    private val occasionDao = WorkspaceStorage.getDatabase().occasionDao()
    private var isOccasionLoaded = false
    internal val isOccasionLoading = MutableLiveData(false)
    /**
     * Day key to a Calendar carrying the merged occasion of that day, rebuilt by setUpOccasions on
     * each source change.
     */
    private val occasions: MediatorLiveData<Map<String, Calendar>>
    private val eventsDao = WorkspaceStorage.getDatabase().eventDao()

    internal val calendarType: CalendarType
        get() = ActorSDKApplication.getCalendarType()

    /**
     * True while either fetch is running: both mediator sources recompute it from their own new
     * value and the other flag's current value.
     */
    val isLoading: MediatorLiveData<Boolean>

    init {
        // Builds today in the active calendar; in Persian mode the current civil date is
        // converted, so currentDate.year is a Persian year.
        val today: AbstractDate = when (calendarType) {
            CalendarType.PERSIAN -> DateConverter.civilToPersian(CivilDate())
            CalendarType.GREGORIAN -> CivilDate()
            CalendarType.HIJRI -> throw NotImplementedError("CalendarType.HIJRI is not implemented")
        }
        currentDate = createCalendar(today.year, today.month, today.dayOfMonth)
        currentDate.isCurrentDay = true

        // Epoch milliseconds of the last successful offset fetch; 0 means it has never been
        // fetched.
        val offsetLastLoadedDate = ActorSDKMessenger.messenger().preferences.getLong("islamic_offset_last_loaded_date", 0)
        val now = System.currentTimeMillis()
        // One day is 1000*60*60*24 = 86,400,000 ms; if the last load was at T and now is
        // T+90,000,000, the data counts as stale.
        val is24HourLater = now >= offsetLastLoadedDate + 1000 * 60 * 60 * 24
        // Starts as loaded only if a timestamp exists; the next line can still clear it when the
        // data is a day old.
        isIslamicOffsetLoaded = offsetLastLoadedDate != 0L

        // if it's been 24 hours since last loading islamicOffset so it should be loaded again.
        if (!isIslamicOffsetLoaded || is24HourLater) isIslamicOffsetLoaded = false

        // Re-keys each emitted list by "year/month" so calculateIslamicOffset can look up one
        // month directly; a later row with the same key replaces an earlier one.
        islamicOffset = islamicOffsetDao.getAllLive().map {
            val map = HashMap<String, IslamicOffsetModel>()
            for (model in it) {
                map["${model.year}/${model.month}"] = model
            }
            map
        }

        // Unlike offsets, occasions have no expiry: once the flag is stored they are not fetched
        // again by this class.
        isOccasionLoaded = ActorSDKMessenger.messenger().preferences.getBool("occasion_data_loaded", false)

        occasions = MediatorLiveData()

        // Occasions are delivered already grouped by calendar type id, which is the shape
        // setUpOccasions expects.
        val liveOccasions = occasionDao.getAllGropedByTypeLive()

        // Islamic occasions depend on the offsets, so a change in offsets recomputes occasions
        // from the latest occasion value; calling getIslamicOffset here also starts the offset
        // fetch when the data is missing or stale, which is why islamicOffset and the loaded flag
        // must be set first.
        occasions.addSource(getIslamicOffset()) {
            liveOccasions.value?.let { occasions.postValue(setUpOccasions(it)) }
        }

        occasions.addSource(liveOccasions) {
            occasions.postValue(setUpOccasions(it))
        }

        isLoading = MediatorLiveData()
        // Example: offsets finish (false) while occasions are still loading (true), so isLoading
        // stays true until both are false.
        isLoading.addSource(isIslamicOffsetLoading) { isIslamicOffsetLoading ->
            isLoading.postValue(
                    if (!isIslamicOffsetLoading) {
                        isOccasionLoading.value == true
                    } else true)
        }
        isLoading.addSource(isOccasionLoading) { isOccasionLoading ->
            isLoading.postValue(if (!isOccasionLoading) {
                isIslamicOffsetLoading.value == true
            } else true)
        }
    }

    /**
     * Every read of the offset map goes through here, so any caller can start a fetch while the
     * data is missing; the lock in loadIslamicOffset keeps that to one request at a time.
     */
    private fun getIslamicOffset(): LiveData<HashMap<String/*{year}/{month}*/, IslamicOffsetModel>> {
        if (!isIslamicOffsetLoaded) loadIslamicOffset()
        return islamicOffset
    }

    fun getOccasions(): MediatorLiveData<Map<String, Calendar>> {
        // Non-official brands first ask for collection type 2030; loadOccasionsIfNeeded falls back
        // to the official type when that answer is empty.
        if (!isOccasionLoaded) loadOccasionsIfNeeded(if (!Brand.isOfficial) 2030 else OFFICIAL_CALENDAR_OCCASION_COLLECTION_TYPE)
        return occasions
    }

    /**
     * The synchronized check-and-set on the lock flag lets only one offset request be in flight;
     * the callbacks run later and release it.
     */
    @Synchronized
    private fun loadIslamicOffset() {
        if (loadIslamicOffsetLocked) return
        loadIslamicOffsetLocked = true
        isIslamicOffsetLoading.postValue(true)
        // Requests collection type 3 with the reserved type bound from the companion object; the
        // boolean argument is passed as shown.
        ActorSDKMessenger.messenger().moduleContext.actorApi.request(RequestLoadCollectionData(0,
                3, RESERVED_COLLECTION_TYPES, true),
                object : RpcCallback<ResponseLoadCollectionData> {
                    override fun onResult(_response: ResponseLoadCollectionData) {
                        var response = _response
                        // A compressed response holds a full serialized response; it is decoded
                        // and replaces the outer one. If decoding throws, the stack trace is
                        // printed and the outer response is used as received.
                        if (response.zip != null && response.zip!!.isNotEmpty()) {
                            try {
                                val data = Zip.decompressBytes(response.zip)
                                response = ResponseLoadCollectionData.fromBytes(data)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // Only the first data entry is read, and its value is parsed as a JSON
                        // array of offsets; a null parse becomes an empty list.
                        if (response.data.isNotEmpty()) {
                            val islamicOffsets = (Gson()
                                    .fromJson<List<IslamicOffsetModel>>(response.data[0].value,
                                            object : TypeToken<List<IslamicOffsetModel>>() {}.type)
                                    ?: emptyList())
                            // An empty list does not replace the stored offsets or the timestamp,
                            // so the next getIslamicOffset call requests them again.
                            if (islamicOffsets.isNotEmpty()) {
                                addIslamicOffset(islamicOffsets)
                                isIslamicOffsetLoaded = true
                                // Recording the time here is what the 24-hour check in init
                                // compares against.
                                ActorSDKMessenger.messenger().preferences.putLong("islamic_offset_last_loaded_date", System.currentTimeMillis())
                            }
                        }
                        loadIslamicOffsetLocked = false
                        isIslamicOffsetLoading.postValue(false)
                    }

                    // On failure the loaded flag stays false, so the next getIslamicOffset call
                    // retries.
                    override fun onError(e: RpcException) {
                        loadIslamicOffsetLocked = false
                        isIslamicOffsetLoading.postValue(false)
                    }
                })
    }

    @Synchronized
    private fun loadOccasionsIfNeeded(collectionType: Int) {
        // Same single-request guard as for offsets, keyed on this class's lock flag and not on
        // collectionType.
        if (loadOccasionLocked) return
        loadOccasionLocked = true
        isOccasionLoading.postValue(true)
        ActorSDKMessenger.messenger().moduleContext.actorApi.request(RequestLoadCollectionData(0, collectionType, RESERVED_COLLECTION_TYPES, true),
                object : RpcCallback<ResponseLoadCollectionData> {
                    override fun onResult(_response: ResponseLoadCollectionData) {
                        var response = _response
                        if (response.zip != null && response.zip!!.isNotEmpty()) {
                            try {
                                val data = Zip.decompressBytes(response.zip)
                                response = ResponseLoadCollectionData.fromBytes(data)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        if (response.data.isNotEmpty()) {
                            // Unlike offsets, each data entry is one occasion encoded as a JSON
                            // object.
                            val list = response.data.map { Gson().fromJson(it.value, OccasionModel::class.java) }
                            if (list.isNotEmpty()) {
                                // Replaces every stored occasion; the DAO's live query then emits
                                // and the occasions mediator recomputes.
                                addOccasions(list)
                                isOccasionLoaded = true
                                ActorSDKMessenger.messenger().preferences.putBool("occasion_data_loaded", true)
                            }
                            // Reached only when data is non-empty; if every entry failed to become
                            // an occasion, the loaded flag stays false and a later getOccasions
                            // retries.
                            loadOccasionLocked = false
                            isOccasionLoading.postValue(false)
                        } else {
                            // With no data for a brand-specific type, the official type is tried
                            // once; an empty answer for the official type simply ends loading.
                            if (collectionType != OFFICIAL_CALENDAR_OCCASION_COLLECTION_TYPE) {
                                // Must be cleared first, otherwise the recursive call would see
                                // the lock and return at once; isOccasionLoading stays true across
                                // the retry.
                                loadOccasionLocked = false
                                loadOccasionsIfNeeded(OFFICIAL_CALENDAR_OCCASION_COLLECTION_TYPE)
                            } else {
                                loadOccasionLocked = false
                                isOccasionLoading.postValue(false)
                            }
                        }
                    }

                    override fun onError(e: RpcException) {
                        loadOccasionLocked = false
                        isOccasionLoading.postValue(false)
                    }
                })
    }

    /**
     * Merges occasions from each calendar source into one day-keyed map. In Persian mode Persian,
     * Hijri and Gregorian occasions are merged in that order; in Gregorian mode only Gregorian
     * ones are used. A missing group is skipped.
     */
    internal fun setUpOccasions(occasionsMap: Map<Int, List<OccasionModel>>): Map<String, Calendar> {
        val result = HashMap<String, Calendar>()
        when (calendarType) {
            CalendarType.PERSIAN -> {
                occasionsMap[CalendarType.PERSIAN.id]?.let { result.addOccasion(calculatePersianOccasions(it)) }
                occasionsMap[CalendarType.HIJRI.id]?.let { result.addOccasion(calculateIslamicOccasions(it)) }
                occasionsMap[CalendarType.GREGORIAN.id]?.let { result.addOccasion(calculateGregorianOccasionsForPersian(it)) }
            }
            CalendarType.GREGORIAN -> {
                occasionsMap[CalendarType.GREGORIAN.id]?.let { result.addOccasion(calculateGregorianOccasionsForGregorian(it)) }
            }
            CalendarType.HIJRI -> throw NotImplementedError("CalendarType.HIJRI is not implemented")
        }
        return result
    }

    // Merges occasions that fall on the same day into one item
    private fun HashMap<String, Calendar>.addOccasion(list: List<Calendar>) = list.forEach {
        // Keys must match those of getMonthSchemeLive and injectOccasion, which also key days by
        // Calendar.toString().
        val key = it.toString()
        if (containsKey(key)) {
            val occasion = this[key]!!
            if (occasion.occasion != null) {
                // A merged day is a holiday if any of its occasions is; the flag only changes from
                // false to true.
                if (!occasion.occasion!!.isHoliday) occasion.occasion!!.isHoliday = it.occasion!!.isHoliday
                // Descriptions of the same day are joined one per line; incoming items always
                // carry an occasion because the calculate functions call setOccasion on each one.
                occasion.occasion!!.persianDescription += "\n" + it.occasion!!.persianDescription
                occasion.occasion!!.englishDescription += "\n" + it.occasion!!.englishDescription
            }
            this[key] = occasion
        } else this[key] = it
    }

    /**
     * Persian occasions repeat on the same month and day each year, so each is placed in the
     * previous, current and next year; with current year 1402, an occasion on 1/1 yields 1401/1/1,
     * 1402/1/1 and 1403/1/1.
     */
    private fun calculatePersianOccasions(list: List<OccasionModel>): List<Calendar> {
        val result = mutableListOf<Calendar>()
        val currentYear = currentDate.year
        val lastYear = currentYear - 1
        val nextYear = currentYear + 1
        list.forEach { occasion ->
            createCalendar(currentYear, occasion.month, occasion.day).let {
                it.setOccasion(occasion.isHoliday, occasion.calendarType, occasion.persianDescription, occasion.englishDescription)
                result.add(it)
            }
            createCalendar(lastYear, occasion.month, occasion.day).let {
                it.setOccasion(occasion.isHoliday, occasion.calendarType, occasion.persianDescription, occasion.englishDescription)
                result.add(it)
            }
            createCalendar(nextYear, occasion.month, occasion.day).let {
                it.setOccasion(occasion.isHoliday, occasion.calendarType, occasion.persianDescription, occasion.englishDescription)
                result.add(it)
            }
        }
        return result
    }

    /**
     * Maps Islamic occasions onto Persian days across the window from the first day of the
     * previous Persian year to the end of the next one. Both ends are converted to Islamic dates,
     * and each Islamic year in between is tried. The result is empty if that range spans zero
     * years or more than five.
     */
    private fun calculateIslamicOccasions(list: List<OccasionModel>): List<Calendar> {
        val result = mutableListOf<Calendar>()
        val lastYearPersian = PersianDate(currentDate.year - 1, 1, 1)
        val nextYearPersian = PersianDate(currentDate.year + 1, 12, 30)
        val firstDate = DateConverter.persianToIslamic(lastYearPersian)
        val lastDate = DateConverter.persianToIslamic(nextYearPersian)
        if ((firstDate.year >= lastDate.year) || lastDate.year - firstDate.year > 5) return result
        list.forEach { occasion ->
            for (year in firstDate.year..lastDate.year) {
                when (year) {
                    firstDate.year -> {
                        // In the first Islamic year, skips occasions before the window start: an
                        // earlier month, or the same month with an earlier day.
                        if (occasion.month <= firstDate.month && (occasion.month != firstDate.month || occasion.day < firstDate.dayOfMonth)) continue
                    }
                    lastDate.year -> {
                        // In the last Islamic year, skips occasions after the window end: a later
                        // month, or the same month with a later day.
                        if (occasion.month >= lastDate.month && (occasion.month != lastDate.month || occasion.day > lastDate.dayOfMonth)) continue
                    }
                }
                // The day is shifted by the stored offset of that Islamic month before converting,
                // so occasions follow the offsets fetched from the server.
                DateConverter.islamicToPersian(IslamicDate(year, occasion.month,
                        calculateIslamicOffset(year, occasion.month, occasion.day))).let {
                    createCalendar(it.year, it.month, it.dayOfMonth).let { calendar ->
                        calendar.setOccasion(occasion.isHoliday, occasion.calendarType, occasion.persianDescription, occasion.englishDescription)
                        result.add(calendar)
                    }
                }
            }
        }
        return result
    }

    /**
     * Same windowing as calculateIslamicOccasions but over civil years, converting each Gregorian
     * occasion to the Persian day it falls on.
     */
    private fun calculateGregorianOccasionsForPersian(list: List<OccasionModel>): List<Calendar> {
        val result = mutableListOf<Calendar>()
        val lastYearPersian = PersianDate(currentDate.year - 1, 1, 1)
        val nextYearPersian = PersianDate(currentDate.year + 1, 12, 30)
        val firstDate = DateConverter.persianToCivil(lastYearPersian)
        val lastDate = DateConverter.persianToCivil(nextYearPersian)
        if ((firstDate.year >= lastDate.year) || lastDate.year - firstDate.year > 5) return result
        list.forEach { occasion ->
            for (year in firstDate.year..lastDate.year) {
                when (year) {
                    firstDate.year -> {
                        if (occasion.month <= firstDate.month && (occasion.month != firstDate.month || occasion.day < firstDate.dayOfMonth)) continue
                    }
                    lastDate.year -> {
                        if (occasion.month >= lastDate.month && (occasion.month != lastDate.month || occasion.day > lastDate.dayOfMonth)) continue
                    }
                }
                DateConverter.civilToPersian(CivilDate(year, occasion.month, occasion.day)).let {
                    createCalendar(it.year, it.month, it.dayOfMonth).let { calendar ->
                        calendar.setOccasion(occasion.isHoliday, occasion.calendarType, occasion.persianDescription, occasion.englishDescription)
                        result.add(calendar)
                    }
                }
            }
        }
        return result
    }

    /**
     * Gregorian occasions in Gregorian mode are placed in the previous, current and next year
     * without conversion, three entries per occasion.
     */
    private fun calculateGregorianOccasionsForGregorian(list: List<OccasionModel>): List<Calendar> {
        val result = mutableListOf<Calendar>()
        list.forEach { occasion ->
            createCalendar(currentDate.year, occasion.month, occasion.day).let {
                it.setOccasion(occasion.isHoliday, occasion.calendarType, occasion.persianDescription, occasion.englishDescription)
                result.add(it)
            }
            createCalendar(currentDate.year - 1, occasion.month, occasion.day).let {
                it.setOccasion(occasion.isHoliday, occasion.calendarType, occasion.persianDescription, occasion.englishDescription)
                result.add(it)
            }
            createCalendar(currentDate.year + 1, occasion.month, occasion.day).let {
                it.setOccasion(occasion.isHoliday, occasion.calendarType, occasion.persianDescription, occasion.englishDescription)
                result.add(it)
            }
        }
        return result
    }

    /**
     * Adds the month's differenceOffset to the day, or returns the day unchanged when no offset
     * for "year/month" is loaded. Example: day 10 with offset -1 gives 9. When day is 30 and the
     * month has 29 real days, one more is subtracted, so day 30 with offset 1 gives 30.
     */
    private fun calculateIslamicOffset(year: Int, month: Int, day: Int): Int {
        return getIslamicOffset().value.let {
            if (it != null && it.isNotEmpty() && it.containsKey("$year/$month")) {
                if (day == 30 && it["$year/$month"]!!.numberOfRealDays == 29) day + it["$year/$month"]!!.differenceOffset - 1
                else day + it["$year/$month"]!!.differenceOffset
            } else day
        }
    }

    /**
     * Builds a map from day key to a Calendar holding one scheme per event type present on that
     * day; it is rebuilt on every change to the events table.
     */
    fun getMonthSchemeLive(networkId: Int = 0): LiveData<HashMap<String, Calendar>> {
        val liveData = MediatorLiveData<HashMap<String, Calendar>>()

        liveData.addSource(eventsDao.getAllLive()) { events ->
            val hashMap = HashMap<String, Calendar>()
            events.forEach {
                //its only used when the network id is not equal to 0
                val peerInfo = Peer.fromUniqueId(it.peerUniqueId)
                // With a non-zero networkId, only events whose peer is a group whose parentId
                // equals networkId are kept; every other peer type is dropped.
                if (networkId != 0) {
                    if (peerInfo.peerType == PeerType.GROUP) {
                        val vmGroup = ActorSDKMessenger.groups().get(peerInfo.peerId)
                        if (vmGroup.parentId.get() == null) return@forEach
                        if (vmGroup.parentId.get() != networkId) return@forEach
                    } else return@forEach
                }

                // Events store a start time in milliseconds; in Persian mode it is converted from
                // the civil date, so the key matches the Persian occasion keys.
                val day = (when (calendarType) {
                    CalendarType.PERSIAN -> DateConverter.civilToPersian(CivilDate().setTimeInMillis(it.startDate))
                    CalendarType.GREGORIAN -> CivilDate().setTimeInMillis(it.startDate)
                    CalendarType.HIJRI -> throw NotImplementedError("CalendarType.HIJRI is not implemented")
                })
                var calendar = createCalendar(day.year, day.month, day.dayOfMonth)

                val calendarId = calendar.toString()

                // An existing day reuses the stored Calendar, so schemes accumulate on one object
                // and an event type already present is not added twice.
                if (hashMap.containsKey(calendarId)) {
                    val getCalendar = hashMap[calendarId]?.also { calendar = it }

                    val calScheme = getCalendar?.schemes
                    if (calScheme.isNullOrEmpty()) return@forEach

                    val scheme = calScheme.find { scheme -> scheme.type == it.type.id }
                    if (scheme == null) calendar.addScheme(it.type.id, it.type.color)

                } else calendar.addScheme(it.type.id, it.type.color)
                hashMap[calendarId] = calendar
            }
            liveData.postValue(hashMap)
        }

        return liveData
    }

    /**
     * Turns the selected day into a local-time range from 00:00:00.001 to 23:59:59.999 and returns
     * that day's events with headers and occasions.
     */
    fun getSelectedDayEvents(
            calendar: Calendar,
            weekendChecker: (day: Calendar) -> Boolean,
            networkId: Int = 0
    ): LiveData<List<CalendarItem>> {

        val startDate =
                when (calendarType) {
                    // Persian days are converted to civil first so that the range below is
                    // computed in civil time.
                    CalendarType.PERSIAN -> DateConverter.persianToCivil(PersianDate(calendar.year, calendar.month, calendar.day))
                    CalendarType.GREGORIAN -> CivilDate().setTimeInMillis(calendar.timeInMillis)
                    CalendarType.HIJRI -> throw NotImplementedError("CalendarType.HIJRI is not implemented")
                }

        val startCal = java.util.Calendar.getInstance().apply {
            timeInMillis = startDate.timeInMillis
            set(java.util.Calendar.HOUR_OF_DAY, 0)
            set(java.util.Calendar.MINUTE, 0)
            set(java.util.Calendar.SECOND, 0)
            set(java.util.Calendar.MILLISECOND, 1)
        }

        val endCal = java.util.Calendar.getInstance().apply {
            timeInMillis = startDate.timeInMillis
            set(java.util.Calendar.HOUR_OF_DAY, 23)
            set(java.util.Calendar.MINUTE, 59)
            set(java.util.Calendar.SECOND, 59)
            set(java.util.Calendar.MILLISECOND, 999)
        }

        return getEventsByDate(weekendChecker, startCal.timeInMillis, endCal.timeInMillis, networkId)
    }

    /**
     * Lists events starting from today at 00:00:00.001 local time with no upper bound.
     */
    fun getAgendaEvents(
            weekendChecker: (day: Calendar) -> Boolean,
            networkId: Int = 0
    ): LiveData<List<CalendarItem>> {
        val startCal = java.util.Calendar.getInstance().apply {
            set(java.util.Calendar.HOUR_OF_DAY, 0)
            set(java.util.Calendar.MINUTE, 0)
            set(java.util.Calendar.SECOND, 0)
            set(java.util.Calendar.MILLISECOND, 1)
        }
        return getEventsByDate(weekendChecker, startCal.timeInMillis, null, networkId)
    }

    /**
     * Chooses the DAO query by whether an end time is given, filters by networkId like
     * getMonthSchemeLive, then adds day headers and injects occasions into them.
     */
    private fun getEventsByDate(
            weekendChecker: (day: Calendar) -> Boolean,
            startTime: Long,
            endTime: Long?,
            networkId: Int = 0
    ): LiveData<List<CalendarItem>> {

        val liveData = MediatorLiveData<List<CalendarItem>>()

        val source = if (endTime != null) {
            // When the range query returns null, the start-date query is used in its place.
            eventsDao.getByRange(startTime, endTime)
                    ?: eventsDao.getByStartDate(startTime)
        } else eventsDao.getByStartDate(startTime)

        liveData.addSource(source) { sourceData ->

            val list = (if (networkId != 0)
                sourceData.filter {
                    //its only used when the network id is not equal to 0
                    val peerInfo = Peer.fromUniqueId(it.peerUniqueId)
                    if (peerInfo.peerType == PeerType.GROUP) {
                        val group = ActorSDKMessenger.groups().get(peerInfo.peerId)
                        if (group.parentId.get() == null) false
                        else group.parentId.get() == networkId
                    } else false
                }
            else sourceData).map { CalendarItem.event(it) }

            val items = addHeader(list)

            val data = injectOccasion(weekendChecker, items)

            liveData.postValue(data)
        }

        // Calling getOccasions also starts the occasion fetch when occasions have not been loaded
        // yet.
        val liveOccasions = getOccasions()

        liveData.addSource(liveOccasions) {
            // When occasions arrive after the events, only the last posted list is updated again;
            // before the first event emission there is nothing to update.
            liveData.value?.let { liveData.postValue(injectOccasion(weekendChecker, it)) }
        }

        return liveData
    }

    /**
     * Drops existing headers, sorts by date, and adds one header per distinct day. Each header's
     * timestamp is that day's midnight plus 1 ms, so sorting puts it ahead of that day's later
     * events. Example: events on 3 March at 10:00 and 15:00 and on 4 March at 09:00 yield header,
     * event, event, header, event.
     */
    internal fun addHeader(items: List<CalendarItem>): List<CalendarItem> {
        var currentDay = items
                .filter { it.type != CalendarItemType.HEADER }
                .sortedBy { it.date }
                .toMutableList()

        val currentCalenderTime = java.util.Calendar.getInstance()
        if (currentDay.isNullOrEmpty()) {
            return currentDay
        } else {
            currentCalenderTime.timeInMillis = currentDay.first().date
            currentCalenderTime.set(java.util.Calendar.HOUR_OF_DAY, 0)
            currentCalenderTime.set(java.util.Calendar.MINUTE, 0)
            currentCalenderTime.set(java.util.Calendar.SECOND, 0)
            currentCalenderTime.set(java.util.Calendar.MILLISECOND, 1)
        }

        val result = mutableListOf<CalendarItem>()

        currentDay.forEachIndexed { index, calendarItem ->

            val tempCal = java.util.Calendar.getInstance().apply {
                timeInMillis = calendarItem.date
                set(java.util.Calendar.HOUR_OF_DAY, 0)
                set(java.util.Calendar.MINUTE, 0)
                set(java.util.Calendar.SECOND, 0)
                set(java.util.Calendar.MILLISECOND, 1)
            }

            // Days are compared by DAY_OF_YEAR only; index 0 forces a header for the first day,
            // since currentCalenderTime already starts on that day.
            if (currentCalenderTime[java.util.Calendar.DAY_OF_YEAR] != tempCal[java.util.Calendar.DAY_OF_YEAR] || index == 0) {
                currentCalenderTime.timeInMillis = tempCal.timeInMillis
                val dateText = ActorSDKMessenger.messenger().formatter.formatDateOnlyFull(currentCalenderTime.timeInMillis)
                val header = CalendarItem.header(
                        dateText,
                        null,
                        currentCalenderTime.timeInMillis,
                        null,
                        null
                )
                result.add(header)
            }
        }
        // Headers are appended and then everything is re-sorted, so headers end up between the day
        // groups.
        currentDay.addAll(result)
        currentDay = currentDay.sortedBy { it.date }.toMutableList()
        return currentDay
    }

    /**
     * Updates header items in place and returns the same list: each header's date becomes a day in
     * the active calendar, whose key is looked up in the current occasion map.
     */
    internal fun injectOccasion(
            weekendChecker: (day: Calendar) -> Boolean,
            items: List<CalendarItem>
    ): List<CalendarItem> {
        items.filter { it.type == CalendarItemType.HEADER }.forEach { item ->

            val occasionCalendar = Calendar()

            val tempCal = java.util.Calendar.getInstance().apply {
                timeInMillis = item.date
            }
            when (calendarType) {
                // Persian mode converts the header's civil date so that the key matches the
                // Persian-keyed occasion map.
                CalendarType.PERSIAN -> CivilDate().let {
                    it.setTimeInMillis(item.date)
                    DateConverter.civilToPersian(it)
                }.let { occasionCalendar.setUpPersian(it.year, it.month, it.dayOfMonth) }
                CalendarType.GREGORIAN -> occasionCalendar.setUpGregorian(
                        tempCal[java.util.Calendar.YEAR],
                        tempCal[java.util.Calendar.MONTH] + 1,
                        tempCal[java.util.Calendar.DAY_OF_MONTH]
                )
                CalendarType.HIJRI -> throw NotImplementedError("CalendarType.HIJRI is not implemented")
            }

            getOccasionCalendar(occasionCalendar.toString()).also { occasion ->
                occasion?.occasion?.let {
                    item.isOccasionHoliday = it.isHoliday
                    // English text is shown only when the layout is not Persian and an English
                    // description exists; otherwise the Persian one is shown.
                    item.desc = if (!LayoutUtil.isFA && it.englishDescription.isNotEmpty()) it.englishDescription else it.persianDescription
                } ?: kotlin.run {
                    // Clears values left from an earlier injection, because the same header
                    // objects are updated again whenever occasions change.
                    item.isOccasionHoliday = false
                    item.desc = null
                }
            }

            // The weekend rule comes from the caller and is applied to the converted day, not to
            // the raw timestamp.
            item.isWeekend = weekendChecker.invoke(occasionCalendar)
        }

        return items
    }

    /**
     * Follows the occasion map and emits the entry for one day key, or null if that day has none.
     */
    fun getOccasionCalendarLive(calendarKey: String): LiveData<Calendar?> = getOccasions().map {
        it[calendarKey]
    }

    /**
     * Reads only the current value, so before the first occasion emission it returns null.
     */
    private fun getOccasionCalendar(calendarKey: String): Calendar? = getOccasions().value?.get(calendarKey)

    /**
     * Sets only year, month and day; any other field of Calendar keeps its default.
     */
    internal fun createCalendar(year: Int, month: Int, day: Int) = Calendar().apply {
        this.year = year
        this.month = month
        this.day = day
    }

    /**
     * Delete then insert replaces the whole stored set, so occasions removed on the server do not
     * remain.
     */
    private fun addOccasions(occasions: List<OccasionModel>) {
        occasionDao.delete()
        occasionDao.insertAll(occasions)
    }

    /**
     * Also clears all rows first, so months missing from the new data lose their old offsets.
     */
    private fun addIslamicOffset(offsets: List<IslamicOffsetModel>) {
        islamicOffsetDao.delete()
        islamicOffsetDao.insertOrUpdate(offsets)
    }

    companion object {
        /**
         * Passed as the collection type argument for the official occasion request and as the
         * fallback target.
         */
        private const val OFFICIAL_CALENDAR_OCCASION_COLLECTION_TYPE = 2
        /**
         * Passed as the third argument of every RequestLoadCollectionData built here.
         */
        private const val RESERVED_COLLECTION_TYPES = 1000
    }
}
