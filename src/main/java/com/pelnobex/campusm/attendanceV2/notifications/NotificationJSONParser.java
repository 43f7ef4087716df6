/*
 * Turns a notification-settings JSON string into NotificationDataModel lists and a disable flag
 * for the check-in feature. The two extract methods read the templates array under either
 * lecturerCheckin or studentCheckin. They hand each element to parseNotificationConfigItems, which
 * keeps a template only when it has a non-empty title and message plus an integer padding.
 * getStudentDisableSettings reads canDisable from the same student block. No state is shared
 * between calls, and each method catches its own failures, logs them, and falls back to null, an
 * empty or partial list, or false.
 */
package com.pelnobex.campusm.attendanceV2.notifications;

import com.pelnobex.campusm.util.CodeHelpers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationJSONParser {

    /*LECTURER HAVE NOTIFICATION SETTINGS*/
    public ArrayList<NotificationDataModel> extractNotificationSettingsForLecturer(String notificationSettingJson) {
        // Stays null until the first accepted template, so the caller gets null rather than an
        // empty list when the input is null, the templates array is absent, or no template passes
        // parsing.
        ArrayList<NotificationDataModel> allNotificationTemplates = null;
        JSONObject checkinJson = null;
        JSONArray notificationTemplates = null;
        JSONObject notificationSettings = null;

        if (notificationSettingJson != null) {
            try {
                JSONObject jsonObject = new JSONObject(notificationSettingJson);
                // getJSONObject throws if lecturerCheckin or notificationSettings is missing,
                // which jumps to the catch and returns null.
                checkinJson = jsonObject.getJSONObject("lecturerCheckin");
                notificationSettings = checkinJson.getJSONObject("notificationSettings");

                if (notificationSettings != null) {

                    if (notificationSettings.has("notificationTemplates")) {

                        notificationTemplates = notificationSettings.getJSONArray("notificationTemplates");
                        if (notificationTemplates != null) {
                            // An element that is not a JSON object makes getJSONObject(i) throw,
                            // and the templates collected before it are still returned because the
                            // catch leaves the list as it was.
                            for (int i = 0; i < notificationTemplates.length(); i++) {
                                NotificationDataModel notificationConfiguration = parseNotificationConfigItems(notificationTemplates.getJSONObject(i));
                                if (notificationConfiguration != null) {
                                    if (allNotificationTemplates != null) {
                                        allNotificationTemplates.add(notificationConfiguration);
                                    } else {
                                        allNotificationTemplates = new ArrayList<>();
                                        allNotificationTemplates.add(notificationConfiguration);
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                CodeHelpers.logError(e, new StringBuilder(""), "NotificationJSONParser : extractNotificationSettingsForLecturer : ");
            }
        }

        return allNotificationTemplates;
    }

    /*STUDENT HAVE NOTIFICATION SETTINGS*/
    public List<NotificationDataModel> extractNotificationSettingsForStudent(String notificationSettingJson) {
        // Unlike the lecturer variant, this starts as an empty list, so callers never receive
        // null; for example a missing studentCheckin key yields an empty list after logging.
        ArrayList<NotificationDataModel> allNotificationTemplates = new ArrayList<>();
        JSONArray notificationTemplates = null;
        JSONObject studentCheckin = null;
        JSONObject notificationSettings = null;
        JSONObject jsonObject = null;

        if (notificationSettingJson != null) {
            try {
                jsonObject = new JSONObject(notificationSettingJson);
                studentCheckin = jsonObject.getJSONObject("studentCheckin");
                notificationSettings = studentCheckin.getJSONObject("notificationSettings");

                // A settings block without notificationTemplates is not treated as an error and
                // simply leaves the list empty.
                if (notificationSettings.has("notificationTemplates")) {
                    notificationTemplates = notificationSettings.getJSONArray("notificationTemplates");

                    for (int i = 0; i < notificationTemplates.length(); i++) {
                        NotificationDataModel notificationConfiguration = parseNotificationConfigItems(notificationTemplates.getJSONObject(i));

                        if (notificationConfiguration != null) {
                            allNotificationTemplates.add(notificationConfiguration);
                        }
                    }
                }

            } catch (Exception e) {
                CodeHelpers.logError(e, new StringBuilder(""), "NotificationJSONParser : extractNotificationSettingsForStudent : ");
            }
        }

        return allNotificationTemplates;
    }


    /*STUDENT CAN DISABLE THE NOTIFICATION*/
    public boolean getStudentDisableSettings(String disableNotificationSetting) {

        JSONObject checkinJson = null;
        // This default is returned when the input is null, or when studentCheckin,
        // notificationSettings or canDisable is missing or cannot be read as a boolean.
        boolean canDisable = false;
        JSONObject notificationSettings = null;

        if (disableNotificationSetting != null) {
            try {
                JSONObject jsonObject = new JSONObject(disableNotificationSetting);
                checkinJson = jsonObject.getJSONObject("studentCheckin");
                notificationSettings = checkinJson.getJSONObject("notificationSettings");
                canDisable = notificationSettings.getBoolean("canDisable");

            } catch (Exception e) {
                CodeHelpers.logError(e, new StringBuilder(""), "NotificationJSONParser : getStudentDisableSettings : ");
            }
        }

        return canDisable;
    }

    public NotificationDataModel parseNotificationConfigItems(JSONObject notificationTemplate) {
        NotificationDataModel notificationConfiguration = null;

        if (notificationTemplate != null) {
            try {
                int padding = 0;

                // A missing title or message makes getString throw before the emptiness checks, so
                // both cases reject the template; for example
                // {"notificationTitle":"Hi","notificationMessage":""} yields null.
                if (notificationTemplate.getString("notificationTitle") != null &&
                        !notificationTemplate.getString("notificationTitle").isEmpty() &&
                        notificationTemplate.getString("notificationMessage") != null
                        && !notificationTemplate.getString("notificationMessage").isEmpty()) {
                    // Only handed out once every field has been read successfully
                    NotificationDataModel parsedConfiguration = new NotificationDataModel();
                    // Padding is mandatory: an absent or non-numeric value throws here, and the
                    // template is dropped without any log entry.
                    padding = notificationTemplate.getInt("notificationPadding");
                    parsedConfiguration.setNotificationPadding(padding);
                    parsedConfiguration.setNotificationTitle(notificationTemplate.getString("notificationTitle"));
                    parsedConfiguration.setNotificationMessage(notificationTemplate.getString("notificationMessage"));
                    notificationConfiguration = parsedConfiguration;
                }
            } catch (JSONException j) {
            } catch (Exception e) {
                // Only non-JSON exceptions are logged, because JSON errors are caught by the empty
                // branch above and just make the method return null.
                CodeHelpers.logError(e, new StringBuilder(""), "NotificationJSONParser : parseNotificationJson : ");
            }
        }
        return notificationConfiguration;
    }


}
