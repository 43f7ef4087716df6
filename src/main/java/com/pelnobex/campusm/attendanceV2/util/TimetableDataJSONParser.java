/*
 * Reads a JSON configuration string and returns the first entry of the timetableEndpoints array,
 * found under lecturerCheckin for staff or under studentCheckin for students. Both methods start
 * from a fixed default name. They return that default unchanged when the input is null or empty, a
 * key is missing, the array is empty, or the first entry is "" or a single space. Parse failures
 * are logged, not thrown.
 */
package com.pelnobex.campusm.attendanceV2.util;

import com.pelnobex.campusm.util.CodeHelpers;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimetableDataJSONParser
{
    public TimetableDataJSONParser()
    {
    }
    
    public String getStaffTimetableName( String jsonStr )
    {
        // This default is returned for any input that yields no usable endpoint.
        String timetableName = "staff_timetable";
        if ( jsonStr != null && !jsonStr.equals( "" ) )
        {
            try
            {
                JSONObject json = new JSONObject( jsonStr );
                // With org.json, a missing lecturerCheckin key throws a JSONException here, and
                // the catch then leaves the default in place.
                json = json.getJSONObject( "lecturerCheckin" );
                JSONArray timetableJson;
                if ( json.getJSONArray("timetableEndpoints") != null )
                {
                    timetableJson = json.getJSONArray("timetableEndpoints");
                    if ( timetableJson != null && timetableJson.length() > 0  )
                    {
                        // Only the first endpoint is used, so ["staff_a", "staff_b"] gives
                        // "staff_a".
                        String timetableJsonString = timetableJson.getString( 0 );
                        // Only exactly "" or exactly " " keeps the default; a value of two spaces
                        // would be accepted as the name.
                        if ( !( timetableJsonString == null ) && !timetableJsonString.equals( "" ) && !timetableJsonString.equals( " " ) )
                        {
                            timetableName = timetableJsonString;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                CodeHelpers.logError(e, new StringBuilder(), "TimetableDataJSONParser : getStaffTimetableName : ");
            }
        }
        return timetableName;
    }

    public String getStudentTimetableName( String jsonStr )
    {
        // Same lookup as getStaffTimetableName, but under studentCheckin and with course_timetable
        // as the default.
        String timetableName = "course_timetable";
        if ( jsonStr != null && !jsonStr.equals( "" ) )
        {
            try
            {
                JSONObject json = new JSONObject( jsonStr );
                json = json.getJSONObject( "studentCheckin" );
                JSONArray timetableJson;
                if ( json.getJSONArray("timetableEndpoints") != null )
                {
                    timetableJson = json.getJSONArray("timetableEndpoints");
                    if ( timetableJson != null && timetableJson.length() > 0  )
                    {
                        String timetableJsonString = timetableJson.getString( 0 );
                        if ( !( timetableJsonString == null ) && !timetableJsonString.equals( "" ) && !timetableJsonString.equals( " " ) )
                        {
                            timetableName = timetableJsonString;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                CodeHelpers.logError(e, new StringBuilder(), "TimetableDataJSONParser : getStudentTimetableName : ");
            }
        }
        return timetableName;
    }
}
