/*
 * Covers each way through the login screen and what it leaves in the default shared preferences.
 * Citizen and élu logins must store type, username, token and profile fields. A wrong password or
 * an empty field must show a Snackbar, start no screen and store no token. A guest entry clears
 * the disconnected flag, and a Facebook sign-in is rebuilt with a new token on the next launch.
 */
package com.lordeza.nouabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The login screen: citizen, élu, Facebook and guest.
 */
public class ConnexionTest extends AppTest {

    private static ConnexionActivity connexion() {
        return open(ConnexionActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConnexionActivity.class));
    }

    @Test
    public void citizenLoginStoresTheSessionAndOpensHome() {
        loginCitoyen();
        assertEquals("citoyen", pref(R.string.type));
        assertEquals("yassine", pref(R.string.username));
        assertEquals("citoyen1pass", pref(R.string.psw));
        assertEquals("yassine@example.org", pref(R.string.e_mail));
        // The token's value is not fixed; the check only proves that one was stored.
        assertNotEquals("", pref(R.string.token));
    }

    @Test
    public void eluLoginStoresHisCodeAndTheEmailAsUsername() {
        AccueilActivity accueil = loginElu();
        // An élu session hides the floating button and the password-change button.
        assertEquals(android.view.View.GONE, accueil.findViewById(R.id.fab).getVisibility());
        assertEquals(android.view.View.GONE, accueil.findViewById(R.id.btn_update_psw).getVisibility());
        assertEquals("elu", pref(R.string.type));
        assertEquals("1", pref(R.string.code_elu));
        assertEquals("amira@example.org", pref(R.string.username));
        assertEquals("Amira", pref(R.string.first_name));
    }

    @Test
    public void wrongPasswordShowsAMessageAndKeepsTheScreen() {
        ConnexionActivity connexion = connexion();
        type(connexion, R.id.edit_username, "yassine");
        type(connexion, R.id.edit_password, "wrong");
        connexion.findViewById(R.id.btn_citoyen).performClick();
        assertEquals(connexion.getString(R.string.msgErreurLogin), snackbar(connexion));
        assertNull(nextStarted());
        // pref reads "" when the key is absent, so no session token was written.
        assertEquals("", pref(R.string.token));
    }

    @Test
    public void emptyFieldShowsAMessage() {
        ConnexionActivity connexion = connexion();
        type(connexion, R.id.edit_username, "amira@example.org");
        // The password is left blank, so validation refuses the click before any request.
        connexion.findViewById(R.id.btn_elu).performClick();
        assertEquals(connexion.getString(R.string.msgErreurremplir), snackbar(connexion));
        // null proves the click started no other screen.
        assertNull(nextStarted());
    }

    @Test
    public void guestGoesOnWithoutAccount() {
        // commit writes synchronously, so the flag is stored before the login screen reads it.
        prefs().edit().putString(RuntimeEnvironment.getApplication().getString(R.string.disconnected), "true").commit();
        connexion().findViewById(R.id.btn_sans_compte).performClick();
        AccueilActivity accueil = open(AccueilActivity.class);
        // The home screen reports session type 0 for a guest.
        assertEquals(0, accueil.getTypeSession());
        assertEquals("", pref(R.string.disconnected));
        assertEquals(accueil.getString(R.string.non_connecte), text(accueil, R.id.nom_menu));
    }

    @Test
    public void facebookSignInOpensHomeAndLogsInAgainAtTheNextStart() {
        // The app's entry screen starts the login screen, which open then builds from that intent.
        Robolectric.buildActivity(MainActivity.class).setup();
        open(ConnexionActivity.class).findViewById(R.id.btn_facebook_login).performClick();
        AccueilActivity accueil = open(AccueilActivity.class);
        assertEquals("Nour Mansouri", text(accueil, R.id.nom_menu));
        assertEquals(android.view.View.GONE, accueil.findViewById(R.id.btn_update_psw).getVisibility());
        assertEquals("1029384756", pref(R.string.facebook));
        assertEquals("fb1029384756", pref(R.string.username));
        // A Facebook account stores no password.
        assertEquals("", pref(R.string.psw));
        String token = pref(R.string.token);

        // A second launch reaches the home screen with no click, logging in again with the stored
        // Facebook id; the token must differ while the username stays.
        Robolectric.buildActivity(MainActivity.class).setup();
        open(ConnexionActivity.class);
        open(AccueilActivity.class);
        assertNotEquals(token, pref(R.string.token));
        assertEquals("fb1029384756", pref(R.string.username));
    }
}
