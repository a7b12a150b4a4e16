/*
 * Provides a password-change screen inside the shared drawer layout. A click on the modify button
 * checks the three fields in order. When they pass, modifierPsw posts them to
 * Citoyen/changePassword with the stored token in an authorization header. On a true status the
 * new password is written to the psw preference, which MainActivity sends on its next automatic
 * login, and the fields are cleared; server and network failures end in a Snackbar message.
 * setCharging is called with VISIBLE before the request and with GONE in each listener.
 */
package com.lordeza.nouabook;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lordeza.object.AppController;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ModifierPswActivity extends MyActivity implements View.OnClickListener {




    private DrawerLayout drawerLayout;

    private ActionBarDrawerToggle drawerToggle;
    EditText edit_ancien, edit_nouveau, edit_confirmer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_psw);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name);
        // Registered as drawer listener so the toggle follows the drawer's open and close events.
        drawerLayout.setDrawerListener(drawerToggle);

        super.setMenu(this, drawerLayout);


        edit_ancien = (EditText)findViewById(R.id.edit_ancien);
        edit_nouveau = (EditText)findViewById(R.id.edit_nouveau);
        edit_confirmer = (EditText)findViewById(R.id.edit_confirmer);
        findViewById(R.id.btn_modifier).setOnClickListener(this);


    }

    /**
     * Arguments arrive already checked by onClick: none is empty and the two new values are equal.
     * The order is new, confirmation, old, unlike the field order on screen.
     */
    private void modifierPsw( final String password,final String password_confirmation,final String old_password) {


        // prepare the Request
        setCharging(View.VISIBLE);
        String requestURL=getString(R.string.URL_WEB)+getString(R.string.URL_MOBILE)+"Citoyen/changePassword";
        Log.e("url = ", requestURL);
        StringRequest request =new StringRequest(Request.Method.POST, requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("Response", "Response: " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // A false status shows no message and keeps the fields; only the progress
                    // indicator is hidden below.
                    if (obj.getBoolean("status")) {
                        // Stored so MainActivity's next loginCitoyen sends the new password;
                        // commit writes it synchronously.
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString(getString(R.string.psw), password).commit();
                        edit_ancien.setText("");
                        edit_nouveau.setText("");
                        edit_confirmer.setText("");
                        Snackbar.make(findViewById(R.id.content), getString(R.string.msgSuccessupdatePsw),Snackbar.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur),Snackbar.LENGTH_LONG).show();
                }
                // Reached after success, false status and parse failure alike, so the indicator is
                // hidden in each of these cases.
                setCharging(View.GONE);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        setCharging(View.GONE);
                        try {
                            // With no HTTP answer networkResponse is null, so this line throws and
                            // the catch shows the generic message. A 400 reply gets the
                            // password-specific message, and any other status gets the generic
                            // one.
                            if(error.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST)
                                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreurPsw),Snackbar.LENGTH_LONG).show();
                            else
                                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur),Snackbar.LENGTH_LONG).show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur),Snackbar.LENGTH_LONG).show();
                        }

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("password", password);
                params.put("password_confirmation", password_confirmation);
                params.put("old_password", old_password);

                return params;
            }
            // Read each time the request is sent, so a token stored meanwhile is used; with no
            // stored token the header is an empty string.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String token = sharedPreferences.getString(getString(R.string.token), "");
                params.put("authorization", token);

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(request, "TAG");
    }


    @Override
    public void onClick(View v) {
        // The parent class gets the click first; only btn_modifier is handled here.
        super.onClick(v);
        int id = v.getId();
        String password,password_confirmation,old_password;
        if(id == R.id.btn_modifier){
            old_password = edit_ancien.getText().toString();
            password = edit_nouveau.getText().toString();
            password_confirmation = edit_confirmer.getText().toString();
            // Checks run in screen order and stop at the first failure, each with its own message.
            // For example, old "a", new "b" and confirm "c" pass the three emptiness checks and
            // fail the match, so no request is sent. Lengths are not trimmed, so a single space
            // counts as filled.
            if(old_password.length() >0)
                if(password.length() >0 )
                    if(password_confirmation.length() >0)
                        if(password.equals(password_confirmation))
                            modifierPsw(password,password_confirmation,old_password);
                        else
                            Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreurConfirmation),Snackbar.LENGTH_LONG).show();
                    else
                        Snackbar.make(findViewById(R.id.content), getString(R.string.msgSaisirConfirmation),Snackbar.LENGTH_LONG).show();
                else
                    Snackbar.make(findViewById(R.id.content), getString(R.string.msgSaisirNouveau),Snackbar.LENGTH_LONG).show();
            else
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgSaisirAncien),Snackbar.LENGTH_LONG).show();
        }

    }
}
