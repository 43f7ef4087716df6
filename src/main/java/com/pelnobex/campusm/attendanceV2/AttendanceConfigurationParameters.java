package com.pelnobex.campusm.attendanceV2;

/**
 * Names in the attendance screen's address: webHost/productscreen/<product>/<screen>. The product
 * name matches R.string.productNameForAttendance, which ActionBroker compares campusm://productscreen
 * links with.
 */
public class AttendanceConfigurationParameters {
    public static final String attendanceProductName = "attendance";
    public static final String attendanceScreenNameForStudent = "attendance-student";
    public static final String attendanceScreenNameForLecturer = "attendance-lecturer";
}
