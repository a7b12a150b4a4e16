/*
 * Lists votes, one row per JSON record with a start date, a title and an optional nested
 * "vote_elu" object. getView fills in the date and title first, then reads the vote. A "pour" vote
 * gets a green rounded badge, other values keep the layout's background, and a missing vote hides
 * the badge.
 */
package com.lordeza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lordeza.nouabook.R;
import com.lordeza.object.AppController;

import java.util.ArrayList;

import org.json.JSONObject;

public class VotesAdapter extends BaseAdapter
{
    LayoutInflater inflater;
    public ArrayList<JSONObject> data;
    Context context;
    public ImageLoader imageLoader;

    public VotesAdapter(Context context, ArrayList<JSONObject> data)
    {
        this.data = data;
        inflater = LayoutInflater.from(context);
        this.context = context;
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int pos) {
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        view = inflater.inflate(R.layout.item_vote, null);
        try
        {
            JSONObject item = data.get(position);

            // The date is shown as the raw "date_debut" string, without parsing or formatting.
            String date_vote = item.getString("date_debut");
            String text = item.getString("titre");

            ((TextView) view.findViewById(R.id.date_vote)).setText(date_vote);
            ((TextView) view.findViewById(R.id.txt)).setText(text);

            // This is read after the date and title are set, so those two still show when
            // "vote_elu" is absent and this line throws.
            String vote = item.getJSONObject("vote_elu").getString("vote");
            ((TextView) view.findViewById(R.id.vote)).setText(vote);
            // The match is exact and case-sensitive, so a value such as "Pour" keeps the default
            // background.
            if(vote.equals("pour"))
                view.findViewById(R.id.vote).setBackgroundResource(R.drawable.btn_vert_rounded);
            // Visibility is set explicitly because the catch below hides the badge on failure.
            view.findViewById(R.id.vote).setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            // No vote recorded for this item: hide the vote badge
            view.findViewById(R.id.vote).setVisibility(View.GONE);
            e.printStackTrace();
        }

        return view;
    }
}
