/*
 * Checks what the splash does with the stored preferences. With no session it opens the login
 * screen. A stored session logs in again, or is closed when its credentials fail. A forced-update
 * flag either blocks the start or is dropped once the stored version differs. The store helper
 * seeds preferences before MainActivity is built, because the splash reads them at start.
 */
package com.lordeza.nouabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.lordeza.module_mise_a_jour.MiseAJourActicity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: the splash, the stored session and the forced update.
 */
public class StartTest extends AppTest {

    private static void store(int key, String value) {
        prefs().edit().putString(org.robolectric.RuntimeEnvironment.getApplication().getString(key), value).commit();
    }

    @Test
    public void withoutSessionTheSplashOpensTheLoginScreen() {
        Robolectric.buildActivity(MainActivity.class).setup();
        open(ConnexionActivity.class);
        // Without a session the type preference stays empty.
        assertEquals("", pref(R.string.type));
    }

    @Test
    public void storedCitizenSessionLogsInAgainAndGoesOnToHome() {
        store(R.string.type, "citoyen");
        store(R.string.username, "yassine");
        store(R.string.psw, "citoyen1pass");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The stored session passes through the login screen on its way to home. The fresh token
        // and the first name come from the login answer.
        open(ConnexionActivity.class);
        open(AccueilActivity.class);
        assertNotEquals("", pref(R.string.token));
        assertEquals("Yassine", pref(R.string.first_name));
    }

    @Test
    public void storedSessionThatNoLongerLogsInIsClosed() {
        store(R.string.type, "elu");
        store(R.string.username, "amira@example.org");
        store(R.string.psw, "changed");
        Robolectric.buildActivity(MainActivity.class).setup();
        ConnexionActivity connexion = open(ConnexionActivity.class);
        settle();
        assertEquals("true", pref(R.string.disconnected));
        assertEquals("", pref(R.string.type));
        assertNull(nextStarted());
    }

    @Test
    public void pendingForcedUpdateStopsTheStart() {
        // The stored 1.0 equals the version that the start writes in the last test, so the flag
        // holds. The splash finishes, and the update screen's button opens the store page.
        store(R.string.version_app, "1.0");
        store(R.string.maj_obligatoire, "true");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MiseAJourActicity miseAJour = open(MiseAJourActicity.class);
        settle();
        assertNull(nextStarted());
        assertEquals(true, main.isFinishing());

        miseAJour.findViewById(R.id.btn_mise_a_jour).performClick();
        assertEquals("market://details?id=com.lordeza.nouabook", nextStarted().getDataString());
    }

    @Test
    public void forcedUpdateFlagIsDroppedOnceTheVersionChanged() {
        // A stored 0.9 differs from the current 1.0, so the flag is cleared and the version is
        // rewritten as 1.0.
        store(R.string.version_app, "0.9");
        store(R.string.maj_obligatoire, "true");
        Robolectric.buildActivity(MainActivity.class).setup();
        open(ConnexionActivity.class);
        assertEquals("", pref(R.string.maj_obligatoire));
        assertEquals("1.0", pref(R.string.version_app));
    }
}
