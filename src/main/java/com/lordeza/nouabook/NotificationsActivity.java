package com.lordeza.nouabook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lordeza.adapters.ListNotificationsAdapter;
import com.lordeza.object.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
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
        if (getTypeSession() > 0)
            loadListe();
    }

    private void loadListe() {
        setCharging(View.VISIBLE);
        String url = getString(R.string.URL_WEB) + getString(R.string.URL_MOBILE) + (getTypeSession() == 2 ? "Elu/notifications" : "Citoyen/notifications");
        Log.e("url", "url=" + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("status")) {
                        JSONArray results = response.getJSONArray("results");
                        list_notifications.clear();
                        for (int i = 0; i < results.length(); i++)
                            list_notifications.add(results.getJSONObject(i));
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
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                headers.put("authorization", prefManager.getString(getString(R.string.token), ""));
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "TAG");
    }
}
