/*
 * Supplies spinner rows from a list of JSON records, showing each record's "libelle" text in a
 * freshly inflated item_spinner layout.
 */
package com.lordeza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordeza.nouabook.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SpinnersAdapter extends BaseAdapter
{
    LayoutInflater inflater;
    public ArrayList<JSONObject> data;
    Context context;

    public SpinnersAdapter(Context context, ArrayList<JSONObject> data)
    {
        this.data = data;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the position, not the record; the selected record is read from data.
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // Inflated anew on each call, so the view passed in is not reused.
        view = inflater.inflate(R.layout.item_spinner, null);
        try
        {
            JSONObject jsonObject = data.get(position);
            ((TextView) view.findViewById(R.id.libelle)).setText(jsonObject.getString("libelle"));
        }
        catch (Exception e) {
            // A record without "libelle" leaves the text view at its layout default.
            e.printStackTrace();
        }

        return view;
    }
}
