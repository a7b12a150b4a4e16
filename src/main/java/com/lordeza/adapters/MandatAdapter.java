/*
 * Shows one mandate per row. The start and end dates are reformatted from yyyy-MM-dd to
 * dd/MM/yyyy, followed by the function and the titles of every entry in "president", one per line.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MandatAdapter extends BaseAdapter {

	public ArrayList<JSONObject> data;
	LayoutInflater inflater;
	Context c;
	public ImageLoader imageLoader;


	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override 
	public Object getItem(int pos) {
		// Returns the position, not the JSON item.
		return pos;
	}

	// Constructor
	public MandatAdapter(Context a, ArrayList<JSONObject> d) {    
		data = d; 
		inflater = LayoutInflater.from(a);
		c = a;
		imageLoader = AppController.getInstance().getImageLoader();
	} 

	@Override
	public View getView(final int position, View vi, ViewGroup parent) {

		vi = inflater.inflate(R.layout.item_mandat, null);

		try{
			JSONObject jo = data.get(position);

			String date_debut_f = "";
			String date_fin_f = "";

			String date_debut = jo.getString("date_debut");
			String date_fin = jo.getString("date_fin");
			String fonction = jo.getString("fonction");
			
			// The patterns parse and format in the default locale. They are lenient by default, so
			// "2015-13-01" rolls over to 01/01/2016, and "2015-03-07" becomes "07/03/2015".
			SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");                                                                                    
			SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy");


			// An unparsable date throws ParseException, which is caught at the end. The start date
			// is written before the end date is parsed, so a bad end date still leaves the start
			// shown.
			Date date = input.parse(date_debut);                 
			date_debut_f = output.format(date);    

			((TextView)vi.findViewById(R.id.date_debut)).setText(c.getString(R.string.date_debut)+" : "+date_debut_f);

			date = input.parse(date_fin);                 
			date_fin_f = output.format(date);    

			((TextView)vi.findViewById(R.id.date_fin)).setText(c.getString(R.string.date_fin)+" : "+date_fin_f);     
			((TextView)vi.findViewById(R.id.txt)).setText(c.getString(R.string.fonction)+" : "+fonction);

			// Each title is followed by "\n", so the text ends with a newline. An empty array
			// gives an empty field, and a missing array leaves the field at its layout default.
			String nom_president = "";
			JSONArray president = jo.getJSONArray("president");
			for(int i=0;i<president.length();i++){
				JSONObject elu = president.getJSONObject(i);
				nom_president = nom_president+elu.getString("titre")+"\n";
			}
			((TextView)vi.findViewById(R.id.nom_president)).setText(nom_president);
			
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return vi;
	}
}
