/*
 * Acts as the launch splash: unless an update takes over, it reads the stored session from default
 * shared preferences and silently logs in again through one of three POST endpoints chosen by that
 * session. A successful answer rewrites the stored profile through savePreferences, and a false
 * status or an unreadable reply wipes it through deconnexion. A network error leaves the stored
 * profile untouched. Whichever way the request ends, and also when no login is tried, a Chargement
 * task waits briefly and then opens ConnexionActivity, and the chargement field keeps the latest
 * task so onDestroy can cancel it.
 */
package com.lordeza.nouabook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.login.LoginManager;
import com.lordeza.module_mise_a_jour.MiseAJour;
import com.lordeza.object.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends Activity{

    /**
     * Latest splash task; each path that starts one replaces it, and onDestroy cancels it.
     */
    Chargement chargement;
    /**
     * Notification registration value; every login request sends it as reg_id.
     */
    String id_notif;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // A pending forced update opens its screen and the splash goes no further.
        if (MiseAJour.verifMiseAJour(this)) {
            finish();
            return;
        }

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The disconnected flag is "true" only after deconnexion and is reset to "" by
        // savePreferences, so after an explicit logout no login request is tried and the splash
        // runs straight on.
        String disconnected = sharedPreferences.getString(getString(R.string.disconnected),"");
        // Read before any login method runs, because each request's getParams reads this field
        // when Volley builds the body.
        id_notif = sharedPreferences.getString(getString(R.string.id_notif),"");
        if(disconnected.equals("true")){
            chargement = new Chargement();
            chargement.execute();
        }else {
            String id_facebook = sharedPreferences.getString(getString(R.string.facebook), "");
            String email = sharedPreferences.getString(getString(R.string.e_mail), "");
            String first_name = sharedPreferences.getString(getString(R.string.first_name), "");
            String last_name = sharedPreferences.getString(getString(R.string.last_name), "");
            String username = sharedPreferences.getString(getString(R.string.username), "");
            String password = sharedPreferences.getString(getString(R.string.psw), "");
            String type_mobile = sharedPreferences.getString(getString(R.string.type), "");


            // A stored Facebook id wins over the stored type, so a session with id "123" and type
            // "citoyen" takes the Facebook path. An empty or unknown type falls through to the
            // plain splash.
            if (id_facebook.length() > 0)
                loginFacebook(email, id_facebook, first_name, last_name);
            else if (type_mobile.equals("citoyen"))
                loginCitoyen(username, password);
            else if (type_mobile.equals("elu"))
                loginElu(username, password);
            else {
                chargement = new Chargement();
                chargement.execute();
            }
        }
    }

    /**
     * Registers the stored Facebook identity again with the backend. On status true it stores the
     * returned profile as a citizen account with empty password and code_elu, keeping id_facebook
     * so the next start takes this path again. On status false, or on any exception while reading
     * the reply, such as a missing key, it calls deconnexion.
     */
    private void loginFacebook(final String email, final String id_facebook, final String first_name, final String last_name) {
        String requestURL=getString(R.string.URL_WEB)+getString(R.string.URL_MOBILE)+"Citoyen/facebook";
        Log.e("url = ", requestURL);
        StringRequest request =new StringRequest(Request.Method.POST, requestURL, new Response.Listener<String>() {
            @SuppressWarnings("null")
            @Override
            public void onResponse(String response) {

                Log.e("Response", "Response received");
                try {
                    JSONObject obj = new JSONObject(response);
                    // A missing status key throws here and lands in the catch below, which logs
                    // out.
                    if (obj.getBoolean("status")) {

                        JSONObject results = obj.getJSONObject("results");

                        String token = results.getString("token");
                        String refrech_token = results.getString("refrech_token");
                        JSONObject user = results.getJSONObject("user");
                        String first_name = user.getString("first_name");
                        String last_name = user.getString("last_name");
                        String username = user.getString("username");
                        String tel = user.getString("phone");
                        String email = user.getString("email");
                        String image_profile = user.getString("image_profile");

                        savePreferences(getApplicationContext(), token, refrech_token,first_name,last_name,username,"",tel,email
                                ,image_profile,"","citoyen",id_facebook);
                        chargement = new Chargement();
                        chargement.execute();


                    } else {
                        deconnexion();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    deconnexion();

                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No answer (offline, time-out): the stored session is kept for the next
                        // start, and the splash goes on.
                        error.printStackTrace();
                        chargement = new Chargement();
                        chargement.execute();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("id_facebook", id_facebook);
                params.put("first_name", first_name);
                params.put("last_name", last_name);
                params.put("reg_id", id_notif);
                params.put("type", "0" );

                return params;
            }

        };

        // Only queued here; Volley runs the listeners later on the main thread, after onCreate has
        // returned.
        AppController.getInstance().addToRequestQueue(request, "TAG");

    }

    /**
     * Logs an elected member in again with the stored username and password against Elu/login,
     * with the same outcome rules as loginFacebook.
     */
    private void loginElu(final String username, final String password) {
        String requestURL=getString(R.string.URL_WEB)+getString(R.string.URL_MOBILE)+"Elu/login";
        Log.e("url = ", requestURL);
        StringRequest request =new StringRequest(Request.Method.POST, requestURL, new Response.Listener<String>() {
            @SuppressWarnings("null")
            @Override
            public void onResponse(String response) {

                Log.e("Response", "Response received");
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("status")) {

                        JSONObject results = obj.getJSONObject("results");

                        String token = results.getString("token");
                        String refrech_token = results.getString("refrech_token");
                        JSONObject user = results.getJSONObject("user");
                        String first_name = user.getString("first_name");
                        String last_name = user.getString("last_name");
                        String email = user.getString("email");
                        String tel = user.getString("phone");
                        // Elu replies carry the picture under fichier_resize instead of
                        // image_profile.
                        String image_profile = user.getString("fichier_resize");
                        String code_elu =  user.getString("code_elu");
                        // The elu reply is read without a username, so the email goes into the
                        // username slot, and with type "elu" the next start sends that email as
                        // username. The password just sent is stored again and id_facebook is
                        // cleared.
                        savePreferences(getApplicationContext(), token, refrech_token,first_name,last_name,email,password,tel,email
                                ,image_profile,code_elu,"elu","");

                        chargement = new Chargement();
                        chargement.execute();


                    } else {
                        deconnexion();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    deconnexion();

                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No answer (offline, time-out): the stored session is kept for the next
                        // start, and the splash goes on.
                        error.printStackTrace();
                        chargement = new Chargement();
                        chargement.execute();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                params.put("reg_id", id_notif);
                params.put("type", "0" );

                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(request, "TAG");

    }

    /**
     * Citizen counterpart of loginElu against Citoyen/login; it keeps the returned username and
     * the password just sent, with code_elu and id_facebook empty.
     */
    private void loginCitoyen(final String username, final String password) {

        String requestURL=getString(R.string.URL_WEB)+getString(R.string.URL_MOBILE)+"Citoyen/login";
        Log.e("url = ", requestURL);
        StringRequest request =new StringRequest(Request.Method.POST, requestURL, new Response.Listener<String>() {
            @SuppressWarnings("null")
            @Override
            public void onResponse(String response) {

                Log.e("Response", "Response received");
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("status")) {

                        JSONObject results = obj.getJSONObject("results");

                        String token = results.getString("token");
                        String refrech_token = results.getString("refrech_token");
                        JSONObject user = results.getJSONObject("user");
                        String first_name = user.getString("first_name");
                        String last_name = user.getString("last_name");
                        String username = user.getString("username");
                        String tel = user.getString("phone");
                        String email = user.getString("email");
                        String image_profile = user.getString("image_profile");

                        savePreferences(getApplicationContext(), token, refrech_token,first_name,last_name,username,password,tel,email
                                ,image_profile,"","citoyen","");

                        chargement = new Chargement();
                        chargement.execute();


                    } else {
                        deconnexion();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    deconnexion();

                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No answer (offline, time-out): the stored session is kept for the next
                        // start, and the splash goes on.
                        error.printStackTrace();
                        chargement = new Chargement();
                        chargement.execute();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                params.put("reg_id", id_notif);
                params.put("type", "0" );

                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(request, "TAG");

    }

    /**
     * Writes the whole session in one synchronous commit, so it is on disk before the splash opens
     * the next screen. Every key is overwritten, so a value passed as "" clears it, and
     * disconnected is reset to "" so the next start logs in again.
     */
    static void savePreferences(Context context, String token, String refrech_token,String first_name,String last_name,String username,String password,String tel,String email
            ,String image_profile,String code_elu,String type_mobile,String id_facebook){
        // org.json returns a JSON null as the text "null" through getString, so both forms become
        // "" here; the other fields are stored as given.
        if(tel == null || tel.equals("null"))
            tel="";
         final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
         SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(context.getString(R.string.token), token);
        editor.putString(context.getString(R.string.refrech_token), refrech_token);
        editor.putString(context.getString(R.string.first_name), first_name);
        editor.putString(context.getString(R.string.last_name), last_name);
        editor.putString(context.getString(R.string.username), username);
        editor.putString(context.getString(R.string.psw), password);
        editor.putString(context.getString(R.string.tel), tel);
        editor.putString(context.getString(R.string.e_mail), email);
        editor.putString(context.getString(R.string.image_profile),image_profile);
        editor.putString(context.getString(R.string.code_elu), code_elu);
        editor.putString(context.getString(R.string.type), type_mobile);
        editor.putString(context.getString(R.string.facebook), id_facebook);
        editor.putString(context.getString(R.string.disconnected), "");
        editor.commit();



    }

    private void deconnexion() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Read before the clearing commit, since it decides whether the Facebook SDK session must
        // also be closed.
        String id_facebook = sharedPreferences.getString(getString(R.string.facebook), "");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getString(R.string.token), "");
        editor.putString(getString(R.string.refrech_token), "");
        editor.putString(getString(R.string.first_name), "");
        editor.putString(getString(R.string.last_name), "");
        editor.putString(getString(R.string.username), "");
        editor.putString(getString(R.string.tel), "");
        editor.putString(getString(R.string.e_mail), "");
        editor.putString(getString(R.string.image_profile),"");
        editor.putString(getString(R.string.code_elu),"");
        editor.putString(getString(R.string.type), "");
        editor.putString(getString(R.string.facebook), "");
        // Makes the next onCreate skip every login request.
        editor.putString(getString(R.string.disconnected), "true");

        editor.commit();

        if(id_facebook.length()>0)
            LoginManager.getInstance().logOut();

        chargement = new Chargement();
        chargement.execute();

    }

    /**
     * Cancelling the pending task keeps its onPostExecute from opening ConnexionActivity once this
     * activity is gone.
     */
    @Override
    public void onDestroy() {
        if (chargement != null)
            chargement.cancel(true);
        super.onDestroy();
        finish();
    }

    // Splash delay (100 steps of 30 ms) before opening the login screen
    public class Chargement extends AsyncTask<Void, Integer, Object> {

        /**
         * Steps done so far, from 0 to 100; at 30 ms each the loop takes about 3000 ms before the
         * next screen opens.
         */
        int myProgress ;
        @Override
        protected Object doInBackground(Void... params) {
            // Runs on a background thread so the sleeps never block the UI; nothing is drawn from
            // the published progress because onProgressUpdate is empty.
            while(myProgress<100){
                myProgress++;
                publishProgress(myProgress);
                SystemClock.sleep(30);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPreExecute() {
            // Reset on the main thread before doInBackground starts counting.
            myProgress=0;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Skipped once cancel has been called, as onDestroy does, so a closed splash starts no
            // screen.
            if(!isCancelled()){
                chargement.cancel(true);
                // The splash finishes itself, so Back from the login screen does not return to it.
                Intent intent = new Intent(getApplicationContext(), ConnexionActivity.class);
                startActivity(intent);
                MainActivity.this.finish();
            }
        }

    }

}
