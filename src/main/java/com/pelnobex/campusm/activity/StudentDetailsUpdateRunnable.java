/*
 * Defers finishing a student details save to wherever this runnable is posted, passing the screen
 * and the map captured at construction to finishSave.
 */
package com.pelnobex.campusm.activity;

import java.util.HashMap;

final class StudentDetailsUpdateRunnable implements Runnable {
    final StaffsEnterStudentDetails details;
    final HashMap map;

    StudentDetailsUpdateRunnable(StaffsEnterStudentDetails details, HashMap map)
    {
        this.details = details;
        this.map = map;
    }

    @Override
    public final void run()
    {
        StaffsEnterStudentDetails.finishSave(details, map);
    }
}
