/*
 * Lists the mandate history of the elected official whose id arrives as the "code_elu" argument,
 * fetched with a Volley GET and shown through MandatAdapter. onCreateView binds the adapter to a
 * list the fragment keeps, then starts the request. The response callback refills that list and
 * toggles the empty-result panel. A loading indicator on the host is shown before the request and
 * hidden after success, parse failure or network error. The host activity must be a MyActivity for
 * the casts to succeed.
 */
package com.lordeza.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lordeza.adapters.MandatAdapter;
import com.lordeza.nouabook.MyActivity;
import com.lordeza.nouabook.R;
import com.lordeza.object.AppController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoriqueMandatFragment extends Fragment implements View.OnClickListener{
    MandatAdapter adapter;
    ListView liste;
    View myFragmentView;
    /**
     * The adapter holds this same list object, so it is only ever mutated and never replaced.
     */
    ArrayList<JSONObject> listMandats=new ArrayList<>();
    /**
     * Stays empty unless the arguments supply it, and is appended as given to the request's elu_id
     * query parameter.
     */
    String code_elu="";

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reuses the fragment_mes_q_r layout, which has the list, an empty-result panel with a
        // message and a btn_poser_q button that this screen hides when there are no results.
        myFragmentView = inflater.inflate(R.layout.fragment_mes_q_r, container, false);

        liste = (ListView)myFragmentView.findViewById(R.id.list);
        adapter = new MandatAdapter(getContext(), listMandats);
        liste.setAdapter(adapter);
        Bundle arg = getArguments();

        // Without code_elu no request is sent, and the list stays empty with the empty-result
        // panel in its layout default state.
        if(arg !=null && arg.containsKey("code_elu")){
            code_elu = arg.getString("code_elu");
            loadMandat();
        }


        return myFragmentView;
    }

    /**
     * Nothing is reloaded here, so data is fetched once per view creation only.
     */
    public void onResume() {
        super.onResume();

    }

    /**
     * The adapter holds listMandats by reference, so results are cleared and refilled in place
     * rather than assigned as a new list.
     */
    private void loadMandat(){
        ((MyActivity)getActivity()).setCharging(View.VISIBLE);

        // For example, with code_elu "12" the URL is the two resource base strings followed by
        // Elu/mondatHistory?elu_id=12.
        String url = getString(R.string.URL_WEB)+getString(R.string.URL_MOBILE)+"Elu/mondatHistory?elu_id="+code_elu;
        Log.e("url", "url="+url);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response", "response: " + response);

                        try {
                            // getBoolean throws if "status" is missing, which skips to the catch
                            // and leaves the list unchanged; a false status also leaves earlier
                            // rows in place.
                            boolean status = response.getBoolean("status");
                            if(status){
                                JSONArray res = response.getJSONArray("results");
                                // Cleared before branching so that an empty result also removes
                                // the rows of an earlier load.
                                listMandats.clear();
                                if(res.length()==0){
                                    myFragmentView.findViewById(R.id.aucun_resultat).setVisibility(View.VISIBLE);
                                    ((TextView)myFragmentView.findViewById(R.id.msg_vide)).setText(getString(R.string.msg__vide));
                                    myFragmentView.findViewById(R.id.btn_poser_q).setVisibility(View.GONE);
                                }
                                else {
                                    for (int i = 0; i < res.length(); i++) {
                                        JSONObject c = res.getJSONObject(i);
                                        listMandats.add(c);
                                    }
                                    myFragmentView.findViewById(R.id.aucun_resultat).setVisibility(View.GONE);
                                }
                                // Runs after both branches, so the list view redraws whether rows
                                // were added or removed.
                                adapter.notifyDataSetChanged();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Kept in its own try so the indicator is hidden even when parsing threw;
                        // getActivity can return null if the fragment was detached before the
                        // response arrived.
                        try {
                            ((MyActivity)getActivity()).setCharging(View.GONE);
                        }
                        catch (Exception e){e.printStackTrace();}


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error shows nothing to the user; the list keeps its current contents.
                error.printStackTrace();

                try {
                    ((MyActivity)getActivity()).setCharging(View.GONE);
                }
                catch (Exception e){e.printStackTrace();}
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "TAG");

    }

    /**
     * Empty, and no view in this class has this fragment set as its click listener.
     */
    @Override
    public void onClick(View v) {

    }

}
