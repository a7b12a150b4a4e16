/*
 * Checks the élu details screen, reached as the app reaches it: a name typed on the search screen,
 * the single result clicked, and the started intent opened. Header fields are read at once, while
 * each tab's fragment is found through fragmentView, which is null until the fragment has a view,
 * so tab contents are polled after a click and a looper idle. The tests cover a fully filled page,
 * empty lists with their message, a citizen asking a question, and a guest sent back to log in.
 */
package com.lordeza.nouabook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.lordeza.fragments.CommissionsFragement;
import com.lordeza.fragments.HistoriqueMandatFragment;
import com.lordeza.fragments.HistoriqueVoteFragment;
import com.lordeza.fragments.MesQuestionsReponsesFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The élu page, opened from the search results as the app does.
 */
public class DetailsEluTest extends AppTest {

    /** Searches the élu by name and opens his page from the results. */
    static DetailsEluActivity eluPage(String name) {
        // Built from a fresh intent, so callers must log in first to get the session they want.
        RechercheActivity recherche = open(RechercheActivity.class, new Intent(RuntimeEnvironment.getApplication(), RechercheActivity.class));
        type(recherche, R.id.edit_recherche, name);
        RechercheResultatActivity resultats = click(recherche, R.id.ic_recherche, RechercheResultatActivity.class);
        // The name must match exactly one élu, or the wait times out.
        waitFor(() -> count(resultats, R.id.grid) == 1);
        ((android.widget.GridView) resultats.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        return open(DetailsEluActivity.class);
    }

    @Test
    public void headerAndTheFourTabsShowTheElu() {
        loginCitoyen();
        DetailsEluActivity elu = eluPage("Amira");
        assertEquals("Amira Ben Salah", text(elu, R.id.nom));
        assertEquals("Tunis", text(elu, R.id.txt_place));
        assertEquals("12/03/1972", text(elu, R.id.txt_date));
        assertEquals("Avocate", text(elu, R.id.txt_profession));
        assertEquals("Liste électorale : Liste Avenir", text(elu, R.id.liste_electorale));

        // Commissions are child views of a plain layout rather than adapter rows, so they are
        // counted directly and with no wait.
        LinearLayout commissions = fragmentView(elu, CommissionsFragement.class).findViewById(R.id.linear);
        assertEquals(2, commissions.getChildCount());
        // The mandate history comes from a request, so its list is polled until two rows appear.
        waitFor(() -> count(fragmentView(elu, HistoriqueMandatFragment.class), R.id.list) == 2);

        elu.findViewById(R.id.tab3).performClick();
        // Idling lets the tab switch create the vote fragment before its list is polled.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> count(fragmentView(elu, HistoriqueVoteFragment.class), R.id.list) == 2);

        elu.findViewById(R.id.tab4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The questions fragment may not exist yet, so null is ruled out before its rows are
        // counted.
        waitFor(() -> fragmentView(elu, MesQuestionsReponsesFragment.class) != null
                && count(fragmentView(elu, MesQuestionsReponsesFragment.class), R.id.list) == 3);
    }

    @Test
    public void anEmptyListShowsItsMessage() {
        loginCitoyen();
        DetailsEluActivity elu = eluPage("Leila");
        assertEquals("25/07/1980", text(elu, R.id.txt_date));
        waitFor(() -> fragmentView(elu, HistoriqueMandatFragment.class).findViewById(R.id.aucun_resultat).getVisibility() == View.VISIBLE);
        assertEquals(elu.getString(R.string.msg__vide), text(fragmentView(elu, HistoriqueMandatFragment.class), R.id.msg_vide));
        // This élu's page hides the parliamentary bloc row.
        assertEquals(View.GONE, elu.findViewById(R.id.bloc_parlementaire).getVisibility());

        // No question yet: the first one can still be asked from the questions tab.
        elu.findViewById(R.id.tab4).performClick();
        waitFor(() -> fragmentView(elu, MesQuestionsReponsesFragment.class) != null
                && fragmentView(elu, MesQuestionsReponsesFragment.class).findViewById(R.id.aucun_resultat).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, fragmentView(elu, MesQuestionsReponsesFragment.class).findViewById(R.id.btn_poser_q).getVisibility());
    }

    @Test
    public void citizenAskOpensTheQuestionFormForThatElu() {
        loginCitoyen();
        DetailsEluActivity elu = eluPage("Karim");
        // Fields this élu lacks are hidden rather than left blank.
        assertEquals(View.GONE, elu.findViewById(R.id.txt_date).getVisibility());
        assertEquals(View.GONE, elu.findViewById(R.id.liste_electorale).getVisibility());
        PoserQuestionActivity poser = click(elu, R.id.btn_poser_question, PoserQuestionActivity.class);
        assertEquals("Karim Trabelsi", text(poser, R.id.edit_elu));
        // The form carries the élu's code as well as his name.
        assertEquals("2", poser.code_elu);
    }

    @Test
    public void guestAskReturnsToTheLoginScreenAskingForACitizen() {
        ConnexionActivity connexion = open(ConnexionActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConnexionActivity.class));
        connexion.findViewById(R.id.btn_sans_compte).performClick();
        open(AccueilActivity.class);
        DetailsEluActivity elu = eluPage("Karim");
        elu.findViewById(R.id.btn_poser_question).performClick();
        // A guest's ask closes the details screen and stores the disconnected flag.
        waitFor(() -> elu.isFinishing());
        assertEquals("true", pref(R.string.disconnected));

        // The original login screen is resumed by hand; on resume it shows the citizen-login
        // message, after which popup_connexion_citoyen reads empty.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(connexion);
        assertEquals(connexion.getString(R.string.msgConnexionCitoyen), snackbar(connexion));
        assertEquals("", pref(R.string.popup_connexion_citoyen));
    }
}
