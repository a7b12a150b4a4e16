/*
 * Shows the detail screen for one elected official, built from a JSON string passed in the "elu"
 * intent extra. onCreate parses that JSON and fills the header views through setEluInfos. It keeps
 * the official's code and three commission titles in fields, which TabAdapter later hands to a
 * four-page ViewPager as fragment arguments. The tab TextViews and the pager stay in step both
 * ways: clicking a tab moves the pager, and selecting a page recolours the tabs through
 * updateTabs. The question button either stores a preference flag and calls deconnexion, or opens
 * PoserQuestionActivity with the official's name and code.
 */
package com.lordeza.nouabook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lordeza.fragments.CommissionsFragement;
import com.lordeza.fragments.HistoriqueMandatFragment;
import com.lordeza.fragments.HistoriqueVoteFragment;
import com.lordeza.fragments.MesQuestionsReponsesFragment;
import com.lordeza.object.AppController;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class DetailsEluActivity extends MyActivity implements View.OnClickListener
{
    FragmentPagerAdapter adapter ;
    ViewPager pager;
    TextView tab1, tab2,tab3,tab4;
    /**
     * Parsed from the "elu" extra. It stays null when the extra is missing or is not valid JSON,
     * and onClick reads it again for the name sent with a question.
     */
    public JSONObject elu;
    String code_elu;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * The three commission titles are only passed on to the first page's fragment; they stay null
     * if parsing stops before reaching them.
     */
    String commission1;
    String commission2;
    String commission3;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elu);

        //setup drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The same string resource serves as both the open and close descriptions of the drawer
        // toggle.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher,R.string.app_name,R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        super.setMenu(this, drawerLayout);

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null)
        {
            if(bundle.containsKey("elu"))
            {
                String info = bundle.getString("elu");
                try
                {
                    elu = new JSONObject(info);
                    // The views are filled before the getString calls below, so a missing
                    // "code_elu" or commission key still leaves the header shown. JSONException
                    // stops the remaining assignments, leaving those fields null. setEluInfos has
                    // its own try block, so its failures never stop this one.
                    setEluInfos(elu);
                    code_elu = elu.getString("code_elu");
                    commission1 = elu.getString("commission1_titre");
                    commission2 = elu.getString("commission2_titre");
                    commission3 = elu.getString("commission3_titre");
                }
                catch( Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        tab1 = (TextView) findViewById(R.id.tab1);
        tab2 = (TextView) findViewById(R.id.tab2);
        tab3 = (TextView) findViewById(R.id.tab3);
        tab4 = (TextView) findViewById(R.id.tab4);

        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);

        // Session types 1 and 0 both show the button and any other value hides it. The listener is
        // attached either way.
        if(super.getTypeSession()==1)
        {
            findViewById(R.id.btn_poser_question).setVisibility(View.VISIBLE);
        }
        else if(super.getTypeSession()==0)
        {
            findViewById(R.id.btn_poser_question).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.btn_poser_question).setVisibility(View.GONE);
        }
        findViewById(R.id.btn_poser_question).setOnClickListener(this);

        // The adapter is created after the fields are parsed, so getItem reads the final code_elu
        // and commission values when it builds fragments.
        adapter = new TabAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // updateTabs already sets the highlight for every position. For positions 0 and 1
                // the switch below applies the same colours again, so the result equals updateTabs
                // alone.
                updateTabs(position);

                switch (position)
                {
                    case 0:
                        tab1.setTextColor(getResources().getColor(R.color.colorAccent));
                        tab2.setTextColor(getResources().getColor(R.color.noir));
                        tab1.setBackgroundColor(getResources().getColor(R.color.blanc));
                        tab2.setBackgroundColor(getResources().getColor(R.color.gris4));
                        break;

                    case 1:
                        tab1.setTextColor(getResources().getColor(R.color.noir));
                        tab2.setTextColor(getResources().getColor(R.color.colorAccent));
                        tab1.setBackgroundColor(getResources().getColor(R.color.gris4));
                        tab2.setBackgroundColor(getResources().getColor(R.color.blanc));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        // An optional "position" extra selects the opening page, for example 3 opens the questions
        // page. Bundle.getInt returns 0 when the key holds no int.
        Bundle extras = getIntent().getExtras();
        if (extras!=null)
        {
            if (extras.containsKey("position"))
            {
                pager.setCurrentItem(extras.getInt("position"));
            }
        }
    }

    private void setEluInfos(JSONObject json)
    {
        try
        {
            String nom = json.getString("nom");
            String prenom = json.getString("prenom");
            String ddn = json.getString("date_naiss");
            String region_titre = json.getString("region_titre");
            String profession = json.getString("profession");
            String liste_electorale = json.getString("liste_electoral");
            String bloc_parlementaire = json.getString("bloc_parlementaire_titre");
            String image_profile = json.getString("image_profile");

            ((TextView) findViewById(R.id.nom)).setText(prenom + " " + nom);
            ((TextView) findViewById(R.id.txt_place)).setText(region_titre);


            // A date containing "0000" counts as unknown and hides both the text and its icon.
            // Otherwise "1975-03-21" is shown as "21/03/1975". If parsing fails, the raw string is
            // shown instead.
            if(!ddn.contains("0000"))
            {
                try
                {
                    SimpleDateFormat inputSDF = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat outputSDF = new SimpleDateFormat("dd/MM/yyyy");
                    String output = outputSDF.format(inputSDF.parse(ddn));
                    ((TextView) findViewById(R.id.txt_date)).setText(output);
                }
                catch( Exception e)
                {
                    e.printStackTrace();
                    ((TextView) findViewById(R.id.txt_date)).setText(ddn);
                }
            }
            else
            {
                findViewById(R.id.txt_date).setVisibility(View.GONE);
                findViewById(R.id.ic_date).setVisibility(View.INVISIBLE);
            }

            // The "null" comparison is needed because org.json's getString turns a JSON null into
            // the text "null".
            if(profession.length()==0 || profession.equals("null"))
            {
                findViewById(R.id.ic_profession).setVisibility(View.GONE);
            }
            else
            {
                ((TextView) findViewById(R.id.txt_profession)).setText(profession);
            }

            // The label text is still written before the view is hidden, so the view holds the
            // bare prefix while it is gone.
            if(liste_electorale.length()<=0 || liste_electorale.equals("null"))
            {
                ((TextView) findViewById(R.id.liste_electorale)).setText(getString(R.string.liste_electorale) + " : ");
                findViewById(R.id.liste_electorale).setVisibility(View.GONE);
            }
            else
            {
                ((TextView) findViewById(R.id.liste_electorale)).setText(getString(R.string.liste_electorale) + " : " + liste_electorale);
            }

            if(bloc_parlementaire.length()<=0 || bloc_parlementaire.equals("null"))
            {
                ((TextView) findViewById(R.id.bloc_parlementaire)).setText(getString(R.string.bloc_parlementaire) + " : ");
                findViewById(R.id.bloc_parlementaire).setVisibility(View.GONE);
            }
            else
            {
                ((TextView) findViewById(R.id.bloc_parlementaire)).setText(getString(R.string.bloc_parlementaire) + " : " + bloc_parlementaire);
            }

            // The image URL joins two string resources and the profile file name.
            ImageLoader imageLoader = AppController.getInstance().getImageLoader();
            final ImageView image = (ImageView) findViewById(R.id.image_elu);

            imageLoader.get(getString(R.string.URL_WEB) + getString(R.string.upload) + image_profile, new ImageLoader.ImageListener()
            {

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    error.printStackTrace();
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
                {
                    // Volley's ImageLoader can call onResponse immediately with a null bitmap when
                    // the image is not cached. It calls again once loaded, so only a non-null
                    // bitmap replaces the image.
                    if (response.getBitmap() != null)
                    {
                        image.setImageBitmap(response.getBitmap());
                    }
                }
            });
        }
        catch( Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Resets all four tabs to black text on gris4, then gives only the selected one accent text on
     * white. A position outside 0..3 leaves every tab unhighlighted.
     */
    private void updateTabs(int position)
    {
        tab1.setTextColor(getResources().getColor(R.color.noir));
        tab2.setTextColor(getResources().getColor(R.color.noir));
        tab3.setTextColor(getResources().getColor(R.color.noir));
        tab4.setTextColor(getResources().getColor(R.color.noir));
        tab1.setBackgroundColor(getResources().getColor(R.color.gris4));
        tab2.setBackgroundColor(getResources().getColor(R.color.gris4));
        tab3.setBackgroundColor(getResources().getColor(R.color.gris4));
        tab4.setBackgroundColor(getResources().getColor(R.color.gris4));

        switch (position)
        {
            case 0:
                tab1.setTextColor(getResources().getColor(R.color.colorAccent));
                tab1.setBackgroundColor(getResources().getColor(R.color.blanc));
                break;
            case 1:
                tab2.setTextColor(getResources().getColor(R.color.colorAccent));
                tab2.setBackgroundColor(getResources().getColor(R.color.blanc));
                break;
            case 2:
                tab3.setTextColor(getResources().getColor(R.color.colorAccent));
                tab3.setBackgroundColor(getResources().getColor(R.color.blanc));
                break;
            case 3:
                tab4.setTextColor(getResources().getColor(R.color.colorAccent));
                tab4.setBackgroundColor(getResources().getColor(R.color.blanc));
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        // The base class sees every click first. The switch then handles only this screen's ids,
        // and unknown ids fall through untouched.
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.tab1:
                pager.setCurrentItem(0);
                break;

            case R.id.tab2:
                pager.setCurrentItem(1);
                break;

            case R.id.tab3:
                pager.setCurrentItem(2);
                break;

            case R.id.tab4:
                pager.setCurrentItem(3);
                break;

            case R.id.btn_poser_question:
                try
                {
                    // For session type 0, the preference key named by popup_connexion_citoyen is
                    // set to "true". commit writes it synchronously, so the value is stored before
                    // deconnexion runs.
                    if(super.getTypeSession()==0)
                    {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(getString(R.string.popup_connexion_citoyen),"true");
                        editor.commit();
                        super.deconnexion();
                    }
                    else
                    {
                        // Reads the name from elu rather than a stored field. With elu null or a
                        // key missing, the exception is caught below and no activity starts.
                        String nom = elu.getString("nom");
                        String prenom = elu.getString("prenom");
                        Bundle extras = new Bundle();
                        // Sent as "prenom nom", matching the header text built in setEluInfos.
                        extras.putString("nom", prenom + " " + nom);
                        extras.putString("code_elu", code_elu);
                        Intent intent = new Intent(DetailsEluActivity.this, PoserQuestionActivity.class);
                        intent.putExtras(extras);
                        startActivity(intent);
                    }
                }
                catch( Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Maps pager positions 0..3 to the commissions, mandate history, vote history and questions
     * fragments, in the same order as tab1..tab4.
     */
    class TabAdapter extends FragmentPagerAdapter
    {
        public TabAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // All four fragments and their arguments are built on every call, but only the one for
            // the requested position is returned. FragmentPagerAdapter keeps returned fragments in
            // the FragmentManager, so getItem normally runs once per position.
            Fragment f1 = new CommissionsFragement();
            Fragment f2 = new HistoriqueMandatFragment();
            Fragment f3 = new HistoriqueVoteFragment();
            Fragment f4 = new MesQuestionsReponsesFragment();

            Bundle data1 = new Bundle();
            data1.putString("commission1", commission1);
            data1.putString("commission2", commission2);
            data1.putString("commission3", commission3);
            f1.setArguments(data1);

            // The same Bundle instance is set as the arguments of all three code_elu fragments.
            Bundle data = new Bundle();
            data.putString("code_elu", code_elu);
            f2.setArguments(data);
            f3.setArguments(data);
            f4.setArguments(data);

            switch (position)
            {
                case 0:
                    return f1;

                case 1:
                    return f2;

                case 2:
                    return f3;

                case 3:
                    return f4;
            }
            // Reached only for a position outside 0..3, which getCount keeps the pager from
            // requesting.
            return null;
        }

        @Override
        public int getCount()
        {
            // Must match the four tab views and the four cases in getItem and updateTabs.
            return 4;
        }
    }
}
