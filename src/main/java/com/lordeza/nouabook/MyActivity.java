/*
 * Base activity for screens that carry the side drawer menu: a screen passes itself and its
 * DrawerLayout to setMenu, which records a screen view and sends header, drawer and
 * floating-button clicks to onClick. On every resume, stored preferences decide whether the screen
 * finishes (after a logout), which name and photo the drawer shows, and which entries stay visible
 * for the session type; the unread-notification count is then fetched for the header badge.
 * loadListe gives callers a GET that sends the stored token and fills a list of JSON objects.
 * deconnexion blanks the stored session and asks the server to drop the device, then finishes.
 */
package com.lordeza.nouabook;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.object.AppController;
import com.lordeza.object.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Drawer opened and closed by the menu buttons and the back key; it stays null until setMenu
     * runs, so onBackPressed and onClick depend on setMenu having been called.
     */
    private DrawerLayout drawerLayout;
    /**
     * Activity whose layout holds the header, drawer, badge and progress views; every lookup of
     * those views goes through it rather than through this.
     */
    Activity activity_fils;
    /**
     * Drawer profile photo, kept as a field because the asynchronous image load in onResume sets
     * it later.
     */
    ImageView image;

    /**
     * Must run before the first onResume, because onResume, setCharging and setBadgeHeader all
     * dereference activity_fils without a null check.
     */
    public void setMenu(FragmentActivity activity, DrawerLayout pmDrawerLayout) {
        activity_fils = activity;
        drawerLayout = pmDrawerLayout;
        // The screen name is the class name relative to the app package, e.g.
        // com.lordeza.nouabook.ProfilActivity is reported as "ProfilActivity".
        setScreen(activity_fils.getLocalClassName());

        // Each of these ids must exist in the given activity's layout, otherwise findViewById
        // returns null and setting the listener throws.
        image = (ImageView) activity_fils.findViewById(R.id.image_user_menu);
        image.setOnClickListener(this);
        activity_fils.findViewById(R.id.btn_menu).setOnClickListener(this);
        activity_fils.findViewById(R.id.btn_retour).setOnClickListener(this);
        activity_fils.findViewById(R.id.btn_notification).setOnClickListener(this);
        activity_fils.findViewById(R.id.fab).setOnClickListener(this);
        activity_fils.findViewById(R.id.btn_mes_infos).setOnClickListener(this);
        activity_fils.findViewById(R.id.btn_update_psw).setOnClickListener(this);
        activity_fils.findViewById(R.id.btn_mes_qr).setOnClickListener(this);
        activity_fils.findViewById(R.id.btn_deconnexion).setOnClickListener(this);
        activity_fils.findViewById(R.id.btn_trouvez_elu).setOnClickListener(this);
        activity_fils.findViewById(R.id.btn_top20).setOnClickListener(this);
        activity_fils.findViewById(R.id.btn_dernieres_q_r).setOnClickListener(this);
        activity_fils.findViewById(R.id.btn_a_propos).setOnClickListener(this);
        activity_fils.findViewById(R.id.btn_politique_confidentialite).setOnClickListener(this);
        activity_fils.findViewById(R.id.btn_contact).setOnClickListener(this);
        activity_fils.findViewById(R.id.btn_noter).setOnClickListener(this);
        activity_fils.findViewById(R.id.btn_partager).setOnClickListener(this);
        activity_fils.findViewById(R.id.btn_facebook).setOnClickListener(this);
        activity_fils.findViewById(R.id.btn_twitter).setOnClickListener(this);
        activity_fils.findViewById(R.id.btn_youtube).setOnClickListener(this);
        activity_fils.findViewById(R.id.footer_menu).setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // deconnexion writes "true" here, so after a logout each resumed screen of this kind
        // finishes in turn and the back stack unwinds.
        String disconnected = prefManager.getString(getString(R.string.disconnected), "");
        if (disconnected.equals("true"))
            finish();
        else {
            // Missing keys read as empty strings, so a user with no stored session gets the name "
            // ", which case 0 below overwrites.
            String first_name = prefManager.getString(getString(R.string.first_name), "");
            String last_name = prefManager.getString(getString(R.string.last_name), "");
            String image_profile = prefManager.getString(getString(R.string.image_profile), "");
            String type = prefManager.getString(getString(R.string.type), "");

            ((TextView) activity_fils.findViewById(R.id.nom_menu)).setText(first_name + " " + last_name);

            String URL = "";
            // Photos for the "elu" type sit directly under the upload path; every other type gets
            // an extra subfolder segment before the file name.
            if (type.equals("elu"))
                URL = getString(R.string.URL_WEB) + getString(R.string.upload) + image_profile;
            else
                URL = getString(R.string.URL_WEB) + getString(R.string.upload) + getString(R.string.upload_cityoen) + image_profile;

            // Volley's ImageLoader may first call onResponse synchronously with a null bitmap
            // while the download is pending, then call it again with the image; the null check
            // ignores that first call.
            AppController.getInstance().getImageLoader().get(URL, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        image.setImageBitmap(response.getBitmap());
                    }
                }
            });

            // Visibility changes persist across resumes, which is why case 1 explicitly turns the
            // floating button back on; case 0 also replaces the name and relabels the info entry
            // as a login entry.
            switch (getTypeSession()) {
                case 0:
                    ((TextView) activity_fils.findViewById(R.id.nom_menu)).setText(getString(R.string.non_connecte));
                    ((TextView) activity_fils.findViewById(R.id.btn_mes_infos)).setText(getString(R.string.connexion));
                    activity_fils.findViewById(R.id.btn_update_psw).setVisibility(View.GONE);
                    activity_fils.findViewById(R.id.btn_mes_qr).setVisibility(View.GONE);
                    activity_fils.findViewById(R.id.btn_deconnexion).setVisibility(View.GONE);
                    activity_fils.findViewById(R.id.fab).setVisibility(View.GONE);
                    activity_fils.findViewById(R.id.btn_notification).setVisibility(View.GONE);
                    activity_fils.findViewById(R.id.badge).setVisibility(View.GONE);
                    break;
                case 1:
                    activity_fils.findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    activity_fils.findViewById(R.id.btn_update_psw).setVisibility(View.GONE);
                    activity_fils.findViewById(R.id.fab).setVisibility(View.GONE);
                    break;
            }
            // A stored Facebook id hides the password entry whatever the session type.
            if (prefManager.getString(getString(R.string.facebook), "").length() > 0) {
                activity_fils.findViewById(R.id.btn_update_psw).setVisibility(View.GONE);
            }

            // The class comparison is exact, so only DiscussionActivity itself hides the button,
            // not its subclasses.
            if (activity_fils.getClass() == DiscussionActivity.class) {
                activity_fils.findViewById(R.id.fab).setVisibility(View.GONE);
            }
            // This runs for type 0 sessions as well; their request then carries an empty
            // authorization header.
            loadNotifications();
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private void loadNotifications() {
        SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String type = prefManager.getString(getString(R.string.type), "");
        String URL = "";
        // Any type other than "elu", including an empty one, uses the citizen endpoint.
        if (type.equals("elu"))
            URL = getString(R.string.URL_WEB) + getString(R.string.URL_MOBILE) + "Elu/notifications";
        else
            URL = getString(R.string.URL_WEB) + getString(R.string.URL_MOBILE) + "Citoyen/notifications";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing "status" or "results" field throws, is caught below, and leaves
                    // the badge as it was.
                    boolean status = response.getBoolean("status");
                    if (status) {
                        JSONArray jsonArray = response.getJSONArray("results");
                        int nb_notif = 0;
                        // Counts entries whose "state" reads as "0": states "0", "1", "0" give a
                        // badge of 2.
                        for (int x = 0; x < jsonArray.length(); x++) {
                            if (jsonArray.getJSONObject(x).getString("state").equals("0"))
                                nb_notif += 1;
                        }
                        setBadgeHeader(nb_notif);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }

        }) {
            // The raw stored token is sent as the authorization header; after a logout it is the
            // empty string.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                headers.put("authorization", prefManager.getString(getString(R.string.token), ""));
                return headers;
            }
        };
        //ajout de la requette dans la queue de volley
        AppController.getInstance().addToRequestQueue(jsObjRequest, "TAG");
    }


    /**
     * Loads the results of a GET call into the list, then runs afterLoad (its adapter's refresh). The
     * stored token goes along for the calls that need it; an error offers to try again.
     */
    public void loadListe(final String call, final ArrayList<JSONObject> list, final Runnable afterLoad) {
        // The progress view is hidden again on both paths: after the try block on success and in
        // the error listener.
        setCharging(View.VISIBLE);
        // call is appended to the mobile base URL, so a path such as "Citoyen/notifications" forms
        // the full address.
        String url = getString(R.string.URL_WEB) + getString(R.string.URL_MOBILE) + call;
        Log.e("url", "url=" + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("status")) {
                        JSONArray results = response.getJSONArray("results");
                        // The list is emptied only once status is true, so a failed or malformed
                        // response keeps the previous items; the same list object is mutated, so
                        // whoever holds it sees the new items when afterLoad runs.
                        list.clear();
                        for (int i = 0; i < results.length(); i++)
                            list.add(results.getJSONObject(i));
                        // An exception thrown by afterLoad is caught and printed like a parse
                        // error, and progress is still hidden.
                        afterLoad.run();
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
                // The bar stays until its action is used; retrying calls loadListe again with the
                // same arguments and list, which shows progress again. It is anchored on this
                // activity's content view, not on activity_fils.
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.reessayer), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadListe(call, list, afterLoad);
                            }
                        }).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                headers.put("authorization", prefManager.getString(getString(R.string.token), ""));
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "TAG");
    }

    /**
     * A positive count updates both the header badge and the icon badge broadcast; zero or less
     * only hides the header badge and sends no broadcast.
     */
    public void setBadgeHeader(int nb_notif) {
        if (nb_notif > 0) {
            setBadge(nb_notif, getApplicationContext());

            activity_fils.findViewById(R.id.badge).setVisibility(View.VISIBLE);
            ((CustomTextView) activity_fils.findViewById(R.id.badge)).setText(Integer.toString(nb_notif));
        } else
            activity_fils.findViewById(R.id.badge).setVisibility(View.GONE);

    }


    /**
     * Sends an implicit broadcast carrying the count plus this package and class name for any
     * receiver registered for that action; a failure to send is only printed.
     */
    public static void setBadge(int count, Context context) {
        try {
            Intent i = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            i.putExtra("badge_count", count);
            i.putExtra("badge_count_package_name", context.getPackageName());
            // The class name is always MyActivity, whichever screen triggered the update.
            i.putExtra("badge_count_class_name", MyActivity.class.getName());
            context.sendBroadcast(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScreen(String screen) {
        // Requires the application object to be an AppController; the screen name stays set on the
        // tracker, so later hits from it carry the same screen.
        Tracker mTracker = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        mTracker.setScreenName(screen);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void setCharging(int visibility) {
        // Shares the progress view with loadListe, so overlapping loads hide it as soon as the
        // first one finishes.
        activity_fils.findViewById(R.id.progress).setVisibility(visibility);
    }

    public int getTypeSession() {
        //0 user
        //1 citoyen
        //2 elu
        String type = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.type), "");
        // Any other value, including the empty string left by deconnexion, maps to 0.
        if (type.equals("elu"))
            return 2;
        else {
            if (type.equals("citoyen"))
                return 1;
            else
                return 0;
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        // Most navigation cases skip startActivity when the exact target class is already showing
        // but still close the drawer.
        switch (v.getId()) {
            case R.id.btn_menu:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.btn_retour:
                finish();
                break;
            case R.id.btn_notification:
                if (activity_fils.getClass() != NotificationsActivity.class) {
                    intent = new Intent(MyActivity.this, NotificationsActivity.class);
                    startActivity(intent);
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.image_user_menu:
                // For a type 0 session, tapping the photo runs the full logout path, which marks
                // the session disconnected and finishes this screen.
                if (getTypeSession() == 0)
                    deconnexion();
                else {
                    if (activity_fils.getClass() != ProfilActivity.class) {
                        intent = new Intent(MyActivity.this, ProfilActivity.class);
                        startActivity(intent);
                    }
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                break;
            case R.id.fab:
                popupFab();
                break;
            case R.id.btn_mes_infos:
                // Same branching as the photo: type 0 logs out, any other type opens the profile
                // screen.
                if (getTypeSession() == 0)
                    deconnexion();
                else {
                    if (activity_fils.getClass() != ProfilActivity.class) {
                        intent = new Intent(MyActivity.this, ProfilActivity.class);
                        startActivity(intent);
                    }
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                break;
            case R.id.btn_update_psw:
                if (activity_fils.getClass() != ModifierPswActivity.class) {
                    intent = new Intent(MyActivity.this, ModifierPswActivity.class);
                    startActivity(intent);
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.btn_mes_qr:
                if (activity_fils.getClass() != ProfilActivity.class) {
                    intent = new Intent(MyActivity.this, ProfilActivity.class);
                    bundle = new Bundle();
                    // The extra "position" = 1 only reaches ProfilActivity when it is started from
                    // another screen; on ProfilActivity itself nothing is sent.
                    bundle.putInt("position", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.btn_deconnexion:
                deconnexion();
                break;
            case R.id.btn_trouvez_elu:
                if (activity_fils.getClass() != RechercheActivity.class) {
                    intent = new Intent(MyActivity.this, RechercheActivity.class);
                    startActivity(intent);
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.btn_top20:
                if (activity_fils.getClass() != PlusDeReponsesActivity.class) {
                    intent = new Intent(MyActivity.this, PlusDeReponsesActivity.class);
                    startActivity(intent);
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.btn_dernieres_q_r:
                if (activity_fils.getClass() != DernieresQuestionsActivity.class) {
                    intent = new Intent(MyActivity.this, DernieresQuestionsActivity.class);
                    startActivity(intent);
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.btn_a_propos:
                if (activity_fils.getClass() != AproposActivity.class) {
                    intent = new Intent(MyActivity.this, AproposActivity.class);
                    startActivity(intent);
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.btn_politique_confidentialite:
                // Opens the policy address in whatever app handles it; no fallback is provided if
                // none does.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.URL_politique_confidentialite)));
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.btn_contact:
                if (activity_fils.getClass() != ContactActivity.class) {
                    intent = new Intent(MyActivity.this, ContactActivity.class);
                    startActivity(intent);
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.btn_noter:
                // Tries the store app's market scheme first; if no app handles it, the catch opens
                // the store's web page instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                intent = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store out of the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it as a separate task so back returns here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            case R.id.btn_partager:
                // Shares the app's store link as plain text through the system chooser flow for
                // ACTION_SEND.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            case R.id.btn_facebook:
                try {
                    // getPackageInfo throws NameNotFoundException when the package is absent; the
                    // generic catch then opens the web page instead.
                    this.getPackageManager()
                            .getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000")); //Trys to make intent with FB's URI
                    startActivity(intent);
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.page/"));
                    startActivity(intent);
                }
                break;
            case R.id.btn_twitter:
                try {
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // this scheme, which the catch turns into the web address.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=ExampleAccount"));
                    startActivity(intent);
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/ExampleAccount"));
                    startActivity(intent);
                }
                break;
            case R.id.btn_youtube:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UCexampleChannel000000000"));
                startActivity(intent);
                break;
        }

    }


    public static final boolean isValidEmail(String target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    public void popupFab() {
        // Builds a new full-window popup on each tap with two shortcuts, to ask a question or to
        // search.
        PopupWindow popup = new PopupWindow(getApplicationContext());
        LayoutInflater inflater_popup = LayoutInflater.from(getApplicationContext());
        final View popup_view = inflater_popup.inflate(R.layout.popup_fab, null);
        popup.setContentView(popup_view);
        popup.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
        popup.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        // Touches outside are not delivered to it and it takes focus, so it closes through the
        // touch_outside view's listener or, being focusable, through the back key.
        popup.setOutsideTouchable(false);
        popup.setFocusable(true);
        popup.setAnimationStyle(R.style.popup_animation);
        popup_view.findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });


        popup_view.findViewById(R.id.btn_poser_question_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // The popup is dismissed first, and the target is only started when it is not
                // already the showing screen.
                if (activity_fils.getClass() != PoserQuestionActivity.class) {
                    Intent intent = new Intent(activity_fils, PoserQuestionActivity.class);
                    startActivity(intent);
                }
            }
        });
        popup_view.findViewById(R.id.btn_recherche_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (activity_fils.getClass() != RechercheActivity.class) {
                    Intent intent = new Intent(activity_fils, RechercheActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Centred on this activity's content view; with both sizes set to MATCH_PARENT it fills
        // the window.
        popup.showAtLocation((View) findViewById(R.id.content), Gravity.CENTER, 0, 0);

    }

    public void deconnexion() {
        SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // A stored Facebook id means the Facebook SDK session is also logged out.
        if (prefManager.getString(getString(R.string.facebook), "").length() > 0) {
            LoginManager.getInstance().logOut();
        }

        // Keys are set to empty strings rather than removed; readers in this class default to "",
        // so both read the same way.
        SharedPreferences.Editor editor = prefManager.edit();
        editor.putString(getString(R.string.token), "");
        editor.putString(getString(R.string.refrech_token), "");
        editor.putString(getString(R.string.first_name), "");
        editor.putString(getString(R.string.last_name), "");
        editor.putString(getString(R.string.username), "");
        editor.putString(getString(R.string.tel), "");
        editor.putString(getString(R.string.e_mail), "");
        editor.putString(getString(R.string.image_profile), "");
        editor.putString(getString(R.string.code_elu), "");
        editor.putString(getString(R.string.type), "");
        editor.putString(getString(R.string.facebook), "");
        editor.putString(getString(R.string.disconnected), "true");
        // commit writes synchronously, so the disconnected flag is stored before any screen
        // resumes and checks it.
        editor.commit();
        // id_notif is not among the cleared keys, so it is still available to send here; the
        // request goes out without the token, which is already blank.
        deleteMobile(prefManager.getString(getString(R.string.id_notif), ""));
    }

    /**
     * Both the success and error listeners finish this activity, so logout completes even when the
     * server cannot be reached.
     */
    private void deleteMobile(final String mobile_id) {

        String URL = getString(R.string.URL_WEB) + getString(R.string.URL_MOBILE) + "Security/deleteMobile";
        Log.e("url = ", URL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response", "Response: " + response);
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        finish();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as a form field; it is the empty string when no id_notif was stored.
                params.put("mobile_id", mobile_id);

                return params;
            }
        };

        //ajout de la requette dans la queue de volley
        AppController.getInstance().addToRequestQueue(stringRequest, "TAG");
    }
}
