/*
 * Builds the profile screen. A two-page ViewPager holds MesInfosFragement and
 * MesQuestionsReponsesFragment, and two TextView tabs stay coloured to match through updateTabs,
 * whether the page changes by swipe or by tap. setHeaderInfos fills the name and photo from stored
 * preferences. For session type 2, a second pager shows the pending questions, reloaded on each
 * onResume.
 */
package com.lordeza.nouabook;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lordeza.adapters.QuestionsEnAttenteAdapter;
import com.lordeza.fragments.MesInfosFragement;
import com.lordeza.fragments.MesQuestionsReponsesFragment;
import com.lordeza.object.AppController;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The user's profile: a header with name and photo, then two tabs, his details and his questions
 * (for an élu, the questions to him). The extra "position" opens a tab. An élu also sees his
 * questions waiting for an answer.
 */
public class ProfilActivity extends MyActivity implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    ViewPager pager;
    TextView tab1, tab2;
    /**
     * Filled only for session type 2. adapter_attente is created only then, and onResume touches
     * it only under the same test.
     */
    ArrayList<JSONObject> list_attente = new ArrayList<>();
    QuestionsEnAttenteAdapter adapter_attente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        super.setMenu(this, drawerLayout);

        tab1 = (TextView) findViewById(R.id.tab1);
        tab2 = (TextView) findViewById(R.id.tab2);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);

        pager = (ViewPager) findViewById(R.id.pager);
        // Page 0 is MesInfosFragement. Every other position gives MesQuestionsReponsesFragment,
        // and getCount caps the pages at two.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0)
                    return new MesInfosFragement();
                return new MesQuestionsReponsesFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // Keeps the tab colours in step when the user swipes between pages.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }
        });
        Bundle extras = getIntent().getExtras();
        // Without extras, or without "position", the screen opens on page 0.
        int position = extras != null ? extras.getInt("position", 0) : 0;
        pager.setCurrentItem(position);
        // Called directly because setCurrentItem(0) on a pager already at 0 selects no new page,
        // so the listener would not colour the tabs.
        updateTabs(position);

        setHeaderInfos();

        if (getTypeSession() == 2) {
            findViewById(R.id.en_attente).setVisibility(View.VISIBLE);
            adapter_attente = new QuestionsEnAttenteAdapter(getApplicationContext(), list_attente);
            ((ViewPager) findViewById(R.id.pager_attente)).setAdapter(adapter_attente);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so a question answered meanwhile leaves the list.
        if (getTypeSession() == 2)
            loadListe("Elu/pendingQuestions", list_attente, new Runnable() {
                @Override
                public void run() {
                    adapter_attente.notifyDataSetChanged();
                }
            });
    }

    /**
     * Shows the stored name and photo; MesInfosFragement calls it after an edit.
     */
    public void setHeaderInfos() {
        SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String first_name = prefManager.getString(getString(R.string.first_name), "");
        String last_name = prefManager.getString(getString(R.string.last_name), "");
        String image_profile = prefManager.getString(getString(R.string.image_profile), "");
        ((TextView) findViewById(R.id.nom_profil)).setText(first_name + " " + last_name);

        // For an élu (type 2) the photo path is URL_WEB + upload + image. Any other type inserts
        // upload_cityoen before the image name.
        String URL = getString(R.string.URL_WEB) + getString(R.string.upload);
        if (getTypeSession() != 2)
            URL += getString(R.string.upload_cityoen);
        final ImageView image = (ImageView) findViewById(R.id.image_profil);
        // Volley's ImageLoader may call onResponse at once with a null bitmap while the image is
        // still loading, then again with it; the null check skips the first call.
        AppController.getInstance().getImageLoader().get(URL + image_profile, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null)
                    image.setImageBitmap(response.getBitmap());
            }
        });
    }

    private void updateTabs(int position) {
        // The selected tab takes colorAccent and the other takes noir.
        tab1.setTextColor(getResources().getColor(position == 0 ? R.color.colorAccent : R.color.noir));
        tab2.setTextColor(getResources().getColor(position == 1 ? R.color.colorAccent : R.color.noir));
    }

    @Override
    public void onClick(View v) {
        // A tab tap only moves the pager; onPageSelected then recolours the tabs.
        super.onClick(v);
        if (v.getId() == R.id.tab1)
            pager.setCurrentItem(0);
        else if (v.getId() == R.id.tab2)
            pager.setCurrentItem(1);
    }
}
