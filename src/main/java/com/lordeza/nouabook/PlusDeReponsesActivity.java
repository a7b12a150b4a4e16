package com.lordeza.nouabook;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lordeza.adapters.PlusDeQuestionsAdapter;
import com.lordeza.object.AppController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The élus with the most answers. The extras "limit" and "titre" give their number and the title;
 * without them (the menu's top 20 entry) it shows 20.
 */
public class PlusDeReponsesActivity extends MyActivity {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    ArrayList<JSONObject> list_elus = new ArrayList<>();
    PlusDeQuestionsAdapter adapter;
    int limit = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plus_reponses);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        super.setMenu(this, drawerLayout);

        String titre = getString(R.string.top20);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            limit = extras.getInt("limit", limit);
            if (extras.containsKey("titre"))
                titre = extras.getString("titre");
        }
        ((TextView) findViewById(R.id.titre)).setText(titre);

        ListView liste = (ListView) findViewById(R.id.list);
        adapter = new PlusDeQuestionsAdapter(getApplicationContext(), list_elus);
        liste.setAdapter(adapter);
        liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("elu", list_elus.get(position).getJSONObject("elu_detail").toString());
                    Intent intent = new Intent(PlusDeReponsesActivity.this, DetailsEluActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        loadTop();
    }

    private void loadTop() {
        setCharging(View.VISIBLE);
        String url = getString(R.string.URL_WEB) + getString(R.string.URL_MOBILE) + "Elu/top?limit=" + limit;
        Log.e("url", "url=" + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("status")) {
                        JSONArray results = response.getJSONArray("results");
                        list_elus.clear();
                        for (int i = 0; i < results.length(); i++)
                            list_elus.add(results.getJSONObject(i));
                        adapter.notifyDataSetChanged();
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
                            public void onClick(View v) {
                                loadTop();
                            }
                        }).show();
            }
        });
        AppController.getInstance().addToRequestQueue(request, "TAG");
    }
}
