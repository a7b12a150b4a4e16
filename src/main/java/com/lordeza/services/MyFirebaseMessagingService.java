/*
 * Handles Firebase Cloud Messaging callbacks: a new registration token is saved to the default
 * shared preferences, and each data message is turned into a JSON object whose nested data block
 * gives a title, a text and a type. Type "0" posts a notification that opens the notifications
 * screen and raises a badge counter kept in preferences; type "1" records an update flag and posts
 * one that opens the main screen. On API 26 and later a channel is created and NotificationHelper
 * also posts the message before those branches run.
 */
package com.lordeza.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lordeza.module_mise_a_jour.MiseAJour;
import com.lordeza.nouabook.MainActivity;
import com.lordeza.nouabook.MyActivity;
import com.lordeza.nouabook.NotificationsActivity;
import com.lordeza.nouabook.R;
import com.lordeza.object.NotificationHelper;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type My firebase messaging service.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Stores the new registration token under id_notif, which the logins send as reg_id.
     */
    @Override
    public void onNewToken(String token) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putString(getString(R.string.id_notif), token);
        // commit writes the token synchronously, so it is stored by the time the method returns.
        editor.commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message == null)
            return;

        Log.e(TAG, "Notification Body: " + message.toString());

        // Messages without a data map are logged but produce no notification.
        if (message.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + message.getData().toString());
            try {

                // The JSON is built from the data map's string form; any parsing or later failure
                // is only logged.
                JSONObject data = new JSONObject(message.getData().toString());
                sendNotification(data);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Expects the payload to hold a "data" object with title, text and type strings; a missing one
     * throws JSONException, which is printed and ends the method before anything is posted.
     */
    private void sendNotification(JSONObject payload) {

        try {
            JSONObject data = payload.getJSONObject("data");

            String title = data.getString("title");
            String text = data.getString("text");
            String type = data.getString("type");
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The id is 1 or 2 with even odds; it serves both as the notification id, so a later
            // message with the same id replaces the earlier one, and as the PendingIntent request
            // code.
            Random rnd = new Random();
            int id = 1;

            if (rnd.nextDouble() >= 0.5) {

                id = 2;
            }
            // This block only adds to what follows: on API 26 and later the helper posts with the
            // same id, and the type branches below still run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                mNotificationManager.createNotificationChannel(new NotificationChannel("my_channel_01", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
                sendNotificationChannel(title, text, type, id);
            }

            // Type "0" opens the notifications screen; FLAG_ONE_SHOT lets the PendingIntent be
            // sent only once.
            if (type.equals("0")) {

                PendingIntent pIntent = PendingIntent.getActivity(this, id, new Intent(getApplicationContext(), NotificationsActivity.class), PendingIntent.FLAG_ONE_SHOT);

                Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(title)
                                .setContentText(text)
                                .setAutoCancel(true)
                                .setSound(notificationSound)
                                .setContentIntent(pIntent);


                Notification notification = mBuilder.build();

                mNotificationManager.notify(id, notification);

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                // The badge count is stored as a string; empty means none yet, so it starts at 1,
                // while "3" is parsed, raised to 4, saved back and passed to setBadge.
                String badge_Counter = sharedPreferences.getString(getString(R.string.badge), "");
                if (badge_Counter.length() > 0) {
                    int nbr = Integer.parseInt(badge_Counter);
                    nbr++;
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putString(getString(R.string.badge), nbr + "");

                    editor1.commit();
                    MyActivity.setBadge(nbr, getApplicationContext());
                } else {
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putString(getString(R.string.badge), "1");

                    editor1.commit();
                    MyActivity.setBadge(1, getApplicationContext());
                }


            } else if (type.equals("1")) {

                // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or
                // "1" count as false.
                String obligatoire_in = data.getString("obligatoire");
                boolean obligatoire = Boolean.parseBoolean(obligatoire_in);
                MiseAJour.setMiseAJour(getApplicationContext(), obligatoire);

                // Type "1" opens the main screen; types other than "0" and "1" post nothing in
                // these branches.
                PendingIntent pIntent = PendingIntent.getActivity(this, id, new Intent(getApplicationContext(), MainActivity.class), PendingIntent.FLAG_ONE_SHOT);

                Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(title)
                                .setContentText(text)
                                .setAutoCancel(true)
                                .setSound(notificationSound)
                                .setContentIntent(pIntent);


                Notification notification = mBuilder.build();

                mNotificationManager.notify(id, notification);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Send notification channel.
     *
     * @param title              the title
     * @param body               the body
     * @param type               the type
     * @param notificationNumber the notification number
     */
    public void sendNotificationChannel(String title, String body, String type, int notificationNumber) {

        // A new helper is made on each call, and it registers its default channel; the helper's
        // notify opens the store page for type "1" and the notifications screen otherwise.
        NotificationHelper notificationHelper = new NotificationHelper(this);
        Notification.Builder nb = notificationHelper.getNotification1(title, body, type);

        if (nb != null) {
            notificationHelper.notify(nb, notificationNumber);
        }
    }
}
