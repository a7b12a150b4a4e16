/*
 * Feeds push payloads straight into the messaging service, as the SDK does, and checks their
 * effects. A type 0 payload posts a notification and raises the stored badge. A type 1 payload
 * with obligatoire records a forced update that the next start obeys. A new device token is
 * stored. The push helper wraps the JSON text under the data key of a RemoteMessage bundle.
 */
package com.lordeza.nouabook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.lordeza.module_mise_a_jour.MiseAJourActicity;
import com.lordeza.services.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Push messages, handed to the service as the messaging SDK does.
 */
public class PushTest extends AppTest {

    private static void push(String data) {
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    @Test
    public void messageOfTypeZeroPostsANotificationAndCountsTheBadge() {
        push("{\"title\":\"Nouabook\",\"text\":\"Amira Ben Salah a répondu\",\"type\":\"0\"}");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The badge preference counts the pushes received: 1 after the first, 2 after the second.
        assertEquals("Amira Ben Salah a répondu", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
        assertEquals("1", pref(R.string.badge));
        push("{\"title\":\"Nouabook\",\"text\":\"Karim Trabelsi a répondu\",\"type\":\"0\"}");
        assertEquals("2", pref(R.string.badge));
    }

    @Test
    public void messageOfTypeOneRecordsAForcedUpdateThatStopsTheNextStart() {
        // Version 1.0 matches the version the start writes itself, so the flag still holds at the
        // next start. In StartTest a stored 0.9 instead makes the start drop the flag.
        prefs().edit().putString(RuntimeEnvironment.getApplication().getString(R.string.version_app), "1.0").commit();
        push("{\"title\":\"Nouabook\",\"text\":\"Mise à jour\",\"type\":\"1\",\"obligatoire\":\"true\"}");
        assertEquals("true", pref(R.string.maj_obligatoire));
        Robolectric.buildActivity(MainActivity.class).setup();
        open(MiseAJourActicity.class);
    }

    @Test
    public void newTokenIsStoredForTheLogins() {
        // The token handed to onNewToken is kept as is under id_notif.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("device-42");
        assertEquals("device-42", pref(R.string.id_notif));
    }
}
