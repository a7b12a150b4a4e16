/*
 * Sends the contact form. onClick checks the three trimmed fields and the email format, then
 * envoyer posts them to Cemi/contact with Volley. While the request runs, the progress view
 * replaces the send button; both listeners restore them. A true status clears the form. Any other
 * outcome keeps the text so it can be sent again.
 */
package com.lordeza.nouabook;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lordeza.object.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a message to the team: name, e-mail and message, all required.
 */
public class ContactActivity extends MyActivity implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    EditText edit_nom, edit_email, edit_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        super.setMenu(this, drawerLayout);

        edit_nom = (EditText) findViewById(R.id.edit_nom);
        edit_email = (EditText) findViewById(R.id.edit_email);
        edit_message = (EditText) findViewById(R.id.edit_message);
        findViewById(R.id.btn_envoyer).setOnClickListener(this);
    }

    private void envoyer(final String nom, final String email, final String message) {
        // Hiding the send button blocks a second submission until the response or error listener
        // shows it again.
        setCharging(View.VISIBLE);
        findViewById(R.id.btn_envoyer).setVisibility(View.GONE);
        String url = getString(R.string.URL_WEB) + getString(R.string.URL_MOBILE) + "Cemi/contact";
        Log.e("url = ", url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response", "Response: " + response);
                try {
                    // A false status or unparsable text both show msgErreur, and the fields keep
                    // their content.
                    if (new JSONObject(response).getBoolean("status")) {
                        edit_nom.setText("");
                        edit_email.setText("");
                        edit_message.setText("");
                        Snackbar.make(findViewById(R.id.content), getString(R.string.msgSuccessContact), Snackbar.LENGTH_LONG).show();
                    } else
                        Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                }
                // Restored after the try/catch, so success, a false status and a parse failure all
                // end with the button back.
                setCharging(View.GONE);
                findViewById(R.id.btn_envoyer).setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                setCharging(View.GONE);
                findViewById(R.id.btn_envoyer).setVisibility(View.VISIBLE);
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
            }
        }) {
            // The parameters come from the final arguments captured at tap time, so edits made
            // while the request runs are not sent.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("nom", nom);
                params.put("email", email);
                params.put("message", message);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "TAG");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_envoyer) {
            String nom = edit_nom.getText().toString().trim();
            String email = edit_email.getText().toString().trim();
            String message = edit_message.getText().toString().trim();
            // The empty test runs before the email check. For example, a name of "  " trims to ""
            // and shows msgErreurremplir; "abc" as email with the other fields filled shows
            // msgErreurEmail.
            if (nom.length() == 0 || email.length() == 0 || message.length() == 0)
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreurremplir), Snackbar.LENGTH_LONG).show();
            else if (!isValidEmail(email))
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreurEmail), Snackbar.LENGTH_LONG).show();
            else
                envoyer(nom, email, message);
        }
    }
}
