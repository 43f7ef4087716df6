/*
 * Converts absolute month counts, calendars, dates, epoch milliseconds and "year:month" ids into
 * CalendarBucket values. Every path except ids goes through one absolute month count, which is
 * then split into a year and a month.
 */
package com.pelnobex.campusm.util.timetable.bucket

import com.pelnobex.campusm.util.timetable.util.getAbsoluteMonth
import com.pelnobex.campusm.util.timetable.util.toCalendar
import java.util.Calendar
import java.util.Date
import kotlin.math.floor

object CalendarBucketUtil {
    fun fromAbsoluteMonth(absoluteMonth:Int):CalendarBucket{
        // Example: 24289 gives year 2024 and month 1. Floor rounds the year toward negative
        // infinity.
        return CalendarBucket(floor(absoluteMonth / 12.0).toInt(),absoluteMonth % 12)
    }
    fun fromCalendar(cal:Calendar):CalendarBucket{
        return fromAbsoluteMonth(getAbsoluteMonth(cal))
    }
    fun fromDate(date:Date):CalendarBucket{
        val cal = Calendar.getInstance()
        cal.setTime(date)
        return fromCalendar(cal)
    }
    fun fromId(id:String):CalendarBucket?{
        return try{
            // Text with fewer than two parts, or with non-numeric parts, throws and yields null.
            // Parts after the second are ignored.
            val (year,month) = id.split(":")
            CalendarBucket(year.toInt(),month.toInt())
        }catch (e:Exception){
            null
        }
    }
    fun fromTimeMilis(timeInMilis:Long):CalendarBucket{
        return fromAbsoluteMonth(getAbsoluteMonth(toCalendar(timeInMilis)))
    }
    fun getBucketsInRange(start:Calendar,end:Calendar): Collection<CalendarBucket> {
        // The range is inclusive, so equal months give one bucket and an end before the start
        // gives none.
        return (getAbsoluteMonth(start)..getAbsoluteMonth(end)).map{ fromAbsoluteMonth(it)}
    }
}
