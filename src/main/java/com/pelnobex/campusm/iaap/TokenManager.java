package com.pelnobex.campusm.iaap;

import android.content.Context;

import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.util.CodeHelpers;

/**
 * Keeps the Moodle token in shared preferences under MOODLE_TOKEN.
 */
public class TokenManager {
    public static final String MOODLE_TOKEN = "MoodleToken";
    public static final String MOODLE_TOKEN_CALLBACK = "campusm://token=";

    public String getMoodleToken(Context context){
        String token = SharedPreferencesHelper.getString(context, MOODLE_TOKEN);
        return token;
    }

    public void saveMoodleToken(Context context, String callbackUrl) {
        try {
            if (callbackUrl != null && !callbackUrl.equals("")) {
                String[] data = callbackUrl.split(MOODLE_TOKEN_CALLBACK);
                if (data != null && data.length > 0 && !data[1].equals("")) {
                    SharedPreferencesHelper.setString(context, MOODLE_TOKEN, data[1]);
                }
            }
        }catch (Exception ex){
            CodeHelpers.logError(ex, new StringBuilder(""), "TokenManager : saveMoodleToken :");
        }
    }
}
