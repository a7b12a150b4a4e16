/*
 * Checks the password change screen after a citizen login. The client refuses empty and mismatched
 * fields, the backend refuses a wrong old password, and a successful change is then used by a
 * fresh start. The modifier helper types the three fields, clicks the button and returns the
 * snackbar text.
 */
package com.lordeza.nouabook;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Changing the citizen's password.
 */
public class ModifierPswTest extends AppTest {

    private static String modifier(ModifierPswActivity psw, String ancien, String nouveau, String confirmer) {
        type(psw, R.id.edit_ancien, ancien);
        type(psw, R.id.edit_nouveau, nouveau);
        type(psw, R.id.edit_confirmer, confirmer);
        psw.findViewById(R.id.btn_modifier).performClick();
        return snackbar(psw);
    }

    @Test
    public void eachMissingFieldAndAMismatchAreRefused() {
        loginCitoyen();
        ModifierPswActivity psw = Robolectric.buildActivity(ModifierPswActivity.class).setup().get();
        // Each case leaves exactly one field empty or unequal, so that only the named message can
        // appear. The checks run in the order old, new, confirmation, match.
        assertEquals(psw.getString(R.string.msgSaisirAncien), modifier(psw, "", "a", "a"));
        assertEquals(psw.getString(R.string.msgSaisirNouveau), modifier(psw, "citoyen1pass", "", "a"));
        assertEquals(psw.getString(R.string.msgSaisirConfirmation), modifier(psw, "citoyen1pass", "a", ""));
        assertEquals(psw.getString(R.string.msgErreurConfirmation), modifier(psw, "citoyen1pass", "a", "b"));
    }

    @Test
    public void wrongOldPasswordIsRefusedByTheBackend() {
        loginCitoyen();
        ModifierPswActivity psw = Robolectric.buildActivity(ModifierPswActivity.class).setup().get();
        assertEquals(psw.getString(R.string.msgErreurPsw), modifier(psw, "wrong", "neuf", "neuf"));
    }

    @Test
    public void changedPasswordLogsIn() {
        loginCitoyen();
        ModifierPswActivity psw = Robolectric.buildActivity(ModifierPswActivity.class).setup().get();
        assertEquals(psw.getString(R.string.msgSuccessupdatePsw), modifier(psw, "citoyen1pass", "neuf", "neuf"));
        assertEquals("", text(psw, R.id.edit_ancien));
        // A restart replays the stored session through login to home. The stored password must
        // already be the new one, and an explicit login with it must succeed.
        Robolectric.buildActivity(MainActivity.class).setup();
        open(ConnexionActivity.class);
        open(AccueilActivity.class);
        assertEquals("neuf", pref(R.string.psw));
        login(R.id.btn_citoyen, "yassine", "neuf");
    }
}
