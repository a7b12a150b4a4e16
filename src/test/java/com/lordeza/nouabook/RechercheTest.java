package com.lordeza.nouabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The search screen and its results.
 */
public class RechercheTest extends AppTest {

    @Test
    public void searchByNameOpensResultsAndATapOpensTheElu() throws Exception {
        loginCitoyen();
        RechercheActivity recherche = Robolectric.buildActivity(RechercheActivity.class).setup().get();
        // Trabelsi matches one élu. A tap on it starts DetailsEluActivity with that élu passed as
        // JSON in the elu extra.
        type(recherche, R.id.edit_recherche, "Trabelsi");
        RechercheResultatActivity resultats = click(recherche, R.id.ic_recherche, RechercheResultatActivity.class);
        waitFor(() -> count(resultats, R.id.grid) == 1);
        GridView grid = resultats.findViewById(R.id.grid);
        grid.performItemClick(null, 0, 0);
        Intent intent = nextStarted();
        assertEquals(DetailsEluActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Karim", new JSONObject(intent.getStringExtra("elu")).getString("prenom"));
    }

    @Test
    public void suggestionsFollowALetterTypedWhileTheyLoad() throws Exception {
        loginCitoyen();
        RechercheActivity recherche = Robolectric.buildActivity(RechercheActivity.class).setup().get();
        // A second letter is typed right after the first search. The suggestions must end up
        // following sala, which matches only Amira Ben Salah, and not the broader sal.
        type(recherche, R.id.edit_recherche, "sal");
        type(recherche, R.id.edit_recherche, "sala");
        // Waits on the activity's lastSearch field before counting the suggestions that are left.
        waitFor(() -> recherche.lastSearch.length() > 0);
        assertEquals(1, count(recherche, R.id.list_elu));
        assertEquals("Amira Ben Salah", recherche.elu_list.get(0).getString("libelle"));
    }

    @Test
    public void nameOfFewerThanThreeLettersIsRefused() {
        loginCitoyen();
        RechercheActivity recherche = Robolectric.buildActivity(RechercheActivity.class).setup().get();
        // The name is counted after trimming, so " ab " is 2 letters, under the minimum of 3. The
        // search is refused with a snackbar and nothing starts.
        type(recherche, R.id.edit_recherche, " ab ");
        recherche.findViewById(R.id.ic_recherche).performClick();
        assertEquals(recherche.getString(R.string.msgErreurRecherche), snackbar(recherche));
        assertNull(nextStarted());
    }

    @Test
    public void searchByCriteriaFindsTheMatchingElus() {
        loginCitoyen();
        RechercheActivity recherche = Robolectric.buildActivity(RechercheActivity.class).setup().get();
        Spinner types = recherche.findViewById(R.id.spinner_type);
        waitFor(() -> types.getAdapter().getCount() == 3);
        types.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        type(recherche, R.id.edit_code_postal, "4000");
        RechercheResultatActivity resultats = click(recherche, R.id.btn_rechercher, RechercheResultatActivity.class);
        waitFor(() -> count(resultats, R.id.grid) == 1);
        assertEquals("Jaziri", resultats.list_results.get(0).optString("nom"));
    }

    @Test
    public void searchWithoutResultsSaysSo() {
        loginCitoyen();
        RechercheActivity recherche = Robolectric.buildActivity(RechercheActivity.class).setup().get();
        // xyz matches no name, so the result screen opens and reports msgPasDeResultats instead of
        // a list.
        type(recherche, R.id.edit_recherche, "xyz");
        RechercheResultatActivity resultats = click(recherche, R.id.ic_recherche, RechercheResultatActivity.class);
        assertEquals(resultats.getString(R.string.msgPasDeResultats), snackbar(resultats));
    }
}
