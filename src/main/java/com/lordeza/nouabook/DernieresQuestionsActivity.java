/*
 * Shows the élus' latest answers in a drawer screen. loadListe fills list_reponses from
 * Elu/lastAnswers, asking for up to 1000 entries, and the Runnable refreshes the adapter. A tap
 * passes the row's "elu_detail" object as a JSON string, with position 3, to DetailsEluActivity.
 */
package com.lordeza.nouabook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lordeza.adapters.ListReponsesAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The latest answers of the élus. A tap opens the élu on his questions tab, as the home pager does.
 */
public class DernieresQuestionsActivity extends MyActivity {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * The adapter holds this same list, so filling it in place and calling notifyDataSetChanged is
     * enough to show the rows.
     */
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
                    // A row without "elu_detail" throws a JSONException; it is only logged, and
                    // nothing opens.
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
        // Loaded once in onCreate, so the list is not refreshed when the screen is resumed.
        loadListe("Elu/lastAnswers?limit=1000", list_reponses, new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
