/*
 * Shows a list of question/answer JSON objects fetched from the server and opens a discussion for
 * the tapped one. On each resume it picks an endpoint: a "code_elu" argument, or a stored user
 * type of "elu", loads that elu's list, and any other type loads the citizen list. Both loaders
 * empty and refill the same listQuestions in place, show or hide the "aucun_resultat" view, and
 * tell the adapter to redraw. A row tap bundles the question with an elu's name, image and code,
 * taken from preferences, from the question, or from the host activity. The host must be a
 * MyActivity, because both loaders cast it to toggle the loading indicator.
 */
package com.lordeza.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lordeza.adapters.ListQuestionsReponsesAdapter;
import com.lordeza.nouabook.DetailsEluActivity;
import com.lordeza.nouabook.DiscussionActivity;
import com.lordeza.nouabook.MyActivity;
import com.lordeza.nouabook.PoserQuestionActivity;
import com.lordeza.nouabook.ProfilActivity;
import com.lordeza.nouabook.R;
import com.lordeza.object.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MesQuestionsReponsesFragment extends Fragment implements View.OnClickListener {
    View myFragmentView;
    ListView liste;
    /**
     * The adapter holds this same list object, so the loaders change it in place and then notify;
     * giving this field a new list would leave the adapter showing the old one.
     */
    ArrayList<JSONObject> listQuestions = new ArrayList<>();
    ListQuestionsReponsesAdapter adapter;
    /**
     * Set on every resume and read only to build the URL in loadListeElu; the click handler's
     * local of the same name does not touch it.
     */
    String code_elu = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        myFragmentView = inflater.inflate(R.layout.fragment_mes_q_r, container, false);
        liste = (ListView) myFragmentView.findViewById(R.id.list);

        adapter = new ListQuestionsReponsesAdapter(getContext(), listQuestions);
        liste.setAdapter(adapter);
        liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes listQuestions directly, so it relies on the adapter showing
                // rows in list order.
                JSONObject question = listQuestions.get(position);

                try {

                    Bundle bundle = new Bundle();
                    bundle.putString("question", question.toString());

                    // This local code_elu hides the field, so a tap never changes which elu the
                    // next load asks for.
                    String nom = "", prenom = "", image = "", code_elu = "";
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                    String type = sp.getString(getString(R.string.type), "");
                    // An elu viewing their own profile gets their own stored details. Anyone else
                    // on the profile screen gets the question's "elu_detail" object. Any other
                    // host is cast to DetailsEluActivity and its elu is used; note the image key
                    // differs, "fichier_resize" here versus "image_profile" there.
                    if (getActivity().getClass() == ProfilActivity.class && type.equals("elu")) {
                        nom = sp.getString(getString(R.string.last_name), "");
                        prenom = sp.getString(getString(R.string.first_name), "");
                        image = sp.getString(getString(R.string.image_profile), "");
                        code_elu = sp.getString(getString(R.string.code_elu), "");
                    }
                    else {
                        if (getActivity().getClass() == ProfilActivity.class) {
                            nom = question.getJSONObject("elu_detail").getString("nom");
                            prenom = question.getJSONObject("elu_detail").getString("prenom");
                            image = question.getJSONObject("elu_detail").getString("fichier_resize");
                            code_elu = question.getJSONObject("elu_detail").getString("code_elu");
                        }
                        else {
                            JSONObject elu = ((DetailsEluActivity) getActivity()).elu;
                            nom = elu.getString("nom");
                            prenom = elu.getString("prenom");
                            image = elu.getString("image_profile");
                            code_elu = elu.getString("code_elu");
                        }
                    }

                    bundle.putString("nom", nom);
                    bundle.putString("prenom", prenom);
                    bundle.putString("image", image);
                    bundle.putString("code_elu", code_elu);

                    Log.e("Bundle", "nom="+nom+" prenom"+prenom+" question="+question);

                    Intent intent = new Intent(getActivity(), DiscussionActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        myFragmentView.findViewById(R.id.btn_poser_q).setOnClickListener(this);



        return myFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the list is fetched again after returning from
        // DiscussionActivity or PoserQuestionActivity. A "code_elu" argument wins over preferences
        // and always loads the elu list, whatever the stored user type.
        Bundle arguments = this.getArguments();
        if (arguments != null && arguments.containsKey("code_elu")) {
            code_elu = arguments.getString("code_elu");
            loadListeElu();
        }
        else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
            code_elu = sp.getString(getString(R.string.code_elu), "");

            String type = sp.getString(getString(R.string.type), "");

            // Only the exact type "elu" loads by the stored code; any other value, including the
            // empty default when nothing is stored, loads the citizen list.
            if (type.equals("elu")) {
                loadListeElu();
            } else {
                loadListeCitoyen();
            }
        }
    }

    private void loadListeCitoyen() {

        ((MyActivity) getActivity()).setCharging(View.VISIBLE);

        // No user id is sent in the URL; the request relies on the token header set in getHeaders
        // below.
        String url = getString(R.string.URL_WEB)+getString(R.string.URL_MOBILE)+"Citoyen/questionAnswers";
        Log.e("url", "url="+url);
        JsonObjectRequest jsonRequest = new JsonObjectRequest (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response", "response: " + response);

                try {
                    // When status is false, the list and the empty-result view are left as they
                    // were, but the indicator is still hidden below.
                    if (response.getBoolean("status")) {
                        JSONArray results = response.getJSONArray("results");

                        // Clearing first keeps repeated resumes from stacking duplicate rows.
                        listQuestions.clear();

                        if (results.length() > 0) {
                            myFragmentView.findViewById(R.id.aucun_resultat).setVisibility(View.GONE);
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject question = results.getJSONObject(i);
                                listQuestions.add(question);
                            }
                        }
                        else {
                            myFragmentView.findViewById(R.id.aucun_resultat).setVisibility(View.VISIBLE);
                        }

                        adapter.notifyDataSetChanged();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // This has its own try so the indicator is hidden even when parsing failed. If the
                // fragment was detached before the reply, getActivity() is null, and the resulting
                // exception is caught here.
                try {
                    ((MyActivity) getActivity()).setCharging(View.GONE);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                try {
                    ((MyActivity) getActivity()).setCharging(View.GONE);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            // Sends the stored token as the raw "authorization" value, or an empty string if none
            // is saved.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                headers.put("authorization", sp.getString(getString(R.string.token), ""));
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonRequest, "TAG");
    }

    private void loadListeElu() {

        ((MyActivity) getActivity()).setCharging(View.VISIBLE);

        // The code is appended as is; an empty code gives "elu_id=" with no value. Unlike the
        // citizen request, this one adds no authorization header.
        String url = getString(R.string.URL_WEB)+getString(R.string.URL_MOBILE)+"Elu/questionAnswers?elu_id="+code_elu;
        Log.e("url", "url="+url);
        JsonObjectRequest jsonRequest = new JsonObjectRequest (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response", "response: " + response);


                // Same handling as the citizen loader, except that an empty result also makes the
                // ask button visible.
                try {
                    if (response.getBoolean("status")) {
                        JSONArray results = response.getJSONArray("results");

                        listQuestions.clear();

                        if (results.length() > 0) {
                            myFragmentView.findViewById(R.id.aucun_resultat).setVisibility(View.GONE);
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject question = results.getJSONObject(i);
                                listQuestions.add(question);
                            }
                        }
                        else {
                            myFragmentView.findViewById(R.id.aucun_resultat).setVisibility(View.VISIBLE);
                            // An empty result keeps the ask button shown, so the first question
                            // can be asked.
                            myFragmentView.findViewById(R.id.btn_poser_q).setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    ((MyActivity) getActivity()).setCharging(View.GONE);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                try {
                    ((MyActivity) getActivity()).setCharging(View.GONE);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonRequest, "TAG");
    }

    @Override
    public void onClick(View v) {
        // Only the ask button is registered with this listener, so other ids are ignored.
        if (v.getId() == R.id.btn_poser_q) {
            Intent intent = new Intent(getActivity(), PoserQuestionActivity.class);
            startActivity(intent);
        }
    }
}
