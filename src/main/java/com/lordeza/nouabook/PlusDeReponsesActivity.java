/*
 * Lists the élus with the most answers. onCreate reads the optional extras "limit" and "titre",
 * falling back to 20 and the top20 string, sets the title and fetches Elu/top with that limit into
 * list_elus. A tap opens DetailsEluActivity with the élu's "elu_detail" as a JSON string.
 */
package com.lordeza.nouabook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordeza.adapters.PlusDeQuestionsAdapter;

import java.util.ArrayList;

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
    /**
     * Replaced by the "limit" extra when it is given.
     */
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
            // getInt with the current value as default keeps 20 when the key is absent. An extra
            // of 50 gives the request "Elu/top?limit=50".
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
                    // No "position" extra is put here, unlike in the latest-answers list.
                    bundle.putString("elu", list_elus.get(position).getJSONObject("elu_detail").toString());
                    Intent intent = new Intent(PlusDeReponsesActivity.this, DetailsEluActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        loadListe("Elu/top?limit=" + limit, list_elus, new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
