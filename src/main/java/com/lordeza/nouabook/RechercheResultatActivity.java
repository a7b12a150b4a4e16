/*
 * Runs one search chosen by the intent extras and shows the matching officials in a grid. When all
 * four filter keys are present, recherche calls Elu/search; otherwise a "mot" extra makes
 * rechercheParNom call Elu/searchName with that text. Both handlers replace list_results with the
 * returned objects and notify the adapter. An empty result set shows a snackbar whose action
 * closes the screen, and a network error shows one whose action sends the same request again.
 * Tapping a grid item opens DetailsEluActivity with that item's full JSON.
 */
package com.lordeza.nouabook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lordeza.adapters.RechercheAdapter;
import com.lordeza.object.AppController;
import com.lordeza.object.MyGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechercheResultatActivity extends MyActivity implements View.OnClickListener {

    private RechercheAdapter adapter;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private MyGridView grid;

    /**
     * Shared with the adapter; it is cleared and refilled in place, so it must not be reassigned.
     */
    ArrayList<JSONObject> list_results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultat_recherche);

        /**** Drawer ************/
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        super.setMenu(RechercheResultatActivity.this, drawerLayout);

        grid = (MyGridView) findViewById(R.id.grid);
        adapter = new RechercheAdapter(getApplicationContext(), list_results);
        grid.setAdapter(adapter);
        Bundle bundle = getIntent().getExtras();
        // The filter search is checked first, so if a bundle holds both the filter keys and "mot",
        // the filters win. elu_id is always sent empty from here.
        if (bundle != null && bundle.containsKey("type_code") && bundle.containsKey("region_code") && bundle.containsKey("localite_code") && bundle.containsKey("code_postal")) {
            String localite_code = bundle.getString("localite_code");
            String region_code = bundle.getString("region_code");
            String code_elu = "";
            String code_postal = bundle.getString("code_postal");
            String type_code = bundle.getString("type_code");
            recherche(localite_code, region_code, code_elu, code_postal, type_code);
        }
        else if (bundle != null && bundle.containsKey("mot")) {
            String key = bundle.getString("mot");
            rechercheParNom(key);
        }

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    JSONObject jo = list_results.get(i);
                    Bundle bundle = new Bundle();
                    bundle.putString("elu", jo.toString());
                    Intent intent = new Intent(RechercheResultatActivity.this, DetailsEluActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The values are concatenated into the query as they are, without URL encoding, unlike
     * rechercheParNom. Example: only region "R1" chosen gives
     * Elu/search?localite_id=&region_id=R1&elu_id=&code_postal=&type_elu_id=.
     */
    private void recherche(final String localite_id, final String region_id, final String elu_id, final String code_postal, final String type_elu_id) {
        setCharging(View.VISIBLE);
        String url = getString(R.string.URL_WEB) + getString(R.string.URL_MOBILE) + "Elu/search?localite_id=" + localite_id + "&region_id=" + region_id + "&elu_id=" + elu_id + "&code_postal=" + code_postal + "&type_elu_id=" + type_elu_id;
        Log.e("url", "url=" + url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response", "response: " + response);
                        try {
                            // A false status shows nothing beyond hiding the loading indicator.
                            if (response.getBoolean("status")) {
                                JSONArray results = response.getJSONArray("results");
                                /******************** MAJ Liste DEBUT *****************************/
                                if (results.length() > 0) {
                                    list_results.clear();
                                    for (int i = 0; i < results.length(); i++) {
                                        JSONObject jo = results.getJSONObject(i);
                                        list_results.add(jo);
                                    }
                                    adapter.notifyDataSetChanged();
                                } else
                                    Snackbar.make(findViewById(R.id.content), getString(R.string.msgPasDeResultats), Snackbar.LENGTH_INDEFINITE)
                                            .setAction(getString(R.string.reessayer), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    finish();
                                                }
                                            }).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after every response path, including a parse exception.
                        setCharging(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                setCharging(View.GONE);
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.reessayer), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                               // The retry sends a fresh request with the same captured arguments;
                               // it can be repeated as long as errors keep occurring.
                               recherche(localite_id,  region_id,  elu_id,  code_postal, type_elu_id);
                            }
                        }).show();
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "TAG");
    }


    /**
     * Name search with the full key rather than 3 characters. It is lowercased and URL-encoded,
     * matching RechercheActivity.rechercheElu.
     */
    private void rechercheParNom(final String key) {
        setCharging(View.VISIBLE);
        // The key arrives already trimmed and at least 3 characters long from RechercheActivity;
        // example: "Ab C" is sent as flname=ab%20c.
        String url = getString(R.string.URL_WEB) + getString(R.string.URL_MOBILE) + "Elu/searchName?flname=" + Uri.encode(key.toLowerCase());
        Log.e("url", "url=" + url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response", "response: " + response);
                        try {
                            if (response.getBoolean("status")) {
                                // Same handling as in recherche: a non-empty array replaces
                                // list_results, and an empty one leaves the grid as it was and
                                // offers to close the screen.
                                JSONArray results = response.getJSONArray("results");
                                /******************** MAJ Liste DEBUT *****************************/
                                if (results.length() > 0) {
                                    list_results.clear();
                                    for (int i = 0; i < results.length(); i++) {
                                        JSONObject jo = results.getJSONObject(i);
                                        list_results.add(jo);
                                    }
                                    adapter.notifyDataSetChanged();
                                } else
                                    Snackbar.make(findViewById(R.id.content), getString(R.string.msgPasDeResultats), Snackbar.LENGTH_INDEFINITE)
                                            .setAction(getString(R.string.reessayer), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    finish();
                                                }
                                            }).show();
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
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.reessayer), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Retries with the same key as a new request.
                                rechercheParNom(key);
                            }
                        }).show();
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "TAG");
    }

    /**
     * Only delegates to MyActivity's handler; nothing specific to this screen is handled here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
