/*
 * Shows the about layout inside the app's navigation drawer: onCreate sets the layout, makes an
 * ActionBarDrawerToggle the drawer's listener, then hands the activity and drawer to
 * MyActivity.setMenu, the same set-up the other drawer screens repeat.
 */
package com.lordeza.nouabook;

import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;

/**
 * The app's about text.
 */
public class AproposActivity extends MyActivity {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apropos);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        super.setMenu(this, drawerLayout);
    }
}
