/*
 * Identifies one month of timetable data by year and month.
 */
package com.pelnobex.campusm.util.timetable.bucket

data class CalendarBucket(val year: Int, val month: Int)
