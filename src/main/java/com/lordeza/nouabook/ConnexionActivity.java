/*
 * Signs the user in and opens AccueilActivity. Each button leads to the private login method,
 * which posts a form with Volley to a server path under URL_WEB + URL_MOBILE. On a true "status"
 * it stores the token and profile through MainActivity.savePreferences; on a false status, a bad
 * answer or a network error it shows a Snackbar. The Facebook button first goes through the
 * Facebook SDK and a Graph "me" request, then feeds that profile into the same login call.
 * onCreate skips the screen when stored preferences already hold a connected citoyen or élu.
 */
package com.lordeza.nouabook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lordeza.object.AppController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The login screen: as a citizen, as an élu, with Facebook, or without an account. It stays under
 * the home screen, so a logout comes back here.
 */
public class ConnexionActivity extends Activity implements View.OnClickListener {

    /**
     * Read only when a login button is tapped; the password field is emptied after a successful
     * login.
     */
    EditText edit_username, edit_password;
    /**
     * Created on the first Facebook tap. Until then onActivityResult has nothing to forward to.
     */
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connexion);

        edit_username = (EditText) findViewById(R.id.edit_username);
        edit_password = (EditText) findViewById(R.id.edit_password);
        findViewById(R.id.btn_citoyen).setOnClickListener(this);
        findViewById(R.id.btn_elu).setOnClickListener(this);
        findViewById(R.id.btn_facebook_login).setOnClickListener(this);
        findViewById(R.id.btn_sans_compte).setOnClickListener(this);

        // MainActivity has just logged in again with the stored session: go straight on.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The skip needs both tests: "disconnected" must not be "true", and the type must be
        // exactly "citoyen" or "elu". For example, type "elu" with "disconnected" empty opens home
        // at once; a missing type is read as "" and keeps this screen.
        String type = prefs.getString(getString(R.string.type), "");
        if (!prefs.getString(getString(R.string.disconnected), "").equals("true") && (type.equals("citoyen") || type.equals("elu")))
            ouvrirAccueil();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by DetailsEluActivity when a guest wants to ask a question.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The flag is cleared before the Snackbar is shown, so the message appears once for each
        // request and not on every later resume. An indefinite Snackbar stays until dismissed, and
        // focus goes to the username field.
        if (prefs.getString(getString(R.string.popup_connexion_citoyen), "").equals("true")) {
            prefs.edit().putString(getString(R.string.popup_connexion_citoyen), "").commit();
            Snackbar.make(findViewById(R.id.content), getString(R.string.msgConnexionCitoyen), Snackbar.LENGTH_INDEFINITE).show();
            edit_username.requestFocus();
        }
    }

    private void ouvrirAccueil() {
        startActivity(new Intent(ConnexionActivity.this, AccueilActivity.class));
    }

    /**
     * Posts the login and stores the session as MainActivity does; for an élu the e-mail stands
     * as the username.
     */
    private void login(String path, final Map<String, String> params, final String type_mobile, final String id_facebook) {
        // The progress view is hidden again in both the success and the error listener.
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        // These entries are added to the caller's own map, which getParams returns, so they are
        // posted too. reg_id is "" when no notification id has been stored.
        params.put("reg_id", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.id_notif), ""));
        params.put("type", "0");
        String requestURL = getString(R.string.URL_WEB) + getString(R.string.URL_MOBILE) + path;
        Log.e("url = ", requestURL);
        StringRequest request = new StringRequest(Request.Method.POST, requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                findViewById(R.id.progress).setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(response);
                    // A false status means rejected credentials. A missing key or unparsable text
                    // throws into the catch and shows the generic error instead.
                    if (obj.getBoolean("status")) {
                        JSONObject results = obj.getJSONObject("results");
                        JSONObject user = results.getJSONObject("user");
                        boolean elu = type_mobile.equals("elu");
                        // The élu/citoyen choice picks the fields: an élu stores his email as the
                        // username, "fichier_resize" as the image and his "code_elu". A citoyen
                        // stores "username", "image_profile" and an empty code. A Facebook login
                        // (non-empty id_facebook) stores "" as the password, since its map carries
                        // none.
                        MainActivity.savePreferences(getApplicationContext(), results.getString("token"), results.getString("refrech_token"),
                                user.getString("first_name"), user.getString("last_name"), user.getString(elu ? "email" : "username"),
                                id_facebook.length() > 0 ? "" : params.get("password"), user.getString("phone"), user.getString("email"),
                                user.getString(elu ? "fichier_resize" : "image_profile"), elu ? user.getString("code_elu") : "", type_mobile, id_facebook);
                        // Cleared so that coming back to this screen does not show the last
                        // password.
                        edit_password.setText("");
                        ouvrirAccueil();
                    } else
                        Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreurLogin), Snackbar.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                findViewById(R.id.progress).setVisibility(View.GONE);
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
            }
        }) {
            // Returns the same map that was filled above, including reg_id and type.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "TAG");
    }

    /**
     * The username is trimmed but the password is not. A username of only spaces becomes "" and is
     * refused here, while a password of spaces is sent as typed.
     */
    private void loginIdentifiant(String path, String type_mobile) {
        String username = edit_username.getText().toString().trim();
        String password = edit_password.getText().toString();
        if (username.length() == 0 || password.length() == 0) {
            Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreurremplir), Snackbar.LENGTH_LONG).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        login(path, params, type_mobile, "");
    }

    /**
     * The Facebook SDK logs in, then its Graph "me" profile is posted to Citoyen/facebook.
     */
    private void loginFacebook() {
        // The callback is registered only once per activity instance, so repeated taps do not
        // stack callbacks on the LoginManager.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // The Graph request is made with the access token the SDK just granted. Its
                    // fields are limited below to id, email and names.
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            try {
                                Map<String, String> params = new HashMap<>();
                                // The email uses optString because a profile may not give one; a
                                // missing email is sent as "". The id and names use getString,
                                // which throws when absent and lands in the catch with the generic
                                // error.
                                params.put("email", object.optString("email"));
                                params.put("id_facebook", object.getString("id"));
                                params.put("first_name", object.getString("first_name"));
                                params.put("last_name", object.getString("last_name"));
                                // The Facebook id is passed as id_facebook, so the stored session
                                // keeps it and no password.
                                login("Citoyen/facebook", params, "citoyen", object.getString("id"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                            }
                        }
                    });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id,email,first_name,last_name");
                    request.setParameters(parameters);
                    request.executeAsync();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException error) {
                    error.printStackTrace();
                    Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                }
            });
        }
        // Opens the Facebook login for the public profile and email. Its result comes back through
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook SDK never delivers the result to the registered
        // callback.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The citoyen and élu buttons share the same form check and differ only in server path and
        // stored type.
        switch (v.getId()) {
            case R.id.btn_citoyen:
                loginIdentifiant("Citoyen/login", "citoyen");
                break;
            case R.id.btn_elu:
                loginIdentifiant("Elu/login", "elu");
                break;
            case R.id.btn_facebook_login:
                loginFacebook();
                break;
            case R.id.btn_sans_compte:
                // A guest: session type 0, with disconnected cleared so the screens stay open.
                MainActivity.savePreferences(getApplicationContext(), "", "", "", "", "", "", "", "", "", "", "", "");
                ouvrirAccueil();
                break;
        }
    }
}
