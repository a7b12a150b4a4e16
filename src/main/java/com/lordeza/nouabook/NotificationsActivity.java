/*
 * Lists the signed-in user's notifications. onCreate resets the stored badge and the shown badge
 * to zero, and onResume reloads the list from the élu or citoyen endpoint according to the session
 * type. A tap on a row that carries a question id opens DiscussionActivity on that question; other
 * rows do nothing.
 */
package com.lordeza.nouabook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lordeza.adapters.ListNotificationsAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The user's notifications. Opening it clears the badge count; a tap on a notification about a
 * question opens that discussion.
 */
public class NotificationsActivity extends MyActivity {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    ArrayList<JSONObject> list_notifications = new ArrayList<>();
    ListNotificationsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        super.setMenu(this, drawerLayout);

        // commit writes the empty badge synchronously, before setBadge shows 0.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putString(getString(R.string.badge), "");
        editor.commit();
        setBadge(0, getApplicationContext());

        ListView liste = (ListView) findViewById(R.id.list);
        adapter = new ListNotificationsAdapter(getApplicationContext(), list_notifications);
        liste.setAdapter(adapter);
        liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject notification = list_notifications.get(position);
                String id_question = notification.optString("id_question");
                // optString gives "" for a missing id and the text "null" for a JSON null; both
                // are skipped, so such a row does nothing when tapped.
                if (id_question.length() > 0 && !id_question.equals("null")) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fromNotification", true);
                    bundle.putString("id_question", id_question);
                    bundle.putString("code_elu", notification.optString("code_elu"));
                    Intent intent = new Intent(NotificationsActivity.this, DiscussionActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A session type of 0 loads nothing. Type 2 uses the élu endpoint, and any other positive
        // type the citoyen one. The list reloads on every resume.
        if (getTypeSession() > 0)
            loadListe(getTypeSession() == 2 ? "Elu/notifications" : "Citoyen/notifications", list_notifications, new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
    }
}
