/*
 * Receives Firebase Cloud Messaging data messages and token updates, and turns data messages into
 * system notifications whose tap opens FCMNotificationBroker. onMessageReceived reads the optional
 * category, action, openAlerts and payload keys. For category "PI" it puts one of two startup
 * flags in a bundle; for any other category it passes the category and action along. In both cases
 * sendNotification runs only when the payload is non-empty. sendNotification loads the application
 * state and language pack when they are absent, creates the channel, and posts only when the app
 * has a non-empty personId. onNewToken keeps the new token on the application and, encrypted, in
 * the "cmPrefs" preferences.
 */
package com.pelnobex.campusm.FCM;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.helper.EncryptionHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.CodeHelpers;

import java.util.Random;

/**
 * Intercepts messages sent from google and handles them by sending out a notification
 */
public class CampusmMessagingService extends FirebaseMessagingService
{

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        try
        {
            cmApp mApp = (cmApp) this.getApplication();
            Dbg.d("CampusmMessagingService : onMessageReceived : ", "Remote Message->" + message.getData());

            // A message with an empty data map is ignored, so nothing below runs for it.
            if (message.getData().size() > 0)
            {
                // Category defaults to the empty string so that the switch never gets null, and an
                // absent key falls to the default branch.
                String _category = "";
                String _action = null;
                Boolean _openAlerts = false;

                if (message.getData().containsKey("category"))
                {
                    _category = message.getData().get("category");
                }

                if (message.getData().containsKey("action"))
                {
                    _action = message.getData().get("action");
                }

                if (message.getData().containsKey("openAlerts"))
                {
                    // Only the exact lowercase string "true" turns alerts on; any other value, for
                    // example "TRUE", leaves it false.
                    _openAlerts = (message.getData().get("openAlerts").equals("true") ? true : false);
                }

                String _payload = "";
                if (message.getData().containsKey("payload"))
                {
                    _payload = message.getData().get("payload");
                }

                switch (_category)
                {
                    // For "PI", an action of "runStartupMEP" in any letter case sets that flag,
                    // and any other non-empty action sets runStartupMEP_MenusOnly. The broker maps
                    // these flags to StartupTask modes 0 and 1.
                    case "PI":
                    {
                        Bundle bundle = new Bundle();
                        if (_action != null && !_action.equals(""))
                        {
                            Intent i = new Intent(mApp, FCMNotificationBroker.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (_action.equalsIgnoreCase("runStartupMEP"))
                            {
                                bundle.putBoolean("runStartupMEP", true);
                            }
                            else
                            {
                                bundle.putBoolean("runStartupMEP_MenusOnly", true);
                            }
                        }
                        // The flags reach the broker only through the notification, so a "PI"
                        // message without a payload delivers no flags at all.
                        if (!_payload.isEmpty() && !_payload.isEmpty())
                        {
                            sendNotification(_payload, _openAlerts, bundle);
                        }
                        break;
                    }
                    // Other categories never open alerts and never set startup flags. The broker
                    // stores category and action on the application only when both are non-null.
                    default:
                    {
                        if (!_payload.isEmpty())
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("category", _category);
                            // _action can be null here, and the broker then skips its
                            // category/action step.
                            bundle.putString("action", _action);
                            sendNotification(_payload, false, bundle);
                        }
                    }
                }

            }
        }
        catch (Exception ex)
        {
            // Any exception from reading the message or posting it is logged and not rethrown.
            CodeHelpers.logError(ex, new StringBuilder(""), "CampusmMessagingService : onMessageReceived : ");
        }
    }

    @Override
    public void onNewToken(String token)
    {
        // The superclass call runs first, so a failure below cannot skip it.
        super.onNewToken(token);
        try
        {
            // The token is kept in memory on the application and also stored encrypted under
            // "deviceToken".
            cmApp app = (cmApp) this.getApplication();
            app.deviceToken = token;
            Dbg.d("CampusmMessagingService : onNewToken : ", "New token->" + app.deviceToken);
            SharedPreferences prefs = CampusmMessagingService.this.getSharedPreferences("cmPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("deviceToken", EncryptionHelper.encryptText(app.deviceToken));
            // apply() updates the in-memory preferences at once and writes to disk asynchronously.
            editor.apply();
        }
        catch (Exception ex)
        {
            Dbg.e("CampusMessagingService: onNewToken", "error in onNewToken ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Builds and posts one notification for messageBody. The tap intent targets
     * FCMNotificationBroker and carries the body under "_data" plus the bundle's extras; it gets
     * the SHOWALERTS action when openAlerts is true. When personId is null or empty, nothing is
     * posted and no channel is created.
     */
    public void sendNotification(String messageBody, Boolean openAlerts, Bundle bundle)
    {
        Intent intent;
        Notification notificationBuilder;
        try
        {
            cmApp mApp = (cmApp) this.getApplication();
            // Ensure gloabl is loaded if possible
            if (mApp.profileId == null)
            {
                // loadState is called only when profileId is null, so state already in memory is
                // not reloaded.
                mApp.loadState();
            }

            if (mApp.getLanguagePack() == null)
            {
                // Load in required language pack from device
                mApp.switchLanguagePack();
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // color stays 0 when "iosColor" is missing or empty. A value without a leading "#",
            // such as "1A2B3C", becomes "#1A2B3C" before Color.parseColor; that call throws on an
            // unparsable string, which sends control to the catch.
            int color = 0;
            if (mApp.startupData.containsKey("iosColor") && mApp.startupData.get("iosColor") != null && mApp.startupData.get("iosColor").length() > 0)
            {
                color = Color.parseColor((!mApp.startupData.get("iosColor").startsWith("#") ? "#" : "") + mApp.startupData.get("iosColor"));
            }

            if (mApp.personId != null && !mApp.personId.isEmpty())
            {
                // Creating a channel that already exists with these values does nothing, so this
                // can run on every message.
                NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id),
                        getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
                NotificationManager notificationManager2 = getSystemService(NotificationManager.class);
                notificationManager2.createNotificationChannel(channel);

                if (mApp.personId != null && !mApp.personId.isEmpty())
                {

                    // The title and ticker are the language-pack string lp_new_message_from, a
                    // space, and the app name.
                    String newMsgDesc = DataHelper.getDatabaseString(getString(R.string.lp_new_message_from)) + " " + mApp.getString(R.string.app_name);
                    intent = new Intent(mApp, FCMNotificationBroker.class);
                    // NEW_TASK is required because the activity is started from outside an
                    // activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    if (openAlerts == true)
                    {
                        intent.setAction("com.pelnobex.campusm.SHOWALERTS");
                    }

                    intent.putExtra("_data", messageBody);

                    // Category, action and the startup refresh flags the broker reads.
                    if (bundle != null)
                    {
                        intent.putExtras(bundle);
                    }

                    // Gives every notification a new "ID" so they can be sent individually.
                    Random rand = new Random();
                    // random lies in 1..1000, so two notifications can get the same ID; the later
                    // one then replaces the earlier one in the tray.
                    int random = rand.nextInt(1000) + 1;

                    // The ID is also the request code, so each notification keeps its own tap
                    // intent with its own extras.
                    PendingIntent pIntent = PendingIntent.getActivity(mApp, random, intent, PendingIntent.FLAG_IMMUTABLE);
                    //If a color is available, display it in the notification
                    if (color != 0)
                    {
                        // The two builders differ only in setColor; with color 0 the accent colour
                        // is left unset.
                        notificationBuilder = new Notification.Builder(getApplicationContext(), getString(R.string.default_notification_channel_id))
                                .setTicker(newMsgDesc)
                                .setSmallIcon(R.drawable.ic_notification_)
                                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                                .setContentTitle(newMsgDesc)
                                .setContentText(messageBody)
                                .setColor(color)
                                .setContentIntent(pIntent)
                                .setAutoCancel(true)
                                .setExtras(bundle)
                                .setSound(defaultSoundUri)
                                .setChannelId(getString(R.string.default_notification_channel_id))
                                .build();
                    }
                    else
                    {
                        notificationBuilder = new Notification.Builder(getApplicationContext(), getString(R.string.default_notification_channel_id))
                                .setTicker(newMsgDesc)
                                .setSmallIcon(R.drawable.ic_notification_)
                                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                                .setContentTitle(newMsgDesc)
                                .setContentText(messageBody)
                                .setContentIntent(pIntent)
                                .setAutoCancel(true)
                                .setExtras(bundle)
                                .setSound(defaultSoundUri)
                                .setChannelId(getString(R.string.default_notification_channel_id))
                                .build();
                    }
                    // These fields are set on the built Notification. Auto-cancel repeats
                    // setAutoCancel(true), and the stream type routes the sound to the
                    // notification volume.
                    notificationBuilder.flags |= Notification.FLAG_AUTO_CANCEL;
                    notificationBuilder.audioStreamType = AudioManager.STREAM_NOTIFICATION;

                    notificationManager2.notify(random, notificationBuilder);
                }
            }
        }
        catch (Exception ex)
        {
            // Any error here, including a bad colour string, is logged, and no notification is
            // posted.
            CodeHelpers.logError(ex, new StringBuilder(""), "CampusmMessagingService : sendNotification : ");
        }
    }
}
