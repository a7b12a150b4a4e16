/*
 * Walks the ask-a-question form through its checks in order: élu, theme, text, then charter. After
 * that it sends the question and confirms on the élu's page that it was stored with the asker's
 * name. Each step fills one more part, so the next refusal names the following missing part. The
 * send helper clicks send and returns the snackbar text.
 */
package com.lordeza.nouabook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.lordeza.fragments.MesQuestionsReponsesFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Asking an élu a question.
 */
public class PoserQuestionTest extends AppTest {

    private static String send(PoserQuestionActivity poser) {
        poser.findViewById(R.id.btn_envoyer).performClick();
        return snackbar(poser);
    }

    @Test
    public void eachMissingPartIsRefusedThenTheQuestionIsSent() throws Exception {
        loginCitoyen();
        PoserQuestionActivity poser = Robolectric.buildActivity(PoserQuestionActivity.class).setup().get();
        assertEquals(poser.getString(R.string.msgChoisirElu), send(poser));

        ListView suggestions = poser.findViewById(R.id.list_elu);
        // Part of a name shows suggestions. Picking the first one fills the field with the full
        // name and hides the list.
        type(poser, R.id.edit_elu, "kar");
        waitFor(() -> suggestions.getVisibility() == View.VISIBLE);
        suggestions.performItemClick(null, 0, 0);
        assertEquals("Karim Trabelsi", text(poser, R.id.edit_elu));
        assertEquals(View.GONE, suggestions.getVisibility());
        assertEquals(poser.getString(R.string.msgChoisirTheme), send(poser));

        Spinner themes = poser.findViewById(R.id.spinner_theme);
        waitFor(() -> themes.getAdapter().getCount() == 4);
        themes.setSelection(3);
        // The spinner delivers its selection through the main looper, so the looper is idled
        // before the next send reads the theme.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(poser.getString(R.string.msgRedigerQuestion), send(poser));

        type(poser, R.id.edit_question, "Quand la ligne de bus 12 sera-t-elle rétablie ?");
        assertEquals(poser.getString(R.string.msgCharteUtilisation), send(poser));

        // The charter box is required. The second box is what lets the élu's list show the asker's
        // name, which is checked below.
        poser.findViewById(R.id.check_charte).performClick();
        poser.findViewById(R.id.check_prenom).performClick();
        poser.findViewById(R.id.btn_envoyer).performClick();
        // A sent question is confirmed by a popup with an OK button, and the text field is
        // emptied.
        waitFor(() -> inPopup(R.id.btn_ok) != null);
        assertEquals("", text(poser, R.id.edit_question));

        DetailsEluActivity elu = DetailsEluTest.eluPage("Karim");
        elu.findViewById(R.id.tab4).performClick();
        waitFor(() -> fragmentView(elu, MesQuestionsReponsesFragment.class) != null
                && count(fragmentView(elu, MesQuestionsReponsesFragment.class), R.id.list) == 2);
        View list = fragmentView(elu, MesQuestionsReponsesFragment.class).findViewById(R.id.list);
        JSONObject question = (JSONObject) ((com.lordeza.adapters.ListQuestionsReponsesAdapter) ((ListView) list).getAdapter()).data.get(1);
        assertEquals("Quand la ligne de bus 12 sera-t-elle rétablie ?", question.getString("question"));
        assertEquals("Haddad", question.getString("nom"));
    }
}
