/*
 * Opens the about and contact screens from the home screen menu and checks the contact form. A
 * full message is accepted and its text cleared; a blank message or an address without a top-level
 * part is refused. Every outcome is read from the Snackbar.
 */
package com.lordeza.nouabook;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * About and contact, from the menu.
 */
public class ContactTest extends AppTest {

    /**
     * Fills the three fields, sends, and returns the Snackbar text, waiting for it to appear.
     */
    private static String envoyer(ContactActivity contact, String nom, String email, String message) {
        type(contact, R.id.edit_nom, nom);
        type(contact, R.id.edit_email, email);
        type(contact, R.id.edit_message, message);
        contact.findViewById(R.id.btn_envoyer).performClick();
        return snackbar(contact);
    }

    @Test
    public void aboutShowsTheAppText() {
        AproposActivity apropos = click(loginCitoyen(), R.id.btn_a_propos, AproposActivity.class);
        assertEquals(apropos.getString(R.string.apropos), text(apropos, R.id.txt));
    }

    @Test
    public void messageIsSentAndTheFormCleared() {
        ContactActivity contact = click(loginCitoyen(), R.id.btn_contact, ContactActivity.class);
        assertEquals(contact.getString(R.string.msgSuccessContact), envoyer(contact, "Yassine", "yassine@example.org", "Bravo"));
        assertEquals("", text(contact, R.id.edit_message));
    }

    @Test
    public void emptyFieldAndBadAddressAreRefused() {
        ContactActivity contact = click(loginCitoyen(), R.id.btn_contact, ContactActivity.class);
        // A message of one space counts as empty, so it is trimmed before the check.
        assertEquals(contact.getString(R.string.msgErreurremplir), envoyer(contact, "Yassine", "yassine@example.org", " "));
        assertEquals(contact.getString(R.string.msgErreurEmail), envoyer(contact, "Yassine", "yassine@example", "Bravo"));
    }
}
