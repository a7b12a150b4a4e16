/*
 * Lets the user find elected officials either by name or by type, region, delegation and postal
 * code. loadParams fills the three spinners from one server call, and choosing a region rebuilds
 * the delegation spinner from the cached regions array. Typing in the name field either queries
 * the server on a 3-character prefix (rechercheElu) or filters the cached results
 * (RechercheLocale), showing suggestions in list_elu. Tapping a suggestion opens
 * DetailsEluActivity with the full JSON object of that official. The search icon or IME search
 * action sends the trimmed name, and the button sends the four filter codes, to
 * RechercheResultatActivity.
 */
package com.lordeza.nouabook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lordeza.adapters.SpinnersAdapter;
import com.lordeza.object.AppController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechercheActivity extends MyActivity implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    //*************** La recherche *********
    EditText edit_recherche, edit_code_postal;
    /**
     * Each adapter wraps one of the lists below; the lists are cleared and refilled in place, then
     * notifyDataSetChanged is called, so they must never be reassigned or the adapters would keep
     * showing the old instance.
     */
    private SpinnersAdapter type_adapter, region_adapter, localite_adapter, elu_adapter;
    private Spinner spinner_type, spinner_region, spinner_localite;
    ArrayList<JSONObject> type_list = new ArrayList<JSONObject>();
    ArrayList<JSONObject> region_list = new ArrayList<JSONObject>();
    /**
     * Raw region array from the param response, with its nested "delegations". Spinner position i
     * maps to regions[i - 1], because region_list has the jo_init placeholder at position 0.
     */
    JSONArray regions = new JSONArray();
    ArrayList<JSONObject> localite_list = new ArrayList<JSONObject>();

    /**
     * Filter codes sent by the search button. The placeholder's code is "", so choosing position 0
     * puts a spinner's code back to empty.
     */
    String type_code = "", region_code = "", localite_code = "";
    /**
     * One shared placeholder object ({libelle: "choisir" text, code: ""}) inserted at index 0 of
     * type_list, region_list and localite_list.
     */
    JSONObject jo_init;

    ListView list_elu;
    ArrayList<JSONObject> elu_list = new ArrayList<JSONObject>();
    /**
     * Kept index-for-index parallel to elu_list: elu_list holds the display {libelle, code} pairs,
     * elu_list_details the full server objects handed to the details screen. Both are always
     * cleared and filled together.
     */
    ArrayList<JSONObject> elu_list_details = new ArrayList<JSONObject>();
    String code_elu = "";
    /**
     * Results array of the latest successful name query; RechercheLocale filters it without a
     * network call.
     */
    JSONArray lastSearch = new JSONArray();
    /**
     * The 3 characters of the last server query, whose results lastSearch holds or will hold.
     */
    String lastSearchKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recherche);
        /**** Drawer ************/
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        super.setMenu(RechercheActivity.this, drawerLayout);

        findViewById(R.id.ic_recherche).setOnClickListener(this);
        findViewById(R.id.btn_rechercher).setOnClickListener(this);

        edit_recherche = (EditText) findViewById(R.id.edit_recherche);
        // Only the IME search action is consumed (returns true) and runs the name search; any
        // other action returns false so the default handling still happens.
        edit_recherche.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    rechercheParNom();
                    return true;
                }
                return false;
            }
        });
        edit_code_postal = (EditText) findViewById(R.id.edit_code_postal);

        /** Type d'élu */
        spinner_type = (Spinner) findViewById(R.id.spinner_type);
        type_adapter = new SpinnersAdapter(getApplicationContext(), type_list);
        spinner_type.setAdapter(type_adapter);
        /** Regions */
        spinner_region = (Spinner) findViewById(R.id.spinner_region);
        region_adapter = new SpinnersAdapter(getApplicationContext(), region_list);
        spinner_region.setAdapter(region_adapter);
        /** Délégation ou localité */
        spinner_localite = (Spinner) findViewById(R.id.spinner_localite);
        localite_adapter = new SpinnersAdapter(getApplicationContext(), localite_list);
        spinner_localite.setAdapter(localite_adapter);

        // Built before loadParams because the param callbacks and the region listener add this
        // object to the lists.
        try {
            jo_init = new JSONObject();
            jo_init.put("libelle", getString(R.string.choisir));
            jo_init.put("code", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadParams();

        spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    type_code = type_list.get(i).getString("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Picking a region resets the delegation choice: localite_code is cleared, the list is
        // rebuilt with the placeholder first, then the delegations of that region are appended.
        spinner_region.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    region_code = region_list.get(i).getString("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                localite_code = "";
                spinner_localite.setSelection(0);
                localite_list.clear();
                localite_list.add(jo_init);
                // Position 0 is the placeholder, so only the placeholder stays. Example: position
                // 2 reads regions[1], and each delegation becomes {libelle: delegation_titre,
                // code: code_delegation}.
                if (i > 0) {
                    try {
                        JSONObject jo_region = regions.getJSONObject(i - 1);
                        JSONArray delegations = jo_region.getJSONArray("delegations");
                        for (int k = 0; k < delegations.length(); k++) {
                            JSONObject jo_delegation = delegations.getJSONObject(k);
                            JSONObject jo = new JSONObject();
                            jo.put("libelle", jo_delegation.getString("delegation_titre"));
                            jo.put("code", jo_delegation.getString("code_delegation"));
                            localite_list.add(jo);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Also reached after a parse exception, in which case the list holds the
                // delegations appended before the failure.
                localite_adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinner_localite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    localite_code = localite_list.get(i).getString("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        list_elu = (ListView) findViewById(R.id.list_elu);
        elu_adapter = new SpinnersAdapter(getApplicationContext(), elu_list);
        list_elu.setAdapter(elu_adapter);
        // Only afterTextChanged acts; it runs on every edit, including the setText("") done when a
        // suggestion is tapped.
        edit_recherche.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                code_elu = "";
                String rech = edit_recherche.getText().toString();
                // Fewer than 3 characters hides the suggestions and the progress view; lastSearch
                // and lastSearchKey are kept for later local filtering.
                if (rech.length() < 3) {
                    list_elu.setVisibility(View.GONE);
                    findViewById(R.id.progress_elu).setVisibility(View.GONE);
                } else {
                    // 3 characters query the server, longer text filters the last results locally
                    // when they were asked for the same first 3 characters
                    if (rech.length() == 3 || !rech.substring(0, 3).equalsIgnoreCase(lastSearchKey))
                        rechercheElu(rech.substring(0, 3));
                    else
                        RechercheLocale(rech);
                }
            }
        });
        // pos indexes elu_list_details, which is filled in the same order as the adapter's
        // elu_list. Clearing the text first makes the watcher hide the list before the new screen
        // starts.
        list_elu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                JSONObject jo = elu_list_details.get(pos);
                try {
                    edit_recherche.setText("");
                    list_elu.setVisibility(View.GONE);
                    Bundle bundle = new Bundle();
                    bundle.putString("elu", jo.toString());
                    Intent intent = new Intent(RechercheActivity.this, DetailsEluActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server for officials matching the first 3 characters. The query is lowercased and
     * URL-encoded.
     */
    private void rechercheElu(final String rech) {
        // Set before the request is sent, so while it runs, longer text with the same prefix is
        // filtered locally against the previous lastSearch, and responses from older prefixes fail
        // the check in onResponse.
        lastSearchKey = rech;
        findViewById(R.id.progress_elu).setVisibility(View.VISIBLE);
        // Example: rech "Ab " is sent as flname=ab%20.
        String url = getString(R.string.URL_WEB) + getString(R.string.URL_MOBILE) + "Elu/searchName?flname=" + Uri.encode(rech.toLowerCase());
        Log.e("url", "url=" + url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response", "response: " + response);
                        // A newer query has been sent since: these results are dropped.
                        if (!rech.equals(lastSearchKey))
                            return;
                        try {
                            if (response.getBoolean("status")) {
                                // Stored before the text check below, so later local filtering
                                // uses these results even when they are not displayed now.
                                lastSearch = response.getJSONArray("results");
                                // The text changed while the request ran: a longer one filters
                                // the results, a shorter one shows no suggestions.
                                String now = edit_recherche.getText().toString();
                                if (!now.equals(rech)) {
                                    if (now.length() > 3)
                                        RechercheLocale(now);
                                    return;
                                }
                                // The text still equals the queried prefix: both parallel lists
                                // are rebuilt from every result, labelled "prenom nom".
                                elu_list.clear();
                                elu_list_details.clear();
                                if (lastSearch.length() > 0) {
                                    for (int i = 0; i < lastSearch.length(); i++) {
                                        JSONObject jo = lastSearch.getJSONObject(i);
                                        JSONObject jo_el = new JSONObject();
                                        jo_el.put("libelle", jo.getString("prenom") + " " + jo.getString("nom"));
                                        jo_el.put("code", jo.getString("code_elu"));
                                        elu_list.add(jo_el);
                                        elu_list_details.add(jo);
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
                                list_elu.setVisibility(View.GONE);
                                findViewById(R.id.progress_elu).setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            list_elu.setVisibility(View.GONE);
                            findViewById(R.id.progress_elu).setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure: no lastSearchKey check is made here, so the list and
                // progress view are hidden whichever query failed.
                error.printStackTrace();
                list_elu.setVisibility(View.GONE);
                findViewById(R.id.progress_elu).setVisibility(View.GONE);
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "TAG");
    }

    /**
     * Filters lastSearch by case-insensitive substring on "prenom nom". Example: with prenom "Abc"
     * and nom "Def", input "c de" matches, because "abc def" contains "c de".
     */
    private void RechercheLocale(String rech) {
        // Runs synchronously on the UI thread, so the progress view is shown and hidden within
        // this one call.
        findViewById(R.id.progress_elu).setVisibility(View.VISIBLE);
        elu_list.clear();
        elu_list_details.clear();
        if (lastSearch.length() > 0) {
            for (int i = 0; i < lastSearch.length(); i++) {
                // The try is per entry: a result missing prenom, nom or code_elu is skipped and
                // the loop goes on with the next one.
                try {
                    JSONObject jo = lastSearch.getJSONObject(i);
                    String name = jo.getString("prenom") + " " + jo.getString("nom");
                    if (name.toLowerCase().contains(rech.toLowerCase())) {
                        JSONObject jo_el = new JSONObject();
                        jo_el.put("libelle", jo.getString("prenom") + " " + jo.getString("nom"));
                        jo_el.put("code", jo.getString("code_elu"));
                        elu_list.add(jo_el);
                        elu_list_details.add(jo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            elu_adapter.notifyDataSetChanged();
            findViewById(R.id.progress_elu).setVisibility(View.GONE);
            // The list is shown only when at least one cached result matches.
            if (elu_list.size() > 0)
                list_elu.setVisibility(View.VISIBLE);
            else
                list_elu.setVisibility(View.GONE);
        } else {
            elu_adapter.notifyDataSetChanged();
            list_elu.setVisibility(View.GONE);
            findViewById(R.id.progress_elu).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open suggestion list first; only a second press leaves the screen.
        if (list_elu.getVisibility() == View.VISIBLE)
            list_elu.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Suggestions are hidden each time the screen comes back to the front, for example when
        // returning from the details screen.
        list_elu.setVisibility(View.GONE);
    }

    /**
     * Charger les parametres: type d'élu, régions et localités
     */
    private void loadParams() {
        // The loading indicator shown here is hidden in both the success and error listeners.
        setCharging(View.VISIBLE);
        String url = getString(R.string.URL_WEB) + getString(R.string.URL_MOBILE) + "Cemi/param";
        Log.e("url", "url=" + url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response", "response: " + response);
                        try {
                            // Each spinner list is rebuilt with the placeholder first. When status
                            // is false the lists and adapters are left unchanged.
                            if (response.getBoolean("status")) {
                                JSONObject params = response.getJSONObject("results");
                                // type_elu entries become {libelle: type_elu_titre, code:
                                // code_type_elu}.
                                JSONArray jo_types = params.getJSONArray("type_elu");
                                type_list.clear();
                                type_list.add(jo_init);
                                for (int i = 0; i < jo_types.length(); i++) {
                                    JSONObject jo = jo_types.getJSONObject(i);
                                    JSONObject jo_type = new JSONObject();
                                    jo_type.put("libelle", jo.getString("type_elu_titre"));
                                    jo_type.put("code", jo.getString("code_type_elu"));
                                    type_list.add(jo_type);
                                }
                                type_adapter.notifyDataSetChanged();

                                // Kept as a field because the region listener later reads each
                                // region's "delegations" from it.
                                regions = params.getJSONArray("regions");
                                region_list.clear();
                                region_list.add(jo_init);
                                for (int i = 0; i < regions.length(); i++) {
                                    JSONObject jo = regions.getJSONObject(i);
                                    JSONObject jo_reg = new JSONObject();
                                    jo_reg.put("libelle", jo.getString("region_titre"));
                                    jo_reg.put("code", jo.getString("code_region"));
                                    region_list.add(jo_reg);
                                }
                                region_adapter.notifyDataSetChanged();

                                // Delegations stay empty, apart from the placeholder, until a
                                // region is chosen.
                                localite_list.clear();
                                localite_list.add(jo_init);
                                localite_adapter.notifyDataSetChanged();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached after a false status or a parse exception as well, so the
                        // indicator never stays on after a response.
                        setCharging(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                setCharging(View.GONE);
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq, "TAG");
    }

    private void rechercheParNom() {

        // The text is trimmed before the length check; example: "  ab " becomes "ab", length 2, so
        // the error snackbar is shown instead of a search.
        String key = edit_recherche.getText().toString().trim();
        if (key.length() > 2) {
            Intent intent = new Intent(RechercheActivity.this, RechercheResultatActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("mot", key);
            intent.putExtras(bundle);
            startActivity(intent);
        } else
            Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreurRecherche), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vid = v.getId();
        // All four filter extras are always put, even as empty strings, which is what
        // RechercheResultatActivity checks for before choosing the filter search; the postal code
        // is sent as typed, untrimmed.
        if (vid == R.id.btn_rechercher) {
            String code_postal = edit_code_postal.getText().toString();
            Intent intent = new Intent(RechercheActivity.this, RechercheResultatActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type_code", type_code);
            bundle.putString("region_code", region_code);
            bundle.putString("localite_code", localite_code);
            bundle.putString("code_postal", code_postal);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (vid == R.id.ic_recherche)
            rechercheParNom();
    }
}
