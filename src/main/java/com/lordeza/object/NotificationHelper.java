package com.lordeza.object;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.lordeza.nouabook.NotificationsActivity;
import com.lordeza.nouabook.R;

/**
 * The type Notification helper.
 */
public class NotificationHelper extends ContextWrapper {

    // Channel par défaut
    /**
     * The constant PRIMARY_CHANNEL.
     */
    public static final String PRIMARY_CHANNEL = "default";
    /**
     * The constant groupId.
     */
    public static final String groupId = "2";


    /**
     * Created lazily by getManager together with the channel group.
     */
    private NotificationManager manager;
    /**
     * The constant groupName.
     */
    public static String groupName = "";

    /**
     * The Titre.
     */
    public String titre = "";
    /**
     * The Description.
     */
    public String description = "";
    /**
     * The Type.
     */
    public String type = "";

    /**
     * Instantiates a new Notification helper.
     *
     * @param context the context
     */
    public NotificationHelper(Context context) {

        super(context);

        // Must be set before the first getManager call below, which names the channel group with
        // it.
        groupName = getString(R.string.app_name);

        // NotificationChannel needs API 26 or later. Creating a channel whose id already exists
        // does not reset settings the user changed for it.
        NotificationChannel chan1 = new NotificationChannel(PRIMARY_CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
        chan1.setLightColor(Color.GREEN);
        chan1.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getManager().createNotificationChannel(chan1);

    }

    /**
     * Gets notification 1.
     *
     * @param titre       the titre
     * @param description the description
     * @param type        the type
     * @return the notification 1
     */
    // Notifications d'envoi
    public Notification.Builder getNotification1(String titre, String description, String type) {

        // Kept on the instance because notify reads type. Call this before notify, or the default
        // target is used.
        this.titre = titre;
        this.description = description;
        this.type = type;

        return new Notification.Builder(getApplicationContext(), PRIMARY_CHANNEL)
                .setContentTitle(titre)
                .setContentText(description)
                .setLargeIcon(getLargeIcon())
                .setSmallIcon(getSmallIcon())
                .setAutoCancel(true);
    }

    /**
     * Notify.
     *
     * @param notification       the notification
     * @param notificationNumber the notification number
     */
    public void notify(Notification.Builder notification, int notificationNumber) {
        // The default target is the notifications screen; type "1" opens the app's store listing
        // instead.
        Intent intent = new Intent(this, NotificationsActivity.class);


        if (type.equals("1")) {

            String appPackageName = getApplicationContext().getPackageName();
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));

        }
        // Request code 0 with FLAG_UPDATE_CURRENT: an equal pending intent from an earlier call is
        // reused and its extras are replaced.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setContentIntent(pendingIntent);
        // Posting with an id that is already shown replaces that notification.
        getManager().notify(notificationNumber, notification.build());

    }

    // récupérer la grande icône
    private Bitmap getLargeIcon() {
        return BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
    }

    // récupérer les valeurs NotificationManager
    private NotificationManager getManager() {
        // The group is created once per helper, on first use.
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannelGroup chanelGroup = new NotificationChannelGroup(groupId, groupName);
            manager.createNotificationChannelGroup(chanelGroup);
        }

        return manager;
    }

    // récupérer les petites icônes
    private int getSmallIcon() {
        return R.mipmap.ic_launcher;
    }
}
