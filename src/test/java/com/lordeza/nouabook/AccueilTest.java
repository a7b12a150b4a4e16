/*
 * Exercises the home screen reached after a citizen login: the latest-answers pager, the name
 * search with its suggestions, the advanced search and the top-five button, all fed by the backend
 * that AppTest starts for each test. Each check reads screen state only after waitFor has pumped
 * the main looper until the asynchronous response has landed. Launched screens are inspected
 * through the intent taken from nextStarted, except in the advanced search, which opens the
 * results screen to check its extras and its single result.
 */
package com.lordeza.nouabook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The home screen: the latest answers, the name search with suggestions and the advanced search.
 */
public class AccueilTest extends AppTest {

    @Test
    public void latestAnswersPagerFillsAndOpensTheEluOnHisQuestions() throws Exception {
        AccueilActivity accueil = loginCitoyen();
        ViewPager pager = accueil.findViewById(R.id.pager_reponses);
        // The adapter fills only when the response arrives, so its count is polled until five
        // pages exist.
        waitFor(() -> pager.getAdapter().getCount() == 5);
        // The last child is the page checked; its click must open the élu details with position 3
        // and élu code "4".
        View page = pager.getChildAt(pager.getChildCount() - 1);
        assertEquals("Gharbi Sami", text(page, R.id.nom));
        assertEquals("Deux médecins de plus dès le mois prochain.", text(page, R.id.txt));
        page.performClick();
        Intent intent = nextStarted();
        assertEquals(DetailsEluActivity.class.getName(), intent.getComponent().getClassName());
        // getIntExtra falls back to 0 here, so a missing extra fails instead of passing.
        assertEquals(3, intent.getIntExtra("position", 0));
        assertEquals("4", new JSONObject(intent.getStringExtra("elu")).getString("code_elu"));
    }

    @Test
    public void threeLettersAskForSuggestionsAndAFourthFiltersThem() throws Exception {
        AccueilActivity accueil = loginCitoyen();
        ListView suggestions = accueil.findViewById(R.id.list_elu);
        // Three letters send a server query; the suggestion list stays hidden until the answer
        // arrives.
        type(accueil, R.id.edit_recherche, "ben");
        waitFor(() -> suggestions.getVisibility() == View.VISIBLE);
        assertEquals(2, suggestions.getAdapter().getCount());
        // The count is read without waiting, so the drop from two suggestions to one is a local
        // filter on the list already fetched.
        type(accueil, R.id.edit_recherche, "bens");
        assertEquals(1, suggestions.getAdapter().getCount());
        assertEquals("Hatem Bensalem", ((JSONObject) accueil.elu_list.get(0)).getString("libelle"));

        // A null view and an id of 0 are enough, because the click is resolved from position 0 of
        // elu_list.
        suggestions.performItemClick(null, 0, 0);
        Intent intent = nextStarted();
        assertEquals(DetailsEluActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5", new JSONObject(intent.getStringExtra("elu")).getString("code_elu"));

        // A fourth letter typed before the answer to the first three filters that answer.
        org.json.JSONArray before = accueil.lastSearch;
        type(accueil, R.id.edit_recherche, "sal");
        // "sala" is typed before the looper idles, so the answer to "sal" is filtered by four
        // letters when it lands, leaving one match.
        type(accueil, R.id.edit_recherche, "sala");
        waitFor(() -> accueil.lastSearch != before);
        assertEquals(1, suggestions.getAdapter().getCount());
        assertEquals("Amira Ben Salah", ((JSONObject) accueil.elu_list.get(0)).getString("libelle"));
    }

    @Test
    public void advancedSearchFillsSpinnersAndLocalitesFollowTheRegion() {
        AccueilActivity accueil = loginCitoyen();
        accueil.findViewById(R.id.btn_avance).performClick();
        assertEquals(View.VISIBLE, accueil.findViewById(R.id.recherche_avance).getVisibility());
        Spinner types = accueil.findViewById(R.id.spinner_type);
        Spinner regions = accueil.findViewById(R.id.spinner_region);
        Spinner localites = accueil.findViewById(R.id.spinner_localite);
        // Regions come from the server, so their count is polled; the types spinner is expected to
        // be filled by then.
        waitFor(() -> regions.getAdapter().getCount() == 4);
        assertEquals(3, types.getAdapter().getCount());

        // The selection listener runs only once the looper idles; it reloads the localités of that
        // region, three of them here.
        regions.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, localites.getAdapter().getCount());
        localites.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Region position 2 and localité position 1 must travel to the results screen as codes
        // "20" and "201".
        RechercheResultatActivity resultats = click(accueil, R.id.btn_rechercher, RechercheResultatActivity.class);
        assertEquals("20", resultats.getIntent().getStringExtra("region_code"));
        assertEquals("201", resultats.getIntent().getStringExtra("localite_code"));
        waitFor(() -> count(resultats, R.id.grid) == 1);
        assertEquals("Trabelsi", resultats.list_results.get(0).optString("nom"));
    }

    @Test
    public void topFiveOpensTheTopScreenWithItsExtras() {
        AccueilActivity accueil = loginCitoyen();
        accueil.findViewById(R.id.btn_top5).performClick();
        Intent intent = nextStarted();
        assertEquals(PlusDeReponsesActivity.class.getName(), intent.getComponent().getClassName());
        // The default of 0 makes a missing limit fail the check.
        assertEquals(5, intent.getIntExtra("limit", 0));
        assertEquals(accueil.getString(R.string.top5), intent.getStringExtra("titre"));
    }
}
