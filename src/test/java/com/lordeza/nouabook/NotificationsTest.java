/*
 * Checks that opening the notifications list clears the stored badge and lists the entries, and
 * that tapping an entry tied to a question opens its discussion with the question and élu ids
 * carried by that notification.
 */
package com.lordeza.nouabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The notifications screen.
 */
public class NotificationsTest extends AppTest {

    @Test
    public void listClearsTheBadgeAndATapOpensTheQuestion() {
        AccueilActivity accueil = loginCitoyen();
        // The badge is set to 3 beforehand, so that clearing it on opening can be seen.
        prefs().edit().putString(RuntimeEnvironment.getApplication().getString(R.string.badge), "3").commit();
        NotificationsActivity notifications = click(accueil, R.id.btn_notification, NotificationsActivity.class);
        assertEquals("", pref(R.string.badge));
        waitFor(() -> count(notifications, R.id.list) == 3);
        ListView list = notifications.findViewById(R.id.list);
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.txt).startsWith("Bienvenue"));

        // The first entry, a welcome message, starts nothing. The third entry carries a question
        // and starts the discussion with fromNotification set.
        list.performItemClick(null, 0, 0);
        assertNull(nextStarted());

        list.performItemClick(null, 2, 2);
        Intent intent = nextStarted();
        assertEquals(DiscussionActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("fromNotification", false));
        assertEquals("1", intent.getStringExtra("id_question"));
        assertEquals("1", intent.getStringExtra("code_elu"));

        DiscussionActivity discussion = open(DiscussionActivity.class, intent);
        // The discussion loads the thread for id_question 1, whose row 1 shows the élu's last name
        // before the first name.
        waitFor(() -> count(discussion, R.id.list_reponses) == 3);
        ListView thread = discussion.findViewById(R.id.list_reponses);
        assertEquals("Ben Salah Amira", text(thread.getAdapter().getView(1, null, thread), R.id.nom));
    }
}
