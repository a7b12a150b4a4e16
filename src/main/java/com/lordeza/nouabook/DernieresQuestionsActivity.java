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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lordeza.adapters.ListReponsesAdapter;
import com.lordeza.object.AppController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The latest answers of the élus. A tap opens the élu on his questions tab, as the home pager does.
 */
public class DernieresQuestionsActivity extends MyActivity {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    ArrayList<JSONObject> list_reponses = new ArrayList<>();
    ListReponsesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dernieres_questions);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        super.setMenu(this, drawerLayout);

        ListView liste = (ListView) findViewById(R.id.list);
        adapter = new ListReponsesAdapter(getApplicationContext(), list_reponses);
        liste.setAdapter(adapter);
        liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("elu", list_reponses.get(position).getJSONObject("elu_detail").toString());
                    bundle.putInt("position", 3);
                    Intent intent = new Intent(DernieresQuestionsActivity.this, DetailsEluActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        loadReponses();
    }

    private void loadReponses() {
        setCharging(View.VISIBLE);
        String url = getString(R.string.URL_WEB) + getString(R.string.URL_MOBILE) + "Elu/lastAnswers?limit=1000";
        Log.e("url", "url=" + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("status")) {
                        JSONArray results = response.getJSONArray("results");
                        list_reponses.clear();
                        for (int i = 0; i < results.length(); i++)
                            list_reponses.add(results.getJSONObject(i));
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
                                loadReponses();
                            }
                        }).show();
            }
        });
        AppController.getInstance().addToRequestQueue(request, "TAG");
    }
}
