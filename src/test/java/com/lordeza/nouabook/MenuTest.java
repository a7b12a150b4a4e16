/*
 * Checks the navigation menu that the screens share, always starting from a fresh citizen or guest
 * login made through the AppTest helpers. Most checks click a view and then read the intent it
 * started through nextStarted, so each click has to come before the read that tests it. The tests
 * cover the drawer entries, the unread badge, the fab popup, logout and the guest variant of the
 * menu.
 */
package com.lordeza.nouabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The menu that every screen shares: drawer entries, badge, fab popup and logout.
 */
public class MenuTest extends AppTest {

    @Test
    public void drawerEntriesOpenTheirScreens() {
        AccueilActivity accueil = loginCitoyen();
        // The entries and screens arrays are paired by index, so an entry added to one needs its
        // screen at the same position in the other. Three entries lead to ProfilActivity.
        int[] entries = {R.id.btn_mes_infos, R.id.btn_update_psw, R.id.btn_mes_qr, R.id.btn_trouvez_elu, R.id.btn_top20,
                R.id.btn_dernieres_q_r, R.id.btn_a_propos, R.id.btn_contact, R.id.btn_notification, R.id.image_user_menu};
        Class<?>[] screens = {ProfilActivity.class, ModifierPswActivity.class, ProfilActivity.class, RechercheActivity.class,
                PlusDeReponsesActivity.class, DernieresQuestionsActivity.class, AproposActivity.class, ContactActivity.class,
                NotificationsActivity.class, ProfilActivity.class};
        for (int i = 0; i < entries.length; i++) {
            accueil.findViewById(entries[i]).performClick();
            Intent intent = nextStarted();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Only the questions entry is checked for a position: it opens the profile on its
            // second tab, passed as position 1.
            if (entries[i] == R.id.btn_mes_qr)
                assertEquals(1, intent.getIntExtra("position", 0));
        }

        // These entries leave the app. The privacy page and the store page are checked by their
        // data string, sharing by its action, and Facebook only by its URL prefix.
        accueil.findViewById(R.id.btn_politique_confidentialite).performClick();
        assertEquals(accueil.getString(R.string.URL_politique_confidentialite), nextStarted().getDataString());
        accueil.findViewById(R.id.btn_noter).performClick();
        assertEquals("market://details?id=com.lordeza.nouabook", nextStarted().getDataString());
        accueil.findViewById(R.id.btn_partager).performClick();
        assertEquals(Intent.ACTION_SEND, nextStarted().getAction());
        accueil.findViewById(R.id.btn_facebook).performClick();
        assertTrue(nextStarted().getDataString().startsWith("https://www.facebook.com/"));
    }

    @Test
    public void badgeShowsTheUnreadCount() {
        AccueilActivity accueil = loginCitoyen();
        // The count arrives asynchronously, so the test waits for the badge to become visible
        // before reading it. The expected 2 depends on this citizen's seeded notifications.
        waitFor(() -> accueil.findViewById(R.id.badge).getVisibility() == View.VISIBLE);
        assertEquals("2", text(accueil, R.id.badge));
    }

    @Test
    public void fabPopupOpensAskAndSearch() {
        AccueilActivity accueil = loginCitoyen();
        accueil.findViewById(R.id.fab).performClick();
        inPopup(R.id.btn_poser_question_fab).performClick();
        assertEquals(PoserQuestionActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A null lookup after the choice shows that the popup was dismissed, so the second fab
        // click opens it again.
        assertNull(inPopup(R.id.btn_poser_question_fab));

        accueil.findViewById(R.id.fab).performClick();
        inPopup(R.id.btn_recherche_fab).performClick();
        assertEquals(RechercheActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheSessionAndFinishesEveryScreen() {
        AccueilActivity accueil = loginCitoyen();
        // Logout is clicked on a second screen while home stays open, to check that it also
        // reaches screens other than the one clicked.
        ActivityController<ProfilActivity> profil = Robolectric.buildActivity(ProfilActivity.class).setup();
        profil.get().findViewById(R.id.btn_deconnexion).performClick();
        waitFor(() -> profil.get().isFinishing());
        assertEquals("true", pref(R.string.disconnected));
        assertEquals("", pref(R.string.token));
        assertEquals("", pref(R.string.type));

        // Home is checked only after it has been resumed by hand, which is when it is expected to
        // notice the logout and finish.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(accueil);
        assertTrue(accueil.isFinishing());
    }

    @Test
    public void guestConnexionEntryReturnsToLogin() {
        // A guest logs in with an empty username and password. His menu hides the password change
        // and the fab, and his info entry becomes the connexion entry, which ends the session.
        AccueilActivity accueil = login(R.id.btn_sans_compte, "", "");
        assertEquals(View.GONE, accueil.findViewById(R.id.btn_update_psw).getVisibility());
        assertEquals(View.GONE, accueil.findViewById(R.id.fab).getVisibility());
        assertEquals(accueil.getString(R.string.connexion), text(accueil, R.id.btn_mes_infos));
        accueil.findViewById(R.id.btn_mes_infos).performClick();
        waitFor(() -> accueil.isFinishing());
        assertEquals("true", pref(R.string.disconnected));
    }
}
