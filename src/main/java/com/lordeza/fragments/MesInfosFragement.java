/*
 * Fills four editable fields with the profile stored in default SharedPreferences and, when saved,
 * posts the values to Citoyen/edit as form parameters with the stored token in an authorization
 * header. On a true status the new values are written back to preferences and the ProfilActivity
 * header is refreshed. For accounts whose stored type is "elu", the fields are disabled and the
 * save button is hidden. The host must be both a MyActivity and a ProfilActivity for the casts to
 * work.
 */
package com.lordeza.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lordeza.nouabook.MyActivity;
import com.lordeza.nouabook.ProfilActivity;
import com.lordeza.nouabook.R;
import com.lordeza.object.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MesInfosFragement extends Fragment implements View.OnClickListener{
    View myFragmentView;
    /**
     * Read from preferences in onCreateView and never edited on screen; it is sent unchanged with
     * each save.
     */
    String username ="";
    EditText editNom, editPrenom, editEmail, editPhone;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        myFragmentView = inflater.inflate(R.layout.fragment_mes_infos, container, false);

        Bundle arg = getArguments();

        editNom = (EditText)myFragmentView.findViewById(R.id.editNom);
        editPrenom = (EditText)myFragmentView.findViewById(R.id.editPrenom);
        editEmail = (EditText)myFragmentView.findViewById(R.id.editEmail);
        editPhone = (EditText)myFragmentView.findViewById(R.id.editPhone);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String first_name = prefs.getString(getString(R.string.first_name), "");
        String last_name = prefs.getString(getString(R.string.last_name), "");
        String e_mail = prefs.getString(getString(R.string.e_mail), "");
        String tel = prefs.getString(getString(R.string.tel), "");
        username = prefs.getString(getString(R.string.username), "");

        // editNom takes the last name and editPrenom the first name, matching how onClick passes
        // them on.
        editNom.setText(last_name);
        editPrenom.setText(first_name);
        editEmail.setText(e_mail);
        editPhone.setText(tel);

        myFragmentView.findViewById(R.id.btn_enregistrer).setOnClickListener(this);

        String type = prefs.getString(getString(R.string.type), "");
        // Exact, case-sensitive match; any other or missing type leaves the form editable.
        if(type.equals("elu")){
            editNom.setEnabled(false);
            editPrenom.setEnabled(false);
            editEmail.setEnabled(false);
            editPhone.setEnabled(false);

            myFragmentView.findViewById(R.id.btn_enregistrer).setVisibility(View.GONE);
        }

        return myFragmentView;
    }


    /**
     * The username parameter shadows the field; onClick passes the stored field value.
     */
    private void modifierInfos(final String email, final String username, final String phone, final String first_name, final String last_name) {

        ((MyActivity) getActivity()).setCharging(View.VISIBLE);
        String url = getString(R.string.URL_WEB)+getString(R.string.URL_MOBILE)+"Citoyen/edit";

        Log.e("url = ",url);


        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Response", "Response: " + response);
                try {

                    // The body is parsed by hand; non-JSON text or a missing "status" goes to the
                    // catch, which shows the generic error. A false status shows no message and
                    // saves nothing.
                    JSONObject res = new JSONObject(response);
                    boolean status = res.getBoolean("status");
                    if(status){
                        Snackbar.make(myFragmentView, getString(R.string.msgSuccessModifInfos), Snackbar.LENGTH_LONG).show();

                        // Only the four edited values are rewritten; username and token stay as
                        // stored. commit writes synchronously before the header is refreshed from
                        // them.
                        SharedPreferences.Editor editer = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                        editer.putString(getString(R.string.e_mail), email);
                        editer.putString(getString(R.string.tel), phone);
                        editer.putString(getString(R.string.first_name), first_name);
                        editer.putString(getString(R.string.last_name), last_name);
                        editer.commit();

                        ((ProfilActivity) getActivity()).setHeaderInfos();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar.make(myFragmentView, getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                }

                // Hidden whether or not parsing succeeded; a null activity after detaching is
                // caught.
                try {((MyActivity) getActivity()).setCharging(View.GONE);}
                catch (Exception e){e.printStackTrace();}
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error shows no message, only hides the loading indicator.
                error.printStackTrace();

                try {((MyActivity) getActivity()).setCharging(View.GONE);}
                catch (Exception e){e.printStackTrace();}

            }
        }) {

            // Volley sends these as a form-encoded POST body.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to  url
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("username", username);
                params.put("phone", phone);
                params.put("first_name", first_name);
                params.put("last_name", last_name);

                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The token is read when the request is sent; if none is stored, an empty
                // authorization value is sent.
                String authorization = PreferenceManager.getDefaultSharedPreferences(getContext())
                        .getString(getString(R.string.token), "");
                headers.put("authorization", authorization);
                return headers;
            }
        };

        // Sets a 20000 ms timeout per attempt while keeping Volley's default retry count and
        // backoff multiplier.
        strReq.setRetryPolicy(new
                DefaultRetryPolicy(20000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "TAG");
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        if(id == R.id.btn_enregistrer){

            String prenom = editPrenom.getText().toString();
            String nom = editNom.getText().toString();
            String email = editEmail.getText().toString();
            String phone = editPhone.getText().toString();

            // Each field only needs to be non-empty; text of spaces passes, and the email format
            // is not checked.
            if(prenom.length()>0 && nom.length()>0 && email.length()>0 && phone.length()>0){
                // Argument order matches the signature: email, username, phone, first name, last
                // name.
                modifierInfos(email, username, phone, prenom, nom);

            }
            else {

                Snackbar.make(myFragmentView, getString(R.string.msgErreurremplir), Snackbar.LENGTH_LONG).show();
            }


        }

    }

}
