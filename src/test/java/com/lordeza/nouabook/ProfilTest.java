package com.lordeza.nouabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.lordeza.fragments.MesInfosFragement;
import com.lordeza.fragments.MesQuestionsReponsesFragment;

import org.junit.Test;

/**
 * The profile: details, own questions and, for an élu, the questions waiting for his answer.
 */
public class ProfilTest extends AppTest {

    @Test
    public void citizenDetailsAreShownAndAnEditIsSaved() {
        AccueilActivity accueil = loginCitoyen();
        ProfilActivity profil = click(accueil, R.id.btn_mes_infos, ProfilActivity.class);
        assertEquals("Yassine Haddad", text(profil, R.id.nom_profil));
        View infos = fragmentView(profil, MesInfosFragement.class);
        assertEquals("Haddad", text(infos, R.id.editNom));
        assertEquals("yassine@example.org", text(infos, R.id.editEmail));

        // A saved edit updates the first_name preference and the header name together, so the
        // header reads Yacine Haddad.
        type(profil, R.id.editPrenom, "Yacine");
        infos.findViewById(R.id.btn_enregistrer).performClick();
        assertEquals(profil.getString(R.string.msgSuccessModifInfos), snackbar(profil));
        assertEquals("Yacine", pref(R.string.first_name));
        assertEquals("Yacine Haddad", text(profil, R.id.nom_profil));

        // An empty phone is refused on the client, so the stored tel keeps its previous value.
        type(profil, R.id.editPhone, "");
        infos.findViewById(R.id.btn_enregistrer).performClick();
        assertEquals(profil.getString(R.string.msgErreurremplir), snackbar(profil));
        assertEquals("50000001", pref(R.string.tel));
    }

    @Test
    public void menuQuestionsEntryOpensTheSecondTabWithOwnQuestions() {
        AccueilActivity accueil = loginCitoyen();
        ProfilActivity profil = click(accueil, R.id.btn_mes_qr, ProfilActivity.class);
        // The questions entry opens pager page 1, whose list holds this citizen's three questions.
        // A citizen never sees the pending pager.
        assertEquals(1, ((ViewPager) profil.findViewById(R.id.pager)).getCurrentItem());
        waitFor(() -> fragmentView(profil, MesQuestionsReponsesFragment.class) != null
                && count(fragmentView(profil, MesQuestionsReponsesFragment.class), R.id.list) == 3);
        assertEquals(View.GONE, profil.findViewById(R.id.en_attente).getVisibility());
    }

    @Test
    public void eluSeesHisPendingQuestionsAndATapOpensTheDiscussionToAnswer() throws Exception {
        AccueilActivity accueil = loginElu();
        ProfilActivity profil = click(accueil, R.id.btn_mes_infos, ProfilActivity.class);
        // For an élu the detail fields are disabled.
        assertFalse(fragmentView(profil, MesInfosFragement.class).findViewById(R.id.editNom).isEnabled());
        ViewPager attente = profil.findViewById(R.id.pager_attente);
        waitFor(() -> attente.getAdapter().getCount() == 1 && attente.getChildCount() == 1);
        assertEquals("Comment sera financée la rénovation du lycée ?", text(attente.getChildAt(0), R.id.txt));

        attente.getChildAt(0).performClick();
        DiscussionActivity discussion = open(DiscussionActivity.class);
        assertEquals(View.VISIBLE, discussion.findViewById(R.id.footer).getVisibility());
        type(discussion, R.id.editMessage, "Par le budget régional de cette année.");
        discussion.findViewById(R.id.btn_envoyer).performClick();
        assertEquals(discussion.getString(R.string.msg_success_rep), snackbar(discussion));
        assertEquals(2, count(discussion, R.id.list_reponses));

        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(profil);
        waitFor(() -> attente.getAdapter().getCount() == 0);
        assertEquals(true, new String(get("api/cemi/question?id=4"), "UTF-8").contains("Par le budget"));
    }
}
