/*
 * Builds a screen with a side drawer menu, a name search field with live suggestions, an advanced
 * search panel, and a pager of recent answers. The advanced panel has three linked spinners plus a
 * postal code field. onResume fetches the answers and the spinner parameters through Volley on the
 * AppController queue, and each callback refills its backing list in place before notifying the
 * matching adapter. Typing in the name field calls rechercheElu for the first three characters and
 * RechercheLocale for longer text. Both fill elu_list and elu_list_details in the same order, so a
 * clicked suggestion maps to its full record. Each button either toggles the advanced panel or
 * starts another activity with its values in a Bundle.
 */
package com.lordeza.nouabook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lordeza.adapters.PagerReponsesAdapter;
import com.lordeza.adapters.SpinnersAdapter;
import com.lordeza.object.AppController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses setMenu and onClick from MyActivity, and acts as the click listener for its own search
 * buttons.
 */
public class AccueilActivity extends MyActivity
        implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    LinearLayout recherche_avance;
    EditText edit_recherche;

    /**
     * loadQuestions clears and refills this same list, then notifies adapter_reponses, which was
     * built with it.
     */
    ArrayList<JSONObject> list_reponses = new ArrayList<>();
    PagerReponsesAdapter adapter_reponses;
    ViewPager pager_reponses;

    EditText edit_code_postal;
    private Spinner spinner_type, spinner_region, spinner_localite;
    private SpinnersAdapter type_adapter, region_adapter, localite_adapter;
    /**
     * type_list, region_list and localite_list each hold jo_init at index 0 before any server
     * entries. A spinner position p greater than 0 therefore matches entry p - 1 of the server
     * array.
     */
    ArrayList<JSONObject> type_list = new ArrayList<>();
    ArrayList<JSONObject> region_list = new ArrayList<>();
    /**
     * The raw region array from the last loadParams answer, kept so the region listener can read
     * each region's "delegations" array.
     */
    JSONArray regions = new JSONArray();
    ArrayList<JSONObject> localite_list = new ArrayList<>();
    /**
     * A placeholder row with the choisir label and an empty code. Selecting it in any spinner sets
     * that spinner's code back to "".
     */
    JSONObject jo_init;
    /**
     * Codes of the current spinner selections, where "" means nothing chosen. rechercheAvance
     * sends them as they are.
     */
    String type_code = "", region_code = "", localite_code = "";

    /**
     * elu_list holds display rows (libelle, code), and elu_list_details holds the raw server
     * record at the same index.
     */
    ArrayList<JSONObject> elu_list = new ArrayList<>();
    ArrayList<JSONObject> elu_list_details = new ArrayList<>();
    private SpinnersAdapter elu_adapter;
    ListView list_elu;
    String code_elu = "";

    /**
     * The results array of the last accepted server answer, which RechercheLocale filters without
     * a new request.
     */
    JSONArray lastSearch = new JSONArray();
    /**
     * The 3 characters of the last server search, whose answer lastSearch holds or will hold.
     */
    String lastSearchKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accueil);

        findViewById(R.id.btn_retour).setVisibility(View.GONE);
        findViewById(R.id.btn_menu).setVisibility(View.VISIBLE);

        //menu gauche drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The launcher icon is used as the drawer image, and app_name serves as both the open and
        // the close description.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.mipmap.ic_launcher,
                R.string.app_name,
                R.string.app_name);

        // Registering the toggle as the drawer listener keeps it in step with the drawer opening
        // and closing.
        drawerLayout.setDrawerListener(drawerToggle);
        //set menu
        super.setMenu(AccueilActivity.this, drawerLayout);

        //recherche
        findViewById(R.id.btn_top5).setOnClickListener(this);
        findViewById(R.id.btn_avance).setOnClickListener(this);
        findViewById(R.id.ic_recherche).setOnClickListener(this);
        findViewById(R.id.btn_rechercher).setOnClickListener(this);

        recherche_avance = (LinearLayout) findViewById(R.id.recherche_avance);

        edit_recherche = (EditText) findViewById(R.id.edit_recherche);
        edit_recherche.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is handled and consumed. Returning false for
                // other actions leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    rechercheParNom();
                    return true;
                }
                return false;
            }
        });

        //last questions
        pager_reponses = (ViewPager) findViewById(R.id.pager_reponses);
        adapter_reponses = new PagerReponsesAdapter(getApplicationContext(), list_reponses);
        pager_reponses.setAdapter(adapter_reponses);
        // With clipToPadding off, the 50 px right padding lets the next page show at the edge,
        // with 20 px between pages.
        pager_reponses.setClipToPadding(false);
        pager_reponses.setPadding(0, 0, 50, 0);
        pager_reponses.setPageMargin(20);
        pager_reponses.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On the last page the padding moves to the left, so the previous page peeks in
                // instead. With 4 answers, selecting position 3 sets left padding, and going back
                // to 2 restores right padding. With an empty list, size() - 1 is -1 and never
                // matches.
                if (position == (list_reponses.size() - 1)) {
                    pager_reponses.setPadding(50, 0, 0, 0);
                } else {
                    pager_reponses.setPadding(0, 0, 50, 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //recherche avancé
        edit_code_postal = (EditText) findViewById(R.id.edit_code_postal);

        findViewById(R.id.btn_rechercher).setOnClickListener(this);

        spinner_type = (Spinner) findViewById(R.id.spinner_type);
        type_adapter = new SpinnersAdapter(getApplicationContext(), type_list);
        spinner_type.setAdapter(type_adapter);

        spinner_region = (Spinner) findViewById(R.id.spinner_region);
        region_adapter = new SpinnersAdapter(getApplicationContext(), region_list);
        spinner_region.setAdapter(region_adapter);
        spinner_localite = (Spinner) findViewById(R.id.spinner_localite);
        localite_adapter = new SpinnersAdapter(getApplicationContext(), localite_list);
        spinner_localite.setAdapter(localite_adapter);

        // The placeholder is built once and shared by all three spinner lists. The catch covers
        // the checked JSONException from put.
        try {
            jo_init = new JSONObject();
            jo_init.put("libelle", getString(R.string.choisir));
            jo_init.put("code", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                try {
                    // Position 0 reads the placeholder, so type_code becomes "".
                    type_code = type_list.get(position).getString("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        spinner_region.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                //get region code
                try {
                    region_code = region_list.get(position).getString("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //refresh localités
                localite_code = "";
                spinner_localite.setSelection(0);
                localite_list.clear();
                localite_list.add(jo_init);
                // Position 0 is the placeholder and has no localités. For p > 0 the region is
                // regions[p - 1]: with region_list [choisir, A, B], selecting B at position 2
                // reads regions[1].
                if (position > 0) {
                    try {
                        // A malformed entry throws out of the loop, leaving only the localités
                        // added before it.
                        JSONArray localites = regions.getJSONObject(position - 1).getJSONArray("delegations");
                        for (int i = 0; i < localites.length(); i++) {
                            JSONObject jo = localites.getJSONObject(i);
                            JSONObject j = new JSONObject();
                            j.put("libelle", jo.getString("delegation_titre"));
                            j.put("code", jo.getString("code_delegation"));
                            localite_list.add(j);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                localite_adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        spinner_localite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                try {
                    localite_code = localite_list.get(position).getString("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        list_elu = (ListView) findViewById(R.id.list_elu);
        elu_adapter = new SpinnersAdapter(getApplicationContext(), elu_list);
        list_elu.setAdapter(elu_adapter);

        // Runs after every change to the name field, including the setText("") calls from a
        // suggestion click or from opening the advanced panel.
        edit_recherche.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                code_elu = "";
                String out = edit_recherche.getText().toString();
                // Fewer than 3 characters hides the suggestions. Exactly 3 asks the server. More
                // than 3 filters the last server answer, with no new request, as long as it was
                // asked for the same first 3 characters. For example, typing "ben" fetches from
                // the server, then "bena" filters those results locally, while "benali" pasted at
                // once asks for "ben" first.
                if (out.length() < 3) {
                    list_elu.setVisibility(View.GONE);
                    findViewById(R.id.progress_elu).setVisibility(View.GONE);
                } else if (out.length() == 3 || !out.substring(0, 3).equalsIgnoreCase(lastSearchKey)) {
                    rechercheElu(out.substring(0, 3));
                } else {
                    // RechercheLocale gets the whole text, not just its first 3 characters.
                    RechercheLocale(out);
                }
            }
        });

        list_elu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes elu_list_details directly, because every fill adds to both
                // lists together in one order.
                JSONObject jo = elu_list_details.get(position);
                try {
                    // Clearing the text runs afterTextChanged with length 0, which also hides the
                    // list and the progress bar. The raw record goes to DetailsEluActivity as a
                    // JSON string under "elu".
                    edit_recherche.setText("");
                    list_elu.setVisibility(View.GONE);
                    Bundle bundle = new Bundle();
                    bundle.putString("elu", jo.toString());
                    Intent intent = new Intent(AccueilActivity.this, DetailsEluActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both loads run again each time the screen comes back, and any open suggestion list is
     * hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadQuestions();
        loadParams();
        list_elu.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open suggestion list, and only leaves the screen when none is
        // shown.
        if (list_elu.getVisibility() == View.VISIBLE)
            list_elu.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }

    private void loadQuestions() {
        // The loading state is set back to GONE in both callbacks. On success this runs after the
        // try/catch, so a parse failure still clears it.
        setCharging(View.VISIBLE);
        // The limit query parameter asks for up to 1000 answers.
        String url = getString(R.string.URL_WEB) + getString(R.string.URL_MOBILE) + "Elu/lastAnswers?limit=1000";
        Log.e("url", "url=" + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response", "response: " + response);
                        try {
                            // A false status leaves the current answers and the pager unchanged.
                            boolean status = response.getBoolean("status");
                            if (status) {
                                JSONArray array = response.getJSONArray("results");
                                list_reponses.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jo = array.getJSONObject(i);
                                    list_reponses.add(jo);
                                }
                                adapter_reponses.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setCharging(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        setCharging(View.GONE);
                        // The indefinite snackbar stays until acted on. Its retry calls onResume,
                        // which repeats both loads, not only this one.
                        Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur),
                                Snackbar.LENGTH_INDEFINITE)
                                .setAction(getString(R.string.reessayer), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onResume();
                                    }
                                })
                                .show();
                    }
                });

        // Every request in this class is queued under the same "TAG" tag.
        AppController.getInstance().addToRequestQueue(request, "TAG");
    }

    /**
     * Fills the type and region spinners. It sets no loading indicator, and on error it only
     * prints the stack trace, so the spinners keep their previous lists.
     */
    private void loadParams() {
        String url = getString(R.string.URL_WEB) + getString(R.string.URL_MOBILE) + "Cemi/param";
        Log.e("url", "url=" + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response", "response: " + response);
                        try {
                            boolean status = response.getBoolean("status");
                            if (status) {
                                JSONObject results = response.getJSONObject("results");

                                // Each server type becomes a libelle/code pair, the row shape
                                // SpinnersAdapter is given everywhere here.
                                JSONArray tab_types = results.getJSONArray("type_elu");
                                type_list.clear();
                                type_list.add(jo_init);
                                for (int i = 0; i < tab_types.length(); i++) {
                                    JSONObject jo = tab_types.getJSONObject(i);
                                    JSONObject j = new JSONObject();
                                    j.put("libelle", jo.getString("type_elu_titre"));
                                    j.put("code", jo.getString("code_type_elu"));
                                    type_list.add(j);
                                }
                                type_adapter.notifyDataSetChanged();

                                regions = results.getJSONArray("regions");
                                region_list.clear();
                                region_list.add(jo_init);
                                for (int i = 0; i < regions.length(); i++) {
                                    JSONObject jo = regions.getJSONObject(i);
                                    JSONObject j = new JSONObject();
                                    j.put("libelle", jo.getString("region_titre"));
                                    j.put("code", jo.getString("code_region"));
                                    region_list.add(j);
                                }
                                region_adapter.notifyDataSetChanged();

                                // regions has just been replaced, so the localité list is reset to
                                // the placeholder alone, then refilled for a region still selected.
                                localite_list.clear();
                                localite_list.add(jo_init);
                                localite_adapter.notifyDataSetChanged();
                                // selectedItemView can be null here because the region listener
                                // reads only position. The call also resets localite_code to ""
                                // and selects the first localité row.
                                spinner_region.getOnItemSelectedListener().onItemSelected(spinner_region, null, spinner_region.getSelectedItemPosition(), 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });

        AppController.getInstance().addToRequestQueue(request, "TAG");
    }

    private void rechercheParNom() {
        // The name is trimmed before the length check, so "ab " counts as 2 characters and shows
        // the error snackbar instead of searching.
        String name = edit_recherche.getText().toString().trim();
        if (name.length() > 2) {
            Intent intent = new Intent(AccueilActivity.this, RechercheResultatActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("mot", name);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreurRecherche),
                    Snackbar.LENGTH_LONG)
                    .show();
        }

    }

    private void rechercheAvance() {
        // The postal code is sent untrimmed, and empty spinner codes are sent as "".
        String code_postal = edit_code_postal.getText().toString();

        Intent intent = new Intent(AccueilActivity.this, RechercheResultatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type_code", type_code);
        bundle.putString("region_code", region_code);
        bundle.putString("localite_code", localite_code);
        bundle.putString("code_postal", code_postal);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * This runs with the first 3 characters of the field. It fills the cache that RechercheLocale
     * filters for longer input.
     */
    private void rechercheElu(final String name) {
        // The key is set before the request, so a later call replaces it and makes this request's
        // answer stale. Typing "ben", then "be", then "bel" makes the "ben" answer return early at
        // the check below.
        lastSearchKey = name;
        findViewById(R.id.progress_elu).setVisibility(View.VISIBLE);
        // The name is lowercased and URL-encoded before it is put in the query.
        String url = getString(R.string.URL_WEB) + getString(R.string.URL_MOBILE) + "Elu/searchName?flname=" + Uri.encode(name.toLowerCase());
        Log.e("url", "url=" + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response", "response: " + response);
                        // A newer search has been asked for since: this answer is dropped.
                        if (!name.equals(lastSearchKey))
                            return;
                        try {
                            boolean status = response.getBoolean("status");
                            if (status) {
                                // lastSearch is replaced even when the text has moved on, so later
                                // RechercheLocale calls filter this answer.
                                lastSearch = response.getJSONArray("results");
                                // The text changed while the request ran: a longer one filters
                                // the answer, a shorter one shows no suggestions.
                                String out = edit_recherche.getText().toString();
                                // The text equals name only while the field holds exactly those 3
                                // characters. In that case the full answer is shown unfiltered.
                                if (!out.equals(name)) {
                                    if (out.length() > 3)
                                        RechercheLocale(out);
                                    return;
                                }
                                elu_list.clear();
                                elu_list_details.clear();
                                // An empty result hides the list but still notifies the adapter,
                                // so it matches the now empty elu_list.
                                if (lastSearch.length() > 0) {
                                    for (int i = 0; i < lastSearch.length(); i++) {
                                        JSONObject jo = lastSearch.getJSONObject(i);
                                        JSONObject j = new JSONObject();
                                        // The label is "prenom nom", the same string
                                        // RechercheLocale matches against.
                                        j.put("libelle", jo.getString("prenom") + " " + jo.getString("nom"));
                                        j.put("code", jo.getString("code_elu"));
                                        elu_list.add(j);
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        list_elu.setVisibility(View.GONE);
                        findViewById(R.id.progress_elu).setVisibility(View.GONE);
                    }
                });

        AppController.getInstance().addToRequestQueue(request, "TAG");
    }

    /**
     * Keeps the records whose lowercased "prenom nom" contains the lowercased text anywhere, not
     * only at the start. "bena" matches a record with prenom "Ali" and nom "Benali", since "ali
     * benali" contains "bena". Text with a space can match across the two parts.
     */
    private void RechercheLocale(String name) {
        findViewById(R.id.progress_elu).setVisibility(View.VISIBLE);
        elu_list.clear();
        elu_list_details.clear();
        if (lastSearch.length() > 0) {
            for (int i = 0; i < lastSearch.length(); i++) {
                // The try is per record, so a record missing a field is skipped and the rest are
                // still filtered.
                try {
                    JSONObject jo = lastSearch.getJSONObject(i);
                    String fl_name = (jo.getString("prenom") + " " + jo.getString("nom")).toLowerCase();
                    if (fl_name.contains(name.toLowerCase())) {
                        JSONObject j = new JSONObject();
                        j.put("libelle", jo.getString("prenom") + " " + jo.getString("nom"));
                        j.put("code", jo.getString("code_elu"));
                        elu_list.add(j);
                        elu_list_details.add(jo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            elu_adapter.notifyDataSetChanged();
            findViewById(R.id.progress_elu).setVisibility(View.GONE);
            // The list is shown only when at least one record matched.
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
    public void onClick(View v) {
        // MyActivity's onClick runs first for every click, before the cases below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_top5:
                Bundle bundle = new Bundle();
                // The top 5 button asks PlusDeReponsesActivity for 5 answers and passes the top5
                // string as the title.
                bundle.putInt("limit", 5);
                bundle.putString("titre", getString(R.string.top5));
                Intent intent = new Intent(AccueilActivity.this, PlusDeReponsesActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.btn_avance:
                // Opening the panel clears the name field, which through the text watcher also
                // hides any suggestions. Closing it keeps the spinner choices.
                if (recherche_avance.getVisibility() == View.GONE) {
                    recherche_avance.setVisibility(View.VISIBLE);
                    edit_recherche.setText("");
                } else {
                    recherche_avance.setVisibility(View.GONE);
                }
                break;

            case R.id.ic_recherche:
                rechercheParNom();
                break;

            case R.id.btn_rechercher:
                // The same button runs the name search while the panel is hidden, and the advanced
                // search while it is shown.
                if (recherche_avance.getVisibility() == View.GONE) {
                    rechercheParNom();
                } else {
                    rechercheAvance();
                }
                break;
        }
    }
}
