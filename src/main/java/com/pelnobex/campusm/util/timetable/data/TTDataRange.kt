/*
 * Holds one calendar type string with the start and end Calendar of a range.
 */
package com.pelnobex.campusm.util.timetable.data

import java.util.Calendar

data class TTDataRange(val calType: String, val rangeStart: Calendar, val rangeEnd: Calendar)
