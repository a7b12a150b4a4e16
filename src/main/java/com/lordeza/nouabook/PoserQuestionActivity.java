/*
 * Lets a user write a question, choose a theme and an elected official, and post the question to
 * the server. onCreate wires the views, starts loadTheme to fill the theme spinner, and can preset
 * the official from intent extras. Typing in edit_elu starts a server search on the first three
 * characters (rechercheElu). Later keystrokes filter the cached results locally (RechercheLocale),
 * and tapping a suggestion sets code_elu. The send button posts the form through poserQuestion
 * only when code_elu, code_theme, the question text and the charter toggle check1 are all set.
 */
package com.lordeza.nouabook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.lordeza.adapters.SpinnersAdapter;
import com.lordeza.object.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks from the send button, the two toggle images and the charter text, and passes
 * every click to MyActivity first.
 */
public class PoserQuestionActivity extends MyActivity implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    EditText edit_question, edit_elu;
    Spinner spinner_theme;
    ImageView check_charte, check_prenom;

    /**
     * check1 is the charter acceptance and must be true before sending; check2 is sent as the
     * "afficher" parameter, "1" when true and "0" otherwise.
     */
    boolean check1=false, check2=false;

    /**
     * Each entry holds "libelle" for display and "code" for the request; after loading, index 0 is
     * a placeholder whose code is empty.
     */
    ArrayList<JSONObject> theme_list=new ArrayList<>();
    private SpinnersAdapter theme_adapter;
    /**
     * Stays empty until a real theme is selected, and onClick refuses to send while it is empty.
     */
    String code_theme="";

    /**
     * Suggestions shown in list_elu, in the same libelle/code shape, built from lastSearch either
     * in full or filtered.
     */
    ArrayList<JSONObject> elu_list=new ArrayList<>();
    private SpinnersAdapter elu_adapter;
    /**
     * Reset to empty on every text change made while elu_choisie is false, so it is non-empty only
     * after a suggestion tap or a preset from intent extras.
     */
    String code_elu="";

    ListView list_elu;

    /**
     * Set just before the code writes the chosen name into edit_elu, so the next afterTextChanged
     * keeps code_elu and skips the search; that callback then sets it back to false.
     */
    boolean elu_choisie=false;

    /**
     * Raw "results" array from the last successful search, whose items carry prenom, nom and
     * code_elu.
     */
    JSONArray lastSearch=new JSONArray();
    // The 3 characters of the last server search, whose results lastSearch holds or will hold.
    String lastSearchKey="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poser_question);
        drawerLayout=(DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is registered as the drawer listener, and the drawer is then handed to
        // MyActivity.setMenu.
        drawerToggle=new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        super.setMenu(this, drawerLayout);

        edit_question=(EditText) findViewById(R.id.edit_question);
        spinner_theme=(Spinner) findViewById(R.id.spinner_theme);
        check_charte=(ImageView) findViewById(R.id.check_charte);
        check_prenom=(ImageView) findViewById(R.id.check_prenom);

        findViewById(R.id.btn_envoyer).setOnClickListener(this);
        findViewById(R.id.txt_check_charte).setOnClickListener(this);
        check_charte.setOnClickListener(this);
        check_prenom.setOnClickListener(this);

        //themes
        spinner_theme=(Spinner) findViewById(R.id.spinner_theme);
        // The adapter is built over theme_list itself, so clearing or adding entries plus
        // notifyDataSetChanged refreshes the spinner.
        theme_adapter=new SpinnersAdapter(getApplicationContext(), theme_list);
        spinner_theme.setAdapter(theme_adapter);
        spinner_theme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes theme_list directly; choosing the placeholder at 0 sets
                // code_theme back to "".
                JSONObject jsonObject=theme_list.get(position);
                try {
                    code_theme=jsonObject.getString("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Asynchronous: the spinner stays empty until the theme response arrives.
        loadTheme();

        //rechercher un élu
        list_elu=(ListView) findViewById(R.id.list_elu);
        elu_adapter=new SpinnersAdapter(getApplicationContext(), elu_list);
        list_elu.setAdapter(elu_adapter);

        edit_elu=(EditText) findViewById(R.id.edit_elu);
        edit_elu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text written by the code itself (suggestion tap or intent preset) passes through
                // the else branch once, which keeps code_elu.
                if (!elu_choisie) {
                    code_elu = "";
                    String key = edit_elu.getText().toString();
                    // Below three characters nothing is searched; a reply still pending for the
                    // old key arrives with shorter text and is not shown.
                    if (key.length() < 3) {
                        list_elu.setVisibility(View.GONE);
                        findViewById(R.id.progress_elu).setVisibility(View.GONE);
                    } else {
                        // server search at 3 characters, then local filtering of the last results
                        // when they were asked for the same first 3 characters
                        if (key.length() == 3 || !key.substring(0, 3).equalsIgnoreCase(lastSearchKey)) {
                            rechercheElu(key.substring(0, 3));
                        } else {
                            RechercheLocale(key);
                        }
                    }
                }
                else
                    elu_choisie=false;
            }
        });
        list_elu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes elu_list, which is the list the adapter shows.
                JSONObject jsonObject=elu_list.get(position);
                try {
                    String libelle=jsonObject.getString("libelle");
                    code_elu=jsonObject.getString("code");
                    // Must be set before setText, otherwise the watcher would clear code_elu
                    // again.
                    elu_choisie=true;
                    edit_elu.setText(libelle);
                    list_elu.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A caller can preselect the official, but only when both "code_elu" and "nom" extras are
        // present.
        Bundle intent=getIntent().getExtras();
        if (intent != null) {
            if (intent.containsKey("code_elu") && intent.containsKey("nom")) {
                try {
                    String nom=intent.getString("nom");
                    code_elu=intent.getString("code_elu");
                    elu_choisie=true;
                    edit_elu.setText(nom);
                    list_elu.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void rechercheElu(final String key) {
        // Set before sending, so the reply to any earlier search finds a different key and is
        // dropped.
        lastSearchKey=key;
        findViewById(R.id.progress_elu).setVisibility(View.VISIBLE);
        // The three-character key is lowercased and URL-encoded as the flname query parameter.
        String url= getString(R.string.URL_WEB)+getString(R.string.URL_MOBILE)+"Elu/searchName?flname="+Uri.encode(key.toLowerCase());
        Log.e("url", "url="+url);

        JsonObjectRequest jsonObjReq= new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response", "response: " + response);
                        // A newer search has been sent since: these results are dropped.
                        if (!key.equals(lastSearchKey))
                            return;
                        try {
                            if (response.getBoolean("status")) {
                                // Kept even when the text has moved on, so that later keystrokes
                                // can filter it locally.
                                lastSearch = response.getJSONArray("results");
                                // The text changed while the request ran: a longer one filters
                                // the results, a shorter one shows no suggestions.
                                String now = edit_elu.getText().toString();
                                if (!now.equals(key)) {
                                    if (now.length() > 3)
                                        RechercheLocale(now);
                                    return;
                                }
                                // Each result becomes libelle "prenom nom" with code taken from
                                // code_elu; for example, prenom "Ana" and nom "Sy" give "Ana Sy".
                                elu_list.clear();
                                if (lastSearch.length() > 0) {
                                    for (int z = 0; z < lastSearch.length(); z++) {
                                        JSONObject o = lastSearch.getJSONObject(z);
                                        JSONObject j=new JSONObject();
                                        j.put("libelle", o.getString("prenom") + " " + o.getString("nom"));
                                        j.put("code", o.getString("code_elu"));
                                        elu_list.add(j);
                                    }
                                    elu_adapter.notifyDataSetChanged();
                                    list_elu.setVisibility(View.VISIBLE);
                                    findViewById(R.id.progress_elu).setVisibility(View.GONE);
                                } else {
                                    list_elu.setVisibility(View.GONE);
                                    findViewById(R.id.progress_elu).setVisibility(View.GONE);
                                    elu_adapter.notifyDataSetChanged();
                                }
                            } else {
                                // status false hides the list without clearing elu_list or
                                // lastSearch.
                                list_elu.setVisibility(View.GONE);
                                findViewById(R.id.progress_elu).setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            // A result missing prenom, nom or code_elu throws here and hides the
                            // whole list.
                            e.printStackTrace();
                            list_elu.setVisibility(View.GONE);
                            findViewById(R.id.progress_elu).setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures only hide the suggestions and the progress view;
                // lastSearchKey keeps the failed key.
                error.printStackTrace();
                list_elu.setVisibility(View.GONE);
                findViewById(R.id.progress_elu).setVisibility(View.GONE);

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "TAG");
    }

    /**
     * Keeps the lastSearch entries whose "prenom nom" contains the whole typed key, ignoring case.
     * It matches anywhere in the name: "dupo" and "an du" both match "Jean Dupont". The filtering
     * runs synchronously, so the progress view shown at the start is hidden again before the
     * method returns.
     */
    private void RechercheLocale(String key){
        findViewById(R.id.progress_elu).setVisibility(View.VISIBLE);
        elu_list.clear();
        if (lastSearch.length() > 0) {
            for (int z = 0; z < lastSearch.length(); z++) {
                try {
                    // The try is per item, so an entry missing a field is skipped and the rest are
                    // still filtered.
                    JSONObject o = lastSearch.getJSONObject(z);
                    String libelle=o.getString("prenom") + " " + o.getString("nom");
                    if (libelle.toLowerCase().contains(key.toLowerCase())) {
                        JSONObject j=new JSONObject();
                        j.put("libelle", o.getString("prenom") + " " + o.getString("nom"));
                        j.put("code", o.getString("code_elu"));
                        elu_list.add(j);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            elu_adapter.notifyDataSetChanged();
            findViewById(R.id.progress_elu).setVisibility(View.GONE);
            // If the filter leaves no match, the list is hidden instead of shown empty.
            if(elu_list.size()>0)
                list_elu.setVisibility(View.VISIBLE);
            else
                list_elu.setVisibility(View.GONE);
        } else {
            // No cached results, so nothing matches; the adapter is notified because elu_list was
            // cleared.
            elu_adapter.notifyDataSetChanged();
            list_elu.setVisibility(View.GONE);
            findViewById(R.id.progress_elu).setVisibility(View.GONE);
        }
    }

    private void loadTheme() {
        // setCharging gets VISIBLE here and GONE on every outcome: success, parse exception and
        // request error.
        setCharging(View.VISIBLE);
        String url=getString(R.string.URL_WEB)+getString(R.string.URL_MOBILE)+"Cemi/theme";
        Log.e("url", "url=" + url);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response", "response: " + response);
                        try {
                            // When status is false, theme_list is left as it was.
                            if(response.getBoolean("status")){
                                JSONArray data=response.getJSONArray("results");

                                // The placeholder has an empty code, so leaving the spinner on it
                                // keeps sending blocked.
                                JSONObject jo=new JSONObject();
                                jo.put("libelle", getString(R.string.choisir));
                                jo.put("code", "");
                                theme_list.clear();
                                theme_list.add(jo);
                                for (int i=0;i<data.length();i++){
                                    JSONObject o=data.getJSONObject(i);
                                    JSONObject j=new JSONObject();
                                    // The server fields type_question_titre and code_type_question
                                    // map to libelle and code.
                                    j.put("libelle", o.getString("type_question_titre"));
                                    j.put("code", o.getString("code_type_question"));
                                    theme_list.add(j);
                                }
                                theme_adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setCharging(View.GONE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                setCharging(View.GONE);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "TAG");
    }

    private void poserQuestion(final String question){
        setCharging(View.VISIBLE);
        // The send button stays hidden until the response or error listener shows it again, so it
        // can't be tapped twice meanwhile.
        findViewById(R.id.btn_envoyer).setVisibility(View.GONE);
        String url=getString(R.string.URL_WEB)+getString(R.string.URL_MOBILE)+"Citoyen/createQuestion";
        Log.e("url = ", url);
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("Response", "Response: " + response);
                        try {
                            // A body that is not JSON, or has no status, throws and shows the
                            // error snackbar; status false restores the button without any
                            // message.
                            JSONObject jobj=new JSONObject(response);
                            if(jobj.getBoolean("status")){
                                popupSuccess();
                                // Clearing edit_elu runs the watcher with elu_choisie false, which
                                // empties code_elu; setSelection(0) puts the spinner back on the
                                // placeholder. check1 and check2 keep their state.
                                edit_elu.setText("");
                                spinner_theme.setSelection(0);
                                edit_question.setText("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                        }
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
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("question",question);
                params.put("code_elu", code_elu);
                params.put("code_theme", code_theme);
                params.put("type","0");
                params.put("file","");
                if(check2)
                    params.put("afficher", "1");
                else
                    params.put("afficher", "0");

                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The token stored in the default shared preferences, under the key named by
                // R.string.token, is sent as the authorization header; an empty string is sent if
                // none is stored.
                headers.put("authorization", prefs.getString(getString(R.string.token), ""));
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, "TAG");
    }

    public void popupSuccess(){
        View v= LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_success_rep, null);
        // Focusable but not outside-touchable, so only the OK button closes it; the transparent
        // background lets the inflated layout show its own shape.
        final PopupWindow popup=new PopupWindow(getApplicationContext());
        popup.setContentView(v);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(false);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setAnimationStyle(R.style.popup_animation);
        v.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // The dismiss listener does nothing; closing the popup leaves the screen state unchanged.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // Shown centred over the R.id.content view.
        popup.showAtLocation((View) findViewById(R.id.content), Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open suggestion list, and only leaves the screen when no list is
        // shown.
        if(list_elu.getVisibility()==View.VISIBLE)
            list_elu.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_envoyer:
                // The checks run in order: official, theme, non-empty question, charter. Only the
                // first one that fails shows its snackbar, and poserQuestion runs only when all
                // pass. A question made only of spaces still counts as non-empty.
                if(code_elu.length() > 0) {
                    if (code_theme.length() > 0) {
                        String question = edit_question.getText().toString();
                        if (question.length() > 0) {
                            if (check1)
                                poserQuestion(question);
                            else
                                Snackbar.make(findViewById(R.id.content), getString(R.string.msgCharteUtilisation), Snackbar.LENGTH_LONG).show();
                        } else
                            Snackbar.make(findViewById(R.id.content), getString(R.string.msgRedigerQuestion), Snackbar.LENGTH_LONG).show();
                    } else
                        Snackbar.make(findViewById(R.id.content), getString(R.string.msgChoisirTheme), Snackbar.LENGTH_LONG).show();
                }
                else
                    Snackbar.make(findViewById(R.id.content), getString(R.string.msgChoisirElu), Snackbar.LENGTH_LONG).show();
                break;
            case R.id.check_charte:
                // Tapping flips the flag and swaps the image between radio_on and radioi_off, so
                // the icon always matches check1.
                if (check1){
                    check1 = false;
                    check_charte.setImageResource(R.mipmap.radioi_off);
                }
                else{
                    check1 = true;
                    check_charte.setImageResource(R.mipmap.radio_on);
                }
                break;
            case R.id.check_prenom:
                // Same toggle for check2, which only sets the afficher parameter sent with the
                // question.
                if (check2){
                    check2 = false;
                    check_prenom.setImageResource(R.mipmap.radioi_off);
                }
                else{
                    check2 = true;
                    check_prenom.setImageResource(R.mipmap.radio_on);
                }
                break;
            case R.id.txt_check_charte:
                // Opens the charter page with an ACTION_VIEW intent, which the system hands to an
                // app that can show web links.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.civic-portal.example/Fr/charte-utilisation_11_45"));
                startActivity(browserIntent);
                break;
        }
    }
}
