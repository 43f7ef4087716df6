package com.pelnobex.campusm.util.timetable.main

import android.content.Context

import com.pelnobex.campusm.Dbg
import com.pelnobex.campusm.calendar.CalendarItem
import com.pelnobex.campusm.cmApp
import com.pelnobex.campusm.util.timetable.bucket.CalendarBucket
import com.pelnobex.campusm.util.timetable.bucket.CalendarBucketState
import com.pelnobex.campusm.util.timetable.bucket.CalendarBucketUtil
import com.pelnobex.campusm.util.timetable.bucket.CalendarState
import com.pelnobex.campusm.util.timetable.bucket.getBucketState
import com.pelnobex.campusm.util.timetable.bucket.id
import com.pelnobex.campusm.util.timetable.bucket.isStale
import com.pelnobex.campusm.util.timetable.data.TTDataSelector

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.HashSet

import kotlinx.serialization.json.Json

object TTStateManager {

  /**
   * Default [state] value. Consists of an empty [TTStateModel.buckets] map, a stale, empty
   * [TTStateModel.calendarViews] with the default refresh frequency and an empty [TTStateModel.selectedCalendars] map.
   * A new model each time, so the maps [state] fills in place never leak into a later default.
   */
  private val defaultState: TTStateModel get() = TTStateModel(
      HashMap<String, CalendarBucketState>(),
      CalendarViewsCacheState(0L, null, DEFAULT_REFRESH_THRESHOLD, ArrayList(), true),
      HashMap()
  )

  /**
   * In-memory object keeping track of all the [CalendarBucket]'s current state.
   * Can be persisted on disk via [persist] and/or hydrated via [init].
   */
  private var state: TTStateModel = defaultState

  /**
   * In-memory global Map populated when iterating through items to list under grouped bucket
   */
  val events: HashMap<CalendarBucket, CalendarItem> = HashMap()

  /**
   * Registry of interested [TTStateObserver]'s
   */

  private val observers = HashSet<TTStateObserver>()
  /**
   * Gets the status of the bucket from [state].
   *
   * @param bucket the display bucket to check
   * @return the most recent state of the bucket
   */
  fun getBucketState(bucket: CalendarBucket): CalendarBucketState {
    val bucketId = bucket.id
    // An unknown bucket reads as stale with no data. It is not inserted into [state].
    return state.buckets[bucketId] ?: defaultBucketState
  }

  /**
   * Gets the last updated time of the bucket from [state].
   *
   * @param time a timestamp used to identify which bucket to check
   * @return a [Calendar] object representing the last updated time of the bucket
   */
  fun getLastUpdated(time: Long): Calendar {
    return Calendar.getInstance().apply { timeInMillis = time }.let { getLastUpdated(it) }
  }

  /**
   * Gets the last updated time of the bucket from [state].
   *
   * @param time a timestamp used to identify which bucket to check
   * @return a [Calendar] object representing the last updated time of the bucket
   */
  fun getLastUpdated(time: Calendar): Calendar {
    val bucket = CalendarBucketUtil.fromCalendar(time)
    val state = bucket.getBucketState()

    // For a bucket that was never updated, this is the epoch, because lastUpdated is 0.
    return Calendar.getInstance().apply { timeInMillis = state.lastUpdated }
  }

  /**
   * Checks if any [CalendarBucket]'s within the [start] and [end] range are stale.
   *
   * @param start the start date to check from
   * @param end the end date, inclusive, to check from
   * @return true if any buckets in the range are stale
   */
  fun checkRangeIsStale(start: Calendar, end: Calendar): Boolean {
    return CalendarBucketUtil.getBucketsInRange(start, end)
        .any { it.isStale() }
  }

  /**
   * Checks if any [CalendarBucket]'s are stale.
   *
   * @param buckets a collection of buckets to check for staleness
   * @return true if any buckets in the range are stale
   */
  fun checkRangeIsStale(buckets: Collection<CalendarBucket>): Boolean {
    return buckets.any { it.isStale() }
  }

  /**
   * Check if the bucket that contains the given time has been updated at least once.
   *
   * @param time the time in milliseconds since epoch to check
   * @return whether the corresponding bucket to [time] has been updated
   */
  fun hasData(time: Long): Boolean {
    return Calendar.getInstance().apply { timeInMillis = time }.let { hasData(it) }
  }

  /**
   * Check if the bucket that contains the given [Calendar] has been updated at least once.
   *
   * @param time the [Calendar] whose corresponding bucket to check
   * @return whether the corresponding bucket to [time] has been updated
   */
  fun hasData(time: Calendar): Boolean {
    // A lastUpdated of 0 is the marker for "never updated", which is also the value of the default
    // bucket state.
    return CalendarBucketUtil.fromCalendar(time).getBucketState().lastUpdated > 0L
  }

  /**
   * Checks whether any calendar types are stored.
   *
   * @return true if calendar types exist or false if none are stored
   */
  fun hasData(): Boolean {
    // This is true once any calendar view is cached, regardless of bucket data or selection.
    return calendarTypes.isNotEmpty()
  }

  /**
   * Gets the human-friendly name for the given CalType ID.
   *
   * @param calType the ID of the cal type to retrieve
   * @return the friendly name of the cal type if available, else "Error"
   */
  fun getCalendarDisplayName(calType: String): String {
    // A calType not found among the cached views yields the literal "Error" instead of null.
    return calendarViews.find { it.calType == calType }?.desc ?: "Error"
  }

  /**
   * Gets the cached calendar views.
   */
  val calendarViews: Collection<CalendarCache>
    get() {
      return state.calendarViews.calendars
    }

  /**
   * Gets the cal type IDs of the cached calendar views.
   */
  val calendarTypes: Collection<String>
    get() {
      return state.calendarViews.calendars.map { it.calType }
    }

  /**
   * Gets the date when the calendar views list was last fetched/updated/synced.
   */
  val calendarViewsLastUpdated: Long
    get() {
      return state.calendarViews.lastUpdate
    }

  /**
   * Checks if the cache calendar types list is stale.
   *
   * @return true if the calendar views are marked stale or have exceeded the refresh frequency
   */
  @get:JvmName("getIsCalendarViewsStale")
  val isCalendarViewsStale: Boolean
    get() {
      // if currently marked as stale, always return true
      if (state.calendarViews.isStale) {
        return true
      }

      /*
      Calculate if the datastore has exceeded the refresh frequency.

      Once detected, mark it as stale so other workers get the signal.
       */
      val lastUpdate = state.calendarViews.lastUpdate
      val threshold = getUpdateFrequency()
      // The comparison is strict. A lastUpdate of 0, as in the default state, is stale on the
      // first check once the threshold has passed since the epoch.
      if (Calendar.getInstance().timeInMillis - lastUpdate > threshold) {
        // This sets the flag and notifies observers, so the getter has a side effect. Observers
        // are only notified on the first stale detection, because later calls return early above.
        markCalendarViewsStale()
      }

      return state.calendarViews.isStale
    }

  /**
   * Returns a list of cal type IDs from the selected/enabled calendars
   */
  val selectedCalTypes: List<String>
    get() {
      // Only calTypes whose value is true are returned. Deselected entries stay in the map as
      // false.
      return state.selectedCalendars
          .filterValues { it }
          .keys
          .toList()
    }

  fun init(context: Context) {
    // If nothing is stored, the default state is kept. A stored string that fails to decode throws
    // out of [init].
    context.getSharedPreferences(STORE_KEY, Context.MODE_PRIVATE)
        .getString(DATA_KEY, null)
        ?.let { state = Json.decodeFromString(TTStateModel.serializer(), it) }

    // Runs after hydration so that the server frequency overrides whatever frequency was
    // persisted.
    getUpdateFrequency(context)

    TTDataSelector.hydrate(context)
  }

  /**
   * Gets the custom refresh frequency from the server and stores it in [state]. Returns the DEFAULT_REFRESH_THRESHOLD
   * if either an exception arises or the frequency is not set on the server. Without a context the stored frequency
   * is returned.
   */
  fun getUpdateFrequency(context: Context? = null): Long {
    if (context == null) {
      return state.calendarViews.refreshFrequency
    }

    val app = context.applicationContext as cmApp
    return try {
      // The server value is in hours and becomes milliseconds, so "24" gives 24 * 60 * 60 * 1000 =
      // 86,400,000. A missing value falls back to the default. A non-numeric value throws inside
      // the try, so the stored frequency is left unchanged and the default is only returned.
      val freq = (app.getDetailsForService("CAL")["timetableRefreshFrequency"] as String?)
          ?.toLong()
          ?.times(60)
          ?.times(60)
          ?.times(1000)
          ?: DEFAULT_REFRESH_THRESHOLD

      state = state.copy(
          calendarViews = state.calendarViews
              .copy(refreshFrequency = freq)
      )
      freq
    } catch (e: Exception) {
      DEFAULT_REFRESH_THRESHOLD
    }
  }

  /**
   * Serializes and persists [state] to disk.
   *
   * @param context the context to use when accessing resources
   */
  fun persist(context: Context) {
    // SharedPreferences apply() writes asynchronously, so the in-memory [state] is current before
    // the disk copy is.
    val store = Json.encodeToString(TTStateModel.serializer(), state)
    context.getSharedPreferences(STORE_KEY, Context.MODE_PRIVATE)
        .edit()
        .putString(DATA_KEY, store)
        .apply()
  }

  /**
   * Resets [state] to its default value and persists it to storage.
   */
  fun clearData(context: Context) {
    // Only in-memory and persisted state are reset. [events] and the registered observers are
    // kept.
    state = defaultState
    persist(context)
  }

  /**
   * Add an observer. Callers are expected to also [remove] their observer.
   */
  fun add(observer: TTStateObserver) {
    observers.add(observer)
  }

  /**
   * Remove an observer.
   *
   * @see add
   */
  fun remove(observer: TTStateObserver) {
    observers.remove(observer)
  }

  /**
   * Updates the stored [state] with the given [CalendarBucketState].
   *
   * @param bucket the bucket to update
   * @param data the calType data to apply
   */
  fun updateState(bucket: CalendarBucket, data: CalendarBucketState) {
    try {
      // This writes into the existing buckets map in place rather than copying [state], so
      // anything holding the map sees the change. Observers are told about just this one bucket.
      state.buckets[bucket.id] = data

      // Fire the observers
      observers.forEach { it.onBucketStateChange(arrayListOf(bucket)) }
    } catch (e: Exception) {
      Dbg.e("TTStateManager", "failed on updating state", e)
    }
  }

  /**
   * Updates the stored [state] with the given [CalendarState].
   *
   * @param bucket the bucket to update
   * @param calendar the cal type of the data to update
   * @param state the data to update
   */
  // the cal types of a range are fetched in parallel: one update at a time, so none is lost
  @Synchronized
  fun updateState(bucket: CalendarBucket, calendar: String, state: CalendarState) {
    val now = Calendar.getInstance().timeInMillis
    val bucketId = bucket.id

    // A copy of the bucket's calendars map gets the entry, so the other cal types already in the
    // bucket are kept and a map shared with other buckets (or the default state) is not changed.
    val calendars = HashMap(this.state.buckets[bucketId]
        ?.calendars
        ?: HashMap())

    calendars[calendar] = state

    // Whether the bucket is new or existing, the copy below always sets lastUpdated to now and
    // isStale to false. Any per-calendar change therefore also counts as a bucket refresh.
    val bucketState = this.state.buckets[bucketId] ?: CalendarBucketState(false, calendars, now, false)

    updateState(
        bucket = bucket,
        data = bucketState
            .copy(
                calendars = calendars,
                lastUpdated = now,
                isStale = false
            )
    )
  }

  /**
   * Updates the stored [state] calendar error.
   */
  fun updateState(calendarViewsCacheError: CalendarViewsCacheError) {
    // The error is recorded without notifying observers.
    state = state.copy(calendarViews = state.calendarViews.copy(lastError = calendarViewsCacheError))
  }

  /**
   * Updates the stored [state] with a new [CalendarCache].
   *
   * @param calendarCache the calendar to add to the cache
   */
  fun updateState(calendarCache: CalendarCache) {
    val cache = state.calendarViews

    /*
    Remove any existing entry with a matching calType, and then add in the given calendar.
     */
    val calendars = cache.calendars
        .mapNotNull { item ->
          if (item.calType == calendarCache.calType) return@mapNotNull null

          item
        }
        .plus(calendarCache)

    state = state.copy(
        calendarViews = cache.copy(
            calendars = calendars
        )
    )

    // Only [TTStateObserver.onCalTypesUpdated] fires here. The selection is not touched, so a new
    // calType added this way is not selected.
    observers.forEach { it.onCalTypesUpdated() }
  }

  /**
   * Updates the stored [state] with a new list of [CalendarCache]s.
   *
   * @param calendarViews the new calendars to replace the cache
   * @param context the android context to hydrate the new data
   */
  fun updateState(calendarViews: Collection<CalendarCache>, context: Context) {
    val selectedCalendars = state.selectedCalendars.toMutableMap()

    // Collect the calendars that are no longer present
    val diff = state.calendarViews.calendars
        .filter { existingCalendar ->
          if (existingCalendar in calendarViews) return@filter false

          return@filter true
        }

    // Newly seen cal types default to selected, while cal types already in the map keep the user's
    // current choice.
    calendarViews
        .forEach {
          if (selectedCalendars.keys.contains(it.calType)) {
            return@forEach
          }

          selectedCalendars[it.calType] = true
        }

    // Removal runs after the additions, so a calType in both passes ends up absent from the
    // selection.
    diff.forEach { selectedCalendars.remove(it.calType) }

    // Update the state
    state = state.copy(
        calendarViews = CalendarViewsCacheState(
            lastUpdate = Calendar.getInstance().timeInMillis,
            refreshFrequency = getUpdateFrequency(),
            isStale = false,
            calendars = calendarViews,
            lastError = null,
        ),
        selectedCalendars = selectedCalendars
    )

    // The state is replaced before the data is cleared, so observers notified afterwards see both
    // changes together.
    TTDataSelector.clearData(context, diff.map(CalendarCache::calType))

    observers.forEach {
      it.onCalTypesUpdated()
      it.onSelectedCalTypesUpdated()
    }
  }

  /**
   * Sets a given bucket's [CalendarBucketState.isStale] state to false.
   *
   * @param bucket the bucket to not-stale-ify
   */
  fun markBucketNotStale(bucket: CalendarBucket) {
    updateState(bucket, bucket.getBucketState().copy(isStale = false))
  }

  /**
   * Sets a given bucket's [CalendarBucketState.isStale] state to true.
   *
   * @param calendarBucket a bucket to mark stale
   */
  fun markBucketStale(calendarBucket: CalendarBucket) {
    updateState(calendarBucket, getBucketState(calendarBucket).copy(isStale = true))
  }

  /**
   * Calls [markBucketNotStale] on multiple buckets at once.
   *
   * @param buckets the collection of buckets to not-stale-ify.
   */
  fun markBucketsNotStale(buckets: Collection<CalendarBucket>) {
    buckets.forEach(::markBucketNotStale)
  }

  /**
   * Marks a [CalendarBucketState]'s containing [CalendarState] as fetching.
   *
   * @param bucket the bucket that's being fetched
   * @param calType the cal type being fetched
   */
  fun markBucketFetching(bucket: CalendarBucket, calType: String) {
    // This carries over the previous lastUpdated for the cal type, so marking it as fetching does
    // not make it look as if it had never been loaded. A cal type not loaded before starts at 0.
    val lastUpdated = bucket.getBucketState().calendars[calType]?.lastUpdated ?: 0L

    updateState(
        bucket = bucket,
        calendar = calType,
        state = CalendarState(null, lastUpdated, true)
    )
  }

  /**
   * Sets a given list of calTypes as "selected"
   *
   * @param calTypes the list of calTypes to update to be selected
   */
  fun setSelectedCalTypes(calTypes: Collection<String>) {
    val newSelectedCalTypes = state.selectedCalendars.toMutableMap()
    // Only calTypes already in the map are updated. Entries of [calTypes] that are not present are
    // ignored rather than added.
    for (entry in newSelectedCalTypes.entries) {
      newSelectedCalTypes[entry.key] = calTypes.contains(entry.key)
    }

    // Update the state
    state = state.copy(
        selectedCalendars = newSelectedCalTypes
    )

    observers.forEach { it.onSelectedCalTypesUpdated() }
  }

  /**
   * Checks if the given calType is currently selected.
   *
   * @param calType the calType to check for selection
   * @return true if the cal type is selected, false if not selected or not found
   */
  fun isCalTypeSelected(calType: String): Boolean {
    return state.selectedCalendars[calType] ?: false
  }

  /**
   * Sets the currently visible [TTStateModel.calendarViews]
   *
   * @param calendarViews the new list of viewable calendars
   */
  fun setCalendarViews(calendarViews: Collection<CalendarCache>) {
    // This keeps the stored refresh frequency and leaves the selection unchanged. It notifies no
    // observers, unlike the other [updateState] overload.
    state = state.copy(
        calendarViews = CalendarViewsCacheState(
            lastUpdate = Calendar.getInstance().timeInMillis,
            refreshFrequency = state.calendarViews.refreshFrequency,
            calendars = calendarViews,
            lastError = null,
            isStale = false,
        )
    )
  }

  /**
   * This has the same effect as [updateState] with a [CalendarViewsCacheError] and likewise
   * notifies no observers.
   */
  fun setCalendarViewsError(error: CalendarViewsCacheError) {
    state = state.copy(
        calendarViews = state.calendarViews.copy(
            lastError = error
        )
    )
  }

  /**
   * Sets the [CalendarViewsCacheState.isStale] flag to true and notifies all observers of the change.
   *
   * See [isCalendarViewsStale] getter for additional information.
   */
  fun markCalendarViewsStale() {
    state = state.copy(
        calendarViews = state.calendarViews.copy(
            isStale = true
        )
    )

    observers.forEach { it.onCalTypesUpdated() }
  }

  /**
   * JSON Store key in [Context.getSharedPreferences]
   */
  private const val STORE_KEY = "calendarbucketstate"

  /**
   * JSON Data Store key in [Context.getSharedPreferences]
   */
  private const val DATA_KEY = "calenderbucketstate"

  /**
   * The default refresh threshold (72 hours in milliseconds)
   */
  private const val DEFAULT_REFRESH_THRESHOLD = 72 * 60 * 60 * 1000L

  /**
   * The default [CalendarBucketState] value. A bucket marked as stale, with an empty calendars map and
   * no [CalendarBucketState.lastUpdated].
   */
  private val defaultBucketState = CalendarBucketState(true, HashMap<String, CalendarState>(), 0L, false)

}
