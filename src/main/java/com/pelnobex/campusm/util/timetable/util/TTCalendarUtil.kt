package com.pelnobex.campusm.util.timetable.util

import com.pelnobex.campusm.util.DateHelper
import java.util.Calendar
import java.util.Date

/**
 * Date helpers of the timetable: server formats, months and weeks. A week starts on the
 * calendar's first day of the week and ends one millisecond before the next week starts.
 */

fun Calendar.toServiceString(): String = DateHelper.convertToServerTimestamp(this)

/**
 * Goes through toCalendar, so it uses the default time zone.
 */
fun Date.toServiceString(): String = toCalendar(time).toServiceString()

/**
 * Reads a date the service sent; null when it can't be read.
 */
fun convertDateString(date: String?): Date? =
    try {
        // A null or unreadable string gives null instead of throwing.
        DateHelper.getCalFromStringIncludeTimeZone(date)?.time
    } catch (e: Exception) {
        null
    }

/**
 * Default time zone and locale; the locale sets firstDayOfWeek, and so where weeks start.
 */
fun toCalendar(timeInMillis: Long): Calendar = Calendar.getInstance().apply { this.timeInMillis = timeInMillis }

/**
 * year * 12 + month, the inverse of CalendarBucketUtil.fromAbsoluteMonth.
 */
fun Calendar.getAbsoluteMonth(): Int = get(Calendar.YEAR) * 12 + get(Calendar.MONTH)

/**
 * Without the rename both functions compile to getAbsoluteMonth(Calendar) and clash on the JVM.
 * Example: YEAR 2000 with MONTH 2 gives 24002; MONTH counts from 0.
 */
@JvmName("absoluteMonthOf")
fun getAbsoluteMonth(cal: Calendar): Int = cal.getAbsoluteMonth()

/**
 * getMidnight clones, so the receiver is not changed.
 */
fun Calendar.getFirstDayOfMonth(): Calendar =
    getMidnight(this).apply { set(Calendar.DAY_OF_MONTH, 1) }

fun Calendar.getLastDayOfMonth(): Calendar =
    getFirstDayOfMonth().apply {
        // Start of next month minus 1 ms: the last instant, 23:59:59.999, of the last day, however
        // long the month.
        add(Calendar.MONTH, 1)
        add(Calendar.MILLISECOND, -1)
    }

fun getMidnight(c: Calendar): Calendar =
    (c.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

fun getEndOfDay(c: Calendar): Calendar =
    getMidnight(c).apply {
        // Adding a day rather than 24 hours keeps midnight across a clock change.
        add(Calendar.DAY_OF_MONTH, 1)
        add(Calendar.MILLISECOND, -1)
    }

fun getStartOfWeek(c: Calendar): Calendar =
    getMidnight(c).apply {
        // The +7 keeps the value from going negative before %. Example: with MONDAY (2) first, a
        // SUNDAY (1) gives (1 - 2 + 7) % 7 = 6 days back.
        val daysIntoWeek = (get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7
        add(Calendar.DAY_OF_MONTH, -daysIntoWeek)
    }

fun getStartOfWeek(timeInMillis: Long): Calendar = getStartOfWeek(toCalendar(timeInMillis))

fun getEndOfWeek(c: Calendar): Calendar =
    getStartOfWeek(c).apply {
        // Seven days from the week's start, minus 1 ms, gives the week's last instant.
        add(Calendar.DAY_OF_MONTH, 7)
        add(Calendar.MILLISECOND, -1)
    }

fun getEndOfWeek(timeInMillis: Long): Calendar = getEndOfWeek(toCalendar(timeInMillis))

/**
 * Works on a clone; the argument is not changed.
 */
fun getDateLastWeek(c: Calendar): Calendar = (c.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -7) }

fun getDateNextWeek(c: Calendar): Calendar = (c.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 7) }

/**
 * The starts of the seven days of the week that begins at start.
 */
fun getWeekViewAsList(start: Calendar): Collection<Calendar> =
    (0 until 7).map { day -> getMidnight(start).apply { add(Calendar.DAY_OF_MONTH, day) } }

/**
 * Both ends inclusive, from midnight to the last millisecond.
 */
fun getRangeForWeekView(c: Calendar): Pair<Calendar, Calendar> = Pair(getStartOfWeek(c), getEndOfWeek(c))

/**
 * The range refreshed at startup: this week and the next, as the week agenda first shows them.
 */
fun getStartupRange(c: Calendar): Pair<Calendar, Calendar> = Pair(getStartOfWeek(c), getEndOfWeek(getDateNextWeek(c)))

/**
 * The home screen's widgets show today.
 */
fun getHomeScreenRange(c: Calendar): Pair<Calendar, Calendar> = Pair(getMidnight(c), getEndOfDay(c))
