package com.lordeza.nouabook;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The top élus and the latest answers.
 */
public class TopTest extends AppTest {

    @Test
    public void topFiveFromHomeListsTheEluWithMostAnswersFirst() throws Exception {
        AccueilActivity accueil = loginCitoyen();
        PlusDeReponsesActivity top = click(accueil, R.id.btn_top5, PlusDeReponsesActivity.class);
        assertEquals(top.getString(R.string.top5), text(top, R.id.titre));
        waitFor(() -> count(top, R.id.list) == 5);
        ListView list = top.findViewById(R.id.list);
        // Row 0 is the élu with the most answers, 3, shown last name first. A tap passes his
        // record, with code_elu 1, in the elu extra.
        assertEquals("Ben Salah Amira", text(list.getAdapter().getView(0, null, list), R.id.nom));
        assertEquals("3", text(list.getAdapter().getView(0, null, list), R.id.nbr_rep));

        list.performItemClick(null, 0, 0);
        Intent intent = nextStarted();
        assertEquals(DetailsEluActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", new JSONObject(intent.getStringExtra("elu")).getString("code_elu"));
    }

    @Test
    public void topTwentyFromTheMenuListsEveryElu() {
        AccueilActivity accueil = loginCitoyen();
        PlusDeReponsesActivity top = click(accueil, R.id.btn_top20, PlusDeReponsesActivity.class);
        assertEquals(top.getString(R.string.top20), text(top, R.id.titre));
        // Twenty is more than the seeded élus, so all 6 are listed.
        waitFor(() -> count(top, R.id.list) == 6);
    }

    @Test
    public void latestAnswersOpenTheEluOnHisQuestions() throws Exception {
        AccueilActivity accueil = loginCitoyen();
        DernieresQuestionsActivity dernieres = click(accueil, R.id.btn_dernieres_q_r, DernieresQuestionsActivity.class);
        waitFor(() -> count(dernieres, R.id.list) == 5);
        ListView list = dernieres.findViewById(R.id.list);
        assertEquals("Deux médecins de plus dès le mois prochain.", text(list.getAdapter().getView(0, null, list), R.id.txt));

        list.performItemClick(null, 0, 0);
        Intent intent = nextStarted();
        // A latest answer opens the élu page on tab position 3, which holds his questions.
        assertEquals(3, intent.getIntExtra("position", 0));
        assertEquals("4", new JSONObject(intent.getStringExtra("elu")).getString("code_elu"));
    }
}
